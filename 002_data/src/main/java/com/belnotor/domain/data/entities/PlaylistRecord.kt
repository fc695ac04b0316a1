package com.belnotor.domain.data.entities

/** The local playlist row under the name LibrarySyncer2 uses. */
typealias PlaylistRecord = com.belnotor.domain.data.model.PlaylistRecord
