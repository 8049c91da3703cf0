/*
 * Sort orders: title ascending or descending, or update time.
 */
package com.htc.viveport.storeservice.storelib.data

enum class AppSortedBy {
    Title,
    TitleDescending,
    UpdateTime,
}
