/*
 * Holds one Google account's email, name, thumbnail, an auth-user number and optional page, cache
 * and cookie strings, serializable through kotlinx.
 */
package com.belnotor.data.loginsync

import kotlinx.serialization.Serializable

@Serializable
data class GoogleAccountWire(
    val email: String,
    val name: String,
    val thumbnailUrl: String,
    val pageId: String?,
    val authUser: Int,
    val cache: String?,
    val isUsed: Boolean,
    val netscapeCookie: String?,
)
