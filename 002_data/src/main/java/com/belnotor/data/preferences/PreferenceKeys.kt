package com.belnotor.data.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreferenceKeys(private val dataStore: DataStore<Preferences>) {

    suspend fun setStringValue(value: String) {
        // Each setter runs one atomic edit, and the call returns only after DataStore has
        // persisted the write.
        withContext(Dispatchers.IO) {
            dataStore.edit { settings ->
                settings[STRING_VALUE_KEY] = value
            }
        }
    }

    suspend fun setDataStoreKeyOne(value: String) {
        withContext(Dispatchers.IO) {
            dataStore.edit { settings ->
                settings[DATA_STORE_KEY_1] = value
            }
        }
    }

    // Flags are stored as the strings "TRUE" or "FALSE"
    suspend fun setDataStoreKeyTwo(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            if (enabled) {
                dataStore.edit { settings ->
                    settings[DATA_STORE_KEY_2] = "TRUE"
                }
            } else {
                dataStore.edit { settings ->
                    settings[DATA_STORE_KEY_2] = "FALSE"
                }
            }
        }
    }

    suspend fun setDataStoreVersion() {
        withContext(Dispatchers.IO) {
            // Always writes the same fixed value, so calling this repeatedly leaves the stored
            // version unchanged.
            dataStore.edit { settings ->
                settings[DATA_STORE_VERSION] = 31
            }
        }
    }

    suspend fun setFirstLaunch(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            // Like the other flags, this is stored as the string "TRUE" or "FALSE", so readers
            // must compare strings rather than read a boolean key.
            if (enabled) {
                dataStore.edit { settings ->
                    settings[FIRST_LAUNCH] = "TRUE"
                }
            } else {
                dataStore.edit { settings ->
                    settings[FIRST_LAUNCH] = "FALSE"
                }
            }
        }
    }

    suspend fun setEnabled(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            if (enabled) {
                dataStore.edit { settings ->
                    settings[ENABLED_KEY] = "TRUE"
                }
            } else {
                dataStore.edit { settings ->
                    settings[ENABLED_KEY] = "FALSE"
                }
            }
        }
    }
}
