/*
 * Serializable pair of a country string and a name string.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class CountryName(val country: String, val name: String)
