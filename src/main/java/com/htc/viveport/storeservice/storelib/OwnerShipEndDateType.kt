/*
 * Sentinel Date values marking ownership states: -1 and 0 ms for unowned states, and consecutive
 * offsets past a fixed base for owned kinds.
 */
package com.htc.viveport.storeservice.storelib

import java.util.Date

object OwnerShipEndDateType {
    private const val y_2222: Long = 7955078400000
    val NotSignedIn = Date(-1)
    val NotOwned = Date(0)
    val ConsumerOwned = Date(y_2222 + 1)
    val BetaOwned = Date(y_2222 + 2)
    val EnterpriseOwned = Date(y_2222 + 3)
}
