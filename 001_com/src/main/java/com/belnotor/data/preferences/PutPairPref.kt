/*
 * Writes the pair's two strings into two keys of the passed preferences.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class PutPairPref(
    private val pair: Pair<String, String>?,
) {
    suspend operator fun invoke(mutablePreferences: MutablePreferences) {
        // A null pair stores empty strings in both keys instead of removing them, so both entries
        // stay present.
        if (pair == null) {
            mutablePreferences[PreferenceKeys.pairFirstKey()] = ""
            mutablePreferences[PreferenceKeys.pairSecondKey()] = ""
        } else {
            mutablePreferences[PreferenceKeys.pairFirstKey()] = pair.first
            mutablePreferences[PreferenceKeys.pairSecondKey()] = pair.second
        }
    }
}
