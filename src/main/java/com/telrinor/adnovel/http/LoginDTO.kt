/*
 * Login result holding a token, its expiry as a Date, and the uid.
 */
package com.telrinor.adnovel.http

import java.util.Date

data class LoginDTO(
    val token: String,
    val expires_in:  Date,
    val uid: Long
)
