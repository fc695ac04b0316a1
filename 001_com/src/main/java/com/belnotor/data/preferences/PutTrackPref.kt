/*
 * Records a track's title, artist and duration under three keys of the passed mutable preferences.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class PutTrackPref(
    private val title: String,
    private val artist: String?,
    private val duration: Int,
) {
    suspend operator fun invoke(mutablePreferences: MutablePreferences) {
        mutablePreferences[PreferenceKeys.trackTitleKey()] = title
        // A missing artist is stored as an empty string.
        mutablePreferences[PreferenceKeys.trackArtistKey()] = artist ?: ""
        mutablePreferences[PreferenceKeys.trackDurationKey()] = duration
    }
}
