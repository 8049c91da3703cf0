/*
 * Serializable banner data pairing a required image string with a link that may be null.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class BannerItem(val image: String, val link: String?)
