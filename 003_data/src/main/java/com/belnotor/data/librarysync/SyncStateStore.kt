package com.belnotor.data.librarysync

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.belnotor.common.logging.AppLogger
import kotlinx.coroutines.CancellationException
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
 * The sync state, stored as a single JSON record in a Preferences DataStore and mirrored into [state].
 *
 * DataStore has no synchronous reader, so its data flow is collected into a [MutableStateFlow] by a
 * scope that starts when the store is constructed.
 *
 * The id is assigned on request when absent and persisted in the same edit, so it stays stable once stored.
 */
class SyncStateStore(
    private val dataStore: DataStore<Preferences>,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Completed after the first DataStore emission, or after a failed read, so awaiters never hang.
    private val stateLoaded = CompletableDeferred<Unit>()

    /**
     * Holds the default record until the first DataStore emission, so readers of state may see
     * defaults early; use awaitState when the stored value matters.
     */
    private val mutableState = MutableStateFlow(SyncPrefsState())
    val state: StateFlow<SyncPrefsState> = mutableState.asStateFlow()

    init {
        // Mirror every DataStore emission into the state. A read failure (other than cancellation, which is
        // rethrown so the scope can shut down) is logged and ends the collection, keeping the last state.
        scope.launch {
            try {
                dataStore.data.collect { prefs ->
                    mutableState.value = decodeState(prefs[STATE_KEY])
                    // complete is a no-op after the first call, so later emissions just update the
                    // state.
                    stateLoaded.complete(Unit)
                }
            } catch (t: Exception) {
                if (t is CancellationException) throw t
                AppLogger.debug("LibrarySync", "library_sync state unreadable", t)
                // awaiters get the current (default) state rather than hang forever
                stateLoaded.complete(Unit)
            }
        }
    }

    /** Suspends until the stored state has been loaded (or failed to load), then returns it. */
    suspend fun awaitState(): SyncPrefsState {
        stateLoaded.await()
        return mutableState.value
    }

    /** Transforms the record in a single DataStore edit and returns the result. */
    suspend fun updateState(transform: (SyncPrefsState) -> SyncPrefsState): SyncPrefsState {
        stateLoaded.await()
        // Overwritten inside the edit; if the edit throws, the exception propagates and nothing is
        // returned or cached.
        var result = mutableState.value
        dataStore.edit { prefs ->
            val next = transform(decodeState(prefs[STATE_KEY]))
            result = next
            prefs[STATE_KEY] = json.encodeToString(SyncPrefsState.serializer(), next)
        }
        // update the cache immediately (don't wait for the async flow) so a subsequent read through
        // this store sees the fresh value.
        mutableState.value = result
        return result
    }

    /** The id, generating and persisting one if the stored record has none. */
    suspend fun awaitDeviceId(): String =
        awaitState().deviceId ?: updateState { withGeneratedId(it) }.deviceId!!

    private fun decodeState(value: String?): SyncPrefsState {
        if (value != null) {
            runCatching { json.decodeFromString(SyncPrefsState.serializer(), value) }
                .onFailure { AppLogger.debug("LibrarySync", "library_sync state unreadable, starting unpaired", it) }
                .onSuccess { return it }
        }
        // Missing or unreadable record: start from the default state.
        return SyncPrefsState()
    }

    /**
     * Keeps an existing id, so a record that already has one is never reassigned.
     */
    private fun withGeneratedId(state: SyncPrefsState): SyncPrefsState =
        if (state.deviceId != null) state else state.copy(deviceId = randomUuid())

    companion object {
        private val STATE_KEY = stringPreferencesKey("state")
        private val json = Json {
            ignoreUnknownKeys = true
        }
    }
}
