package com.belnotor.domain.data.model.librarysync

import com.belnotor.data.librarysync.SyncPrefsState

/** What the sync screen shows: whether a sync runs, the current problem, and the stored sync state. */
data class LibrarySyncState(
    val running: Boolean = false,
    val problem: LibrarySyncProblem? = null,
    val problemDetail: String? = null,
    val syncState: SyncPrefsState = SyncPrefsState(),
)
