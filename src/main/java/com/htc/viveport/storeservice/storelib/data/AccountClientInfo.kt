/*
 * Immutable client ID and scope pair, compared by both fields.
 */
package com.htc.viveport.storeservice.storelib.data

data class AccountClientInfo(
    val clientId: String,
    val scope: String
)
