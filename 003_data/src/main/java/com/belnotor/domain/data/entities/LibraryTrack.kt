package com.belnotor.domain.data.entities

/** The local playlist row under the name the sync runner and LibrarySync2 use. */
typealias LibraryTrack = com.belnotor.domain.data.model.PlaylistRecord
