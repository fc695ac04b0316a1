package com.belnotor.domain.browserlogin

/** The service whose browser cookies are exported. */
enum class ProfileType { YOUTUBE_MUSIC, SPOTIFY }
