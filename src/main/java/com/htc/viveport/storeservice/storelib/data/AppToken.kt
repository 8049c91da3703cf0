/*
 * Immutable token record bundling account, client, access token, expiry seconds and scope.
 */
package com.htc.viveport.storeservice.storelib.data

data class AppToken(
    val accountId: String,
    val clientId: String,
    val tokenType: String,
    val accessToken: String,
    val expiresInSec: Int,
    val scope: String,
    val authCodeUrl: String
)
