/*
 * Sets the other boolean key of the passed mutable preferences to the text "TRUE" or "FALSE", not
 * a Boolean.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

class PutBoolPrefOther(
    private val value: Boolean,
) {
    suspend operator fun invoke(mutablePreferences: MutablePreferences) {
        mutablePreferences[PreferenceKeys.boolPrefOtherKey()] = if (value) "TRUE" else "FALSE"
    }
}
