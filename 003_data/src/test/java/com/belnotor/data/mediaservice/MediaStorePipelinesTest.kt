package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.state.DownloadStatus
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

@OptIn(ExperimentalCoroutinesApi::class)
class MediaStorePipelinesTest {
    private class Store(private val progress: Flow<DownloadStatus> = emptyFlow()) : MediaServiceStore {
        var total = 0L
        // A fresh state per write, so every value the sink writes stays visible.
        val progressWrites = mutableListOf<MutableStateFlow<Float>>()
        val settings = MutableStateFlow(emptySet<String>())
        override fun downloadProgress() = progress
        override fun currentDownload() = object : MediaServiceStore.Download { override fun totalBytes() = total }
        override fun progressState() = MutableStateFlow(0f).also { progressWrites += it }
        override fun settingsState() = settings
    }

    @Test
    fun writesChangedKnownPercentagesOfByteProgressOnly() = runTest {
        lateinit var store: Store
        store = Store(flow {
            store.total = 20_000
            emit(DownloadStatus.ByteProgress(5_000))
            emit(object : DownloadStatus {})
            emit(DownloadStatus.ByteProgress(5_000))
            store.total = 0
            emit(DownloadStatus.ByteProgress(6_000))
            store.total = 20_000
            emit(DownloadStatus.ByteProgress(20_000))
        })
        ProgressSyncLambda(store).runInScope(this)
        assertEquals(listOf(25.0f, 100.0f), store.progressWrites.map { it.value })
    }

    @Test
    fun storesKeysWhoseValueIsExactlyTrueWhileTheMasterSettingIsTrue() = runTest(UnconfinedTestDispatcher()) {
        val store = Store()
        val values = mapOf("a" to "TRUE", "b" to "FALSE", "c" to "true", "d" to null, "a2" to "TRUE")
        val keys = mapOf("a" to "a_key", "b" to "b_key", "c" to "c_key", "d" to "d_key", "a2" to "a_key")
        val sources = values.map { (name, value) ->
            flow<String?> { MutableStateFlow(value).collect(ValueMappingCollector(this, { keys.getValue(name) })) }
        }
        val master = MutableStateFlow("FALSE")
        backgroundScope.launch {
            CombinedSetFlow(sources.toTypedArray())
                .combine(master) { set, setting -> FilterTrueLambda().invokeWith(set, setting) }
                .filterNotNull()
                .collect(SettingsCollector(store))
        }
        assertEquals(emptySet<String>(), store.settings.value)
        master.value = "TRUE"
        assertEquals(setOf("a_key"), store.settings.value)
    }
}
