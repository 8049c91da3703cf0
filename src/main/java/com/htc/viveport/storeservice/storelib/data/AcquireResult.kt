/*
 * Holds a list of AppData with one product ID and order ID.
 */
package com.htc.viveport.storeservice.storelib.data

data class AcquireResult(
    val apps: List<AppData>,
    val productId: String,
    val orderId: String
)
