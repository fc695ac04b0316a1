package com.belnotor.domain.data.model.discord

/** An OAuth session: its tokens and when the access token expires, in epoch milliseconds. */
data class DiscordSession(val accessToken: String, val refreshToken: String, val expiresAtMs: Long)
