package com.belnotor.domain.data.entities

/** A row of `GoogleAccountEntity`: a Google account, the same record as the login-sync wire type. */
typealias GoogleAccountEntity = com.belnotor.data.loginsync.GoogleAccountWire
