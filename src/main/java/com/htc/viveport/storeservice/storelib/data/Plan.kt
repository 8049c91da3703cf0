/*
 * Serializable subscription plan; desc, purchasable and mostPopular stay mutable after creation.
 */
package com.htc.viveport.storeservice.storelib.data

import kotlinx.serialization.Serializable

/**
 * When purchasable is missing from the input, it decodes as NotAllowed.
 */
@Serializable
data class Plan (
    val title: String,
    val optionTypeId: Int,
    val price: Float,
    val type: PlanType,
    var desc: String,
    var purchasable: PurchaseState = PurchaseState.NotAllowed,
    var mostPopular: Boolean
)
