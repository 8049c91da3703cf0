/*
 * Outcome codes for Result and ViveportException; Result decodes its message only on SUCCESS.
 */
package com.htc.viveport.storeservice.storelib

enum class Status {
    UNKNOWN,
    SUCCESS,
    ERROR,
    CONNECTION_ERROR,
    VIVEPORT_API_ERROR,
    ACCOUNT_ERROR,
    NOT_SIGN_IN,
    NO_COUNTRY_SETTING,
    NOT_SUPPORTED,
}
