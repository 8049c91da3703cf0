/*
 * Exception carrying a Status alongside its message; toString prints the class name, the status
 * and the quoted message.
 */
package com.htc.viveport.storeservice.storelib

open class ViveportException(open val status: Status, override val message: String = "") :
    Exception(message) {

    override fun toString(): String {
        return "${javaClass.simpleName}($status)\"$message\""
    }
}
