/*
 * Serializable option id and plans; missing fields default to 0 and an empty list.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

@Serializable
data class Subscription(
    val optionId: Int = 0,
    val plans: List<Plan> = listOf()
)
