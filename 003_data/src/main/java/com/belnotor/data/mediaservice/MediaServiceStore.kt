/*
 * Holds two shared StateFlows, the download percent and the set of setting keys that are on, and
 * at construction launches the coroutines that feed them in the given scope. Download statuses go
 * through ProgressPipeline into progressState. For settings, one flow per watched key goes into
 * CombinedSetFlow, is combined with the switch key's text, filtered by SwitchFilter and written by
 * SettingsCollector. Readers get the same mutable flows the pipelines write.
 */
package com.belnotor.data.mediaservice

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.belnotor.common.PreferenceKey
import com.belnotor.domain.mediaservice.state.DownloadStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The download and settings state of the media service. On creation it launches, in [scope], the
 * progress pipeline (the current download's percent) and the settings pipeline (the [watched] keys
 * whose setting is "TRUE", while the setting under [switchKey] is "TRUE"). Settings are the text
 * "TRUE"/"FALSE" under string keys of [dataStore].
 */
class MediaServiceStore(
    private val downloads: Flow<DownloadStatus>,
    private val current: StateFlow<Download>,
    dataStore: DataStore<Preferences>,
    watched: List<PreferenceKey>,
    switchKey: PreferenceKey,
    scope: CoroutineScope,
) {
    /**
     * Stays 0 until the first byte progress becomes a percentage.
     */
    private val progress = MutableStateFlow(0f)
    /**
     * Stays empty until the settings pipeline first gets past SwitchFilter.
     */
    private val settings = MutableStateFlow(emptySet<String>())

    fun downloadProgress(): Flow<DownloadStatus> = downloads

    /**
     * Reads the current download at call time; it is not a stream.
     */
    fun currentDownload(): Download = current.value

    /** The current download's progress in percent. */
    fun progressState(): MutableStateFlow<Float> = progress

    /** The keys of the settings that are on. */
    fun settingsState(): MutableStateFlow<Set<String>> = settings

    fun interface Download {
        fun totalBytes(): Long
    }

    /**
     * init comes after progress and settings in the class body, so both are already set when the
     * launched pipelines reach them; moving it above them would leave them null.
     */
    init {
        scope.launch { ProgressPipeline(this@MediaServiceStore).runInScope(this) }
        // Reads the stored text of a key as a flow that emits null while the key is missing.
        val text = { key: PreferenceKey -> dataStore.data.map { it[stringPreferencesKey(key.key())] } }
        val flows = watched.map { key -> flow { text(key).collect(ValueMappingCollector(this, key)) } }
        scope.launch {
            // While the switch text is anything but "TRUE", SwitchFilter gives null and
            // filterNotNull drops it, so settingsState keeps its last set; a missing switch counts
            // as "FALSE".
            CombinedSetFlow(flows.toTypedArray())
                .combine(text(switchKey)) { set, on -> SwitchFilter().invokeWith(set, on ?: "FALSE") }
                .filterNotNull()
                .collect(SettingsCollector(this@MediaServiceStore))
        }
    }
}
