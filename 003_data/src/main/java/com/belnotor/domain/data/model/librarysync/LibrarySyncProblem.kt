package com.belnotor.domain.data.model.librarysync

/** Why sync cannot serve phones right now. */
enum class LibrarySyncProblem { PORT_IN_USE, FAILED, WINDOWS_PUBLIC_NETWORK }
