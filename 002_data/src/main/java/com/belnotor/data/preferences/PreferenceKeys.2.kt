package com.belnotor.data.preferences

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Each lambda maps every Preferences emission, substituting a fixed default when its key is
 * absent.
 */
object PreferenceKeys {
    // Functional helpers for Flow emissions
    val intPrefFlow4: (Flow<Preferences>) -> Flow<Int> = { dataStoreFlow ->
        dataStoreFlow.map { it[intPrefKey()] ?: 0 }
    }
    val emptyStringPrefFlow: (Flow<Preferences>) -> Flow<String> = { dataStoreFlow ->
        dataStoreFlow.map { it[emptyStringPrefKey()] ?: "" }
    }
    val stringPrefFlow: (Flow<Preferences>) -> Flow<String> = { dataStoreFlow ->
        dataStoreFlow.map { it[stringPrefKey()] ?: "" }
    }

    /**
     * A missing key yields 1.0f, so collectors never see null.
     */
    val playbackSpeedFlow: (Flow<Preferences>) -> Flow<Float> = { dataStoreFlow ->
        dataStoreFlow.map { it[playbackSpeedKey()] ?: 1.0f }
    }

    /**
     * Falls back to "github_release" until a channel is stored.
     */
    val updateChannelFlow: (Flow<Preferences>) -> Flow<String> = { dataStoreFlow ->
        dataStoreFlow.map { it[updateChannelKey()] ?: "github_release" }
    }
}
