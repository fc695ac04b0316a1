/*
 * Keeps a history-sync pause flag in a preferences DataStore and exchanges settings with phones
 * through a shared SyncStateStore. pause and resume write the flag, and hasPendingEvents reads its
 * latest value, so a flag never written counts as not paused. applySettings and currentSettings
 * both go through updateState, so offers, dismissals and this device's change time live in one
 * state.
 */
package com.belnotor.data.librarysync

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

/**
 * The listening-history side of sync and the settings exchanged with phones. While paused, history is
 * neither sent nor applied; the flag is kept in the app's preferences.
 */
class EventRepository(
    private val dataStore: DataStore<Preferences>,
    private val store: SyncStateStore,
) {
    /**
     * Once this is written, hasPendingEvents returns false until resume writes false.
     */
    suspend fun pause() {
        dataStore.edit { it[PAUSED] = true }
    }

    suspend fun resume() {
        dataStore.edit { it[PAUSED] = false }
    }

    /** True while history is synced, i.e. not paused. */
    suspend fun hasPendingEvents(): Boolean = dataStore.data.first()[PAUSED] != true

    /** Keeps a phone's settings for the user to accept when newer than this device's and than the last dismissal. */
    suspend fun applySettings(settings: SettingsWire, from: String) {
        store.updateState {
            // Both comparisons are strict, so a bundle whose changedAt equals either stored time
            // is ignored, and resending the same bundle does not offer it again.
            if (settings.changedAt > it.settingsChangedAt && settings.changedAt > it.dismissedSettingsAt) {
                it.copy(pendingSettings = settings, pendingSettingsFrom = from)
            } else {
                it
            }
        }
    }

    /** This device's preferences (sync's own keys left out), with the time they last changed. */
    suspend fun currentSettings(): SettingsWire {
        // The entry named "state" and the pause flag are dropped; each remaining value travels as
        // its class's simple name plus its toString text.
        val values = dataStore.data.first().asMap()
            .filterKeys { it.name != "state" && it != PAUSED }
            .entries.associate { (key, value) -> key.name to SettingWire(value::class.simpleName.orEmpty(), value.toString()) }
        val state = store.updateState {
            // When the map's hash matches the stored one, the state is returned as is and
            // settingsChangedAt keeps its old time; any added, removed or changed value gives a
            // new hash and stamps the current time.
            if (it.settingsHash == values.hashCode()) it else it.copy(settingsHash = values.hashCode(), settingsChangedAt = currentTimeMillis())
        }
        return SettingsWire(state.settingsChangedAt, values)
    }

    private companion object {
        val PAUSED = booleanPreferencesKey("sync_paused")
    }
}
