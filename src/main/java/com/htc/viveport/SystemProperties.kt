/*
 * Reads Android system properties through reflection on the platform's android.os.SystemProperties
 * class. The class and each getter Method are looked up once, on first use. Lookup or invoke
 * failures are thrown to the caller.
 */
package com.htc.viveport

import java.lang.reflect.Method

/**
 * 系統 property 的相關設定或操作
 */
object SystemProperties {

    internal val systemPropertiesClass: Class<*> by lazy {
        Class.forName("android.os.SystemProperties")
    }

    private val getStringMethod: Method by lazy {
        systemPropertiesClass.getMethod("get", String::class.java)
    }

    private val getIntMethod: Method by lazy {
        systemPropertiesClass.getMethod("getInt", String::class.java, Int::class.java)
    }

    private val getBooleanMethod: Method by lazy {
        systemPropertiesClass.getMethod("getBoolean", String::class.java, Boolean::class.java)
    }

    fun getString(key: String): String {
        return getStringMethod.invoke(null, key) as String
    }

    /**
     * A missing or unparsable property yields the default passed here, 0; getBoolean passes false
     * in the same way.
     */
    fun getInt(key: String): Int {
        return getIntMethod.invoke(null, key, 0) as Int
    }

    fun getBoolean(key: String): Boolean {
        return getBooleanMethod.invoke(null, key, false) as Boolean
    }
}
