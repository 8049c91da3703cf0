/*
 * Maps an enum's simple class name and constant name back to its IFunction constant, for
 * CarVrFunction, AppFunction and Function.
 */
@file:JvmName("FunctionsKt")

package com.htc.viveport.storeservice.storelib

import com.htc.viveport.getMethodName

/**
 * Example: ("CarVrFunction", "SignIn") gives CarVrFunction.SignIn; an unknown class name throws
 * NoSuchElementException, and an unknown constant name fails in that enum's valueOf.
 */
fun valueOfFunction(className: String, name: String): IFunction =
    when (className) {
        CarVrFunction::class.simpleName -> CarVrFunction.valueOf(name)
        AppFunction::class.simpleName -> AppFunction.valueOf(name)
        Function::class.simpleName -> Function.valueOf(name)

        else -> throw NoSuchElementException("Missing Function enum class name! ${IFunction::class.simpleName}::${getMethodName()}($className, $name)")
    }
