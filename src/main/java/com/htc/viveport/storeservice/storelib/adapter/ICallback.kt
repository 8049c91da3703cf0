/*
 * Receives store results and events as arrays of strings.
 */
package com.htc.viveport.storeservice.storelib.adapter

interface ICallback {
    fun onReceive(messages: Array<String>)
}
