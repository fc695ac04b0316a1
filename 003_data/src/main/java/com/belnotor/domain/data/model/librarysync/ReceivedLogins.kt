package com.belnotor.domain.data.model.librarysync

import com.belnotor.domain.data.model.loginsync.LoginSyncService

/** Logins a phone offers, waiting for the user's approval. */
data class ReceivedLogins(val from: String, val services: List<LoginSyncService>)
