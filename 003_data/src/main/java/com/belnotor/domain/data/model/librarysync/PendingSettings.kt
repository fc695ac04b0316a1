package com.belnotor.domain.data.model.librarysync

import com.belnotor.data.librarysync.SettingsWire

/** Settings a phone sent that are newer than this device's, and the phone's name. */
data class PendingSettings(val from: String?, val settings: SettingsWire)
