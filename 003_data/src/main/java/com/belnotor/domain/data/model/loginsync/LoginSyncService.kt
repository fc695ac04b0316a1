package com.belnotor.domain.data.model.loginsync

/** The services a login bundle can carry. */
enum class LoginSyncService { GOOGLE, LASTFM }
