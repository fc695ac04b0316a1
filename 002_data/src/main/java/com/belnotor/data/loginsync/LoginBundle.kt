package com.belnotor.data.loginsync

import kotlinx.serialization.Serializable

/** The logins a phone sends: its Google accounts and its Last.fm session, each part optional. */
@Serializable
data class LoginBundle(
    val accounts: List<GoogleAccountWire> = emptyList(),
    val lastfm: LastfmLogin? = null,
)
