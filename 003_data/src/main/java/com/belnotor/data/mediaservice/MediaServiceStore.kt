package com.belnotor.data.mediaservice

import com.belnotor.domain.mediaservice.state.DownloadStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The app's download and settings state, handed to the progress and settings pipelines. */
interface MediaServiceStore {
    fun downloadProgress(): Flow<DownloadStatus>

    fun currentDownload(): Download

    /** The current download's progress in percent. */
    fun progressState(): MutableStateFlow<Float>

    /** The keys of the settings that are on. */
    fun settingsState(): MutableStateFlow<Set<String>>

    interface Download {
        fun totalBytes(): Long
    }
}
