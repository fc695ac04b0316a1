package com.belnotor.domain.data.model.librarysync

/** The phone that has just paired. */
data class SyncPeer(val id: String, val name: String, val platform: String)
