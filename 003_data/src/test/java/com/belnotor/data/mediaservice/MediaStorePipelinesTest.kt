/*
 * Drives MediaServiceStore with a hand-fed download flow, a current-download state and a temporary
 * DataStore. It runs under runTest, so runCurrent can let the store's collectors react before each
 * check. The test covers the percent derived from byte progress and the set of watched settings
 * that are on, gated by a separate switch key.
 */
package com.belnotor.data.mediaservice

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.belnotor.common.PreferenceKey
import com.belnotor.domain.mediaservice.state.DownloadStatus
import java.io.File
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

@OptIn(ExperimentalCoroutinesApi::class)
class MediaStorePipelinesTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun storeKeepsTheDownloadPercentAndTheSettingsThatAreOn() = runTest {
        // backgroundScope is cancelled when the test ends, so neither the DataStore's collectors
        // nor the store's need an explicit shutdown.
        val dataStore = PreferenceDataStoreFactory.create(scope = backgroundScope) { File(dir, "s.preferences_pb") }
        suspend fun set(vararg values: Pair<String, String>) {
            dataStore.edit { p -> values.forEach { (k, v) -> p[stringPreferencesKey(k)] = v } }
            runCurrent()
        }
        set("a" to "TRUE", "b" to "FALSE", "c" to "true", "on" to "TRUE")
        val downloads = MutableSharedFlow<DownloadStatus>()
        // The current download reports a total of 20,000 bytes, so 5,000 bytes give 5,000 / 20,000
        // × 100 = 25 and 20,000 bytes give 100.
        val current = MutableStateFlow(MediaServiceStore.Download { 20_000 })
        val watched = listOf("a", "b", "c", "d").map { PreferenceKey { it } }
        val store = MediaServiceStore(downloads, current, dataStore, watched, PreferenceKey { "on" }, backgroundScope)
        // Only an exact "TRUE" counts; an unset key is off.
        assertEquals(setOf("a"), store.settingsState().first { it.isNotEmpty() })

        suspend fun download(status: DownloadStatus): Float {
            downloads.emit(status)
            runCurrent()
            return store.progressState().value
        }
        assertEquals(25f, download(DownloadStatus.ByteProgress(5_000)))
        // Other statuses are skipped, and so is progress of a download whose total is unknown.
        assertEquals(25f, download(object : DownloadStatus {}))
        // A total of 0 counts as unknown, so the 6,000 bytes below leave the percent at 25.
        current.value = MediaServiceStore.Download { 0 }
        assertEquals(25f, download(DownloadStatus.ByteProgress(6_000)))
        current.value = MediaServiceStore.Download { 20_000 }
        assertEquals(100f, download(DownloadStatus.ByteProgress(20_000)))

        // While the switch is off the set stays as it was; switched on, it follows the settings again.
        set("on" to "FALSE")
        set("a" to "FALSE", "b" to "TRUE")
        assertEquals(setOf("a"), store.settingsState().value)
        set("on" to "TRUE")
        assertEquals(setOf("b"), store.settingsState().value)
    }
}
