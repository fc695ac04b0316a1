package com.belnotor.data.db.dao

/** The playlist DAO under the name the applier uses. */
typealias LibraryDao = PlaylistDao
