/*
 * Immutable holder for a user's account and profile details; it has no serialization annotations,
 * and equality, hashing and copy come from the data class.
 */
package com.htc.viveport.storeservice.storelib.data

data class UserProfile(
    val userId: String,
    val accountId: String,
    val accountEmail: String,
    val accountPhoneNumber: String,
    val firstName: String,
    val lastName: String,
    val username: String,
    val publicName: String,
    val email: String,
    val location: String,
    val picture: String,
    val isVerified: Boolean,
    val accountProvider: String,
    val ethereumPublicAddr: String
)
