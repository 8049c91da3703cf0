/*
 * Holds a user's country as a single value that kotlinx.serialization can encode and decode.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class UserCountrySettings(val country: String)
