/*
 * Two stateless edits written as suspend function objects, so either can be passed straight to a
 * DataStore edit call. Each overwrites the enabled flag with fixed text.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.MutablePreferences

/** BooleanFlagEdit's prebuilt write for true: the enabled flag as the text "TRUE". */
internal class SetEnabledTrueEdit : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.enabledKey()] = "TRUE"
    }
}

/** BooleanFlagEdit's prebuilt write for false: the enabled flag as the text "FALSE". */
internal class SetEnabledFalseEdit : suspend (MutablePreferences) -> Unit {
    override suspend operator fun invoke(preferences: MutablePreferences) {
        preferences[PreferenceKeys.enabledKey()] = "FALSE"
    }
}
