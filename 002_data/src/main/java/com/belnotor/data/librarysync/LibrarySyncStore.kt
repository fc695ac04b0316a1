package com.belnotor.data.librarysync

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.belnotor.common.logging.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Keeps the library-sync client state, stored as JSON in a Preferences DataStore.
 */
class LibrarySyncStore(
    private val dataStore: DataStore<Preferences>,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Completes once the first DataStore emission (or a read failure) has been handled. */
    private val syncSignal = CompletableDeferred<Unit>()
    private val stateFlow = MutableStateFlow(SyncPrefsState())

    val state: StateFlow<SyncPrefsState> = stateFlow.asStateFlow()

    init {
        scope.launch {
            try {
                dataStore.data.collect { prefs ->
                    stateFlow.value = parseState(prefs[STATE_KEY])
                    // Only the first completion has any effect, and later emissions just refresh
                    // the state.
                    syncSignal.complete(Unit)
                }
            } catch (e: Exception) {
                // Unreadable prefs: log and release anyone waiting for the first load.
                if (e is CancellationException) throw e
                AppLogger.error(TAG, "library_sync state unreadable", e)
                // After a read failure the collector stops, so the state keeps its last value and
                // awaiting callers are released.
                syncSignal.complete(Unit)
            }
        }
    }

    /** Suspends until the first DataStore emission, then returns the loaded state. */
    suspend fun awaitReady(): SyncPrefsState {
        syncSignal.await()
        return stateFlow.value
    }

    /**
     * Returns the device id, generating and persisting one on first use.
     *
     * Suspends until the store has loaded before reading the cached [state].
     */
    suspend fun readStateString(): String {
        val loaded = awaitReady()
        // ensureDeviceId always leaves a non-null deviceId, so the assertion holds after the
        // update.
        return loaded.deviceId ?: updateState(::ensureDeviceId).deviceId!!
    }

    /** Applies [transform] to the stored state, persists the result and publishes it. */
    suspend fun updateState(transform: (SyncPrefsState) -> SyncPrefsState): SyncPrefsState {
        syncSignal.await()
        var result = stateFlow.value
        // The transform runs on the persisted value inside the edit rather than on the cached
        // state, so writes that overlap start from the latest stored data.
        dataStore.edit { prefs ->
            result = transform(parseState(prefs[STATE_KEY]))
            prefs[STATE_KEY] = json.encodeToString(SyncPrefsState.serializer(), result)
        }
        // Publishing here lets callers see the result without waiting for the collector's next
        // emission.
        stateFlow.value = result
        return result
    }

    private fun parseState(raw: String?): SyncPrefsState {
        if (raw == null) return SyncPrefsState()
        // Undecodable JSON falls back to the default state, which has no deviceId, so a new one
        // will be generated.
        return runCatching { json.decodeFromString(SyncPrefsState.serializer(), raw) }
            .onFailure { AppLogger.error(TAG, "library_sync state unreadable, starting unpaired", it) }
            .getOrNull() ?: SyncPrefsState()
    }

    /** Copies [state] with a freshly generated deviceId when none is stored. */
    private fun ensureDeviceId(state: SyncPrefsState): SyncPrefsState =
        if (state.deviceId != null) state else state.copy(deviceId = randomUuid())

    companion object {
        private const val TAG = "LibrarySync"

        private val STATE_KEY = stringPreferencesKey("state")

        private val json =
            Json {
                ignoreUnknownKeys = true
            }
    }
}
