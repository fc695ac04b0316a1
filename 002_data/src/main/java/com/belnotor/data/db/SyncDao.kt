package com.belnotor.data.db

/** The library sync DAO under the name the applier and LibrarySyncer2 use. */
typealias SyncDao = LibraryDao
