/*
 * Pairs a session key with its username as a kotlinx-serializable value.
 */
package com.belnotor.data.loginsync

import kotlinx.serialization.Serializable

@Serializable
data class LastfmLogin(
    val sessionKey: String,
    val username: String,
)
