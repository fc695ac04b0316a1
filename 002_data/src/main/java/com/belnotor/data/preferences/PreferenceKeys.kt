/*
 * Defines the DataStore Preferences keys the app reads and writes, plus a few suspend setters and
 * Flow mappers that use them. Each setter on a PreferenceKeys instance switches to Dispatchers.IO
 * and runs one dataStore.edit transaction against a private key of the companion. The companion's
 * function-typed vals take any Flow<Preferences> and map each emission to one key's value, using a
 * fixed default when the key is absent. DataStore matches entries by key name, so a function that
 * builds a new key on every call still reaches the same stored entry as any other key with that
 * name.
 */
package com.belnotor.data.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Wraps the DataStore passed in and keeps no state of its own, so several instances over the same
 * DataStore write the same entries.
 */
class PreferenceKeys(val dataStore: DataStore<Preferences>) {

    /**
     * Writes under stringValueKey, which is the same key as STRING_VALUE_KEY, so readers that use
     * the public stringValueKey see this value.
     */
    suspend fun setStringValue(value: String) {
        withContext(Dispatchers.IO) {
            // edit runs the block as one transaction and suspends until the change is persisted;
            // if the write fails, the exception surfaces in the caller's coroutine.
            dataStore.edit { settings ->
                settings[STRING_VALUE_KEY] = value
            }
        }
    }

    /**
     * Stores the text under "dataStore1"; an empty string is stored as is rather than removing the
     * key.
     */
    suspend fun setDataStoreKeyOne(value: String) {
        withContext(Dispatchers.IO) {
            dataStore.edit { settings ->
                settings[DATA_STORE_KEY_1] = value
            }
        }
    }

    // Flags are stored as the strings "TRUE" or "FALSE"
    suspend fun setDataStoreKeyTwo(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            // Either branch overwrites the previous flag, so calling with true and then false
            // leaves "FALSE"; readers must compare against these exact upper-case spellings.
            if (enabled) {
                dataStore.edit { settings ->
                    settings[DATA_STORE_KEY_2] = "TRUE"
                }
            } else {
                dataStore.edit { settings ->
                    settings[DATA_STORE_KEY_2] = "FALSE"
                }
            }
        }
    }

    /**
     * Always writes the constant 31 and takes no argument; the key comes from intKey(), named
     * "int", so any other code that writes through intKey() overwrites the same entry.
     */
    suspend fun setDataStoreVersion() {
        withContext(Dispatchers.IO) {
            dataStore.edit { settings ->
                settings[DATA_STORE_VERSION] = 31
            }
        }
    }

    /**
     * Uses the same TRUE/FALSE text encoding as setDataStoreKeyTwo, under the name "firstLaunch".
     */
    suspend fun setFirstLaunch(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            if (enabled) {
                dataStore.edit { settings ->
                    settings[FIRST_LAUNCH] = "TRUE"
                }
            } else {
                dataStore.edit { settings ->
                    settings[FIRST_LAUNCH] = "FALSE"
                }
            }
        }
    }

    /**
     * ENABLED_KEY is built by enabledKey(), so values written here are read back through
     * enabledKey() under the name "enabled".
     */
    suspend fun setEnabled(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            if (enabled) {
                dataStore.edit { settings ->
                    settings[ENABLED_KEY] = "TRUE"
                }
            } else {
                dataStore.edit { settings ->
                    settings[ENABLED_KEY] = "FALSE"
                }
            }
        }
    }

    /**
     * The companion shares the class name, so calls such as PreferenceKeys.flagKey() elsewhere
     * resolve to these members without an instance.
     */
    companion object PreferenceKeys {
        // Functional helpers for Flow emissions
        val intPrefFlow4: (Flow<Preferences>) -> Flow<Int> = { dataStoreFlow ->
            dataStoreFlow.map { it[intPrefKey()] ?: 0 }
        }
        /**
         * Returns "" both when the key is missing and when an empty string was stored, so
         * collectors cannot tell the two cases apart.
         */
        val emptyStringPrefFlow: (Flow<Preferences>) -> Flow<String> = { dataStoreFlow ->
            dataStoreFlow.map { it[emptyStringPrefKey()] ?: "" }
        }
        /**
         * map runs on every emission of the incoming flow, so an unchanged value is emitted again
         * whenever the flow emits for a change to some other key.
         */
        val stringPrefFlow: (Flow<Preferences>) -> Flow<String> = { dataStoreFlow ->
            dataStoreFlow.map { it[stringPrefKey()] ?: "" }
        }

        /**
         * A missing speed reads as 1.0f; a stored value passes through unchanged, with no range
         * check here.
         */
        val playbackSpeedFlow: (Flow<Preferences>) -> Flow<Float> = { dataStoreFlow ->
            dataStoreFlow.map { it[playbackSpeedKey()] ?: 1.0f }
        }

        /**
         * Falls back to the literal "github_release" when no channel has been saved.
         */
        val updateChannelFlow: (Flow<Preferences>) -> Flow<String> = { dataStoreFlow ->
            dataStoreFlow.map { it[updateChannelKey()] ?: "github_release" }
        }

        // Every key of the package, each named plainly after its accessor. Booleans are stored as
        // the text "TRUE"/"FALSE" under String keys.
        val stringValueKey = stringPreferencesKey("stringValue")
        /**
         * booleanStringKey() below returns this same instance rather than building a new key.
         */
        val booleanStringKey = stringPreferencesKey("booleanString")
        /**
         * Despite their names, floatValueKey and intValueKey hold String values, so readers get
         * text and must convert it themselves.
         */
        val floatValueKey = stringPreferencesKey("floatValue")
        val intValueKey = stringPreferencesKey("intValue")
        private val STRING_VALUE_KEY = stringValueKey
        private val DATA_STORE_KEY_1 = stringPreferencesKey("dataStore1")
        private val DATA_STORE_KEY_2 = stringPreferencesKey("dataStore2")
        /**
         * Shares its name with intKey(), so setDataStoreVersion and every user of intKey() touch
         * one entry.
         */
        private val DATA_STORE_VERSION = intKey()
        private val FIRST_LAUNCH = stringPreferencesKey("firstLaunch")
        /**
         * Built by calling enabledKey(), which is declared below; that works because the function
         * creates a fresh key and reads no companion property.
         */
        private val ENABLED_KEY = enabledKey()

        fun booleanStringKey() = booleanStringKey
        fun amountSettingKey() = stringPreferencesKey("amountSetting")
        fun boolPrefKey() = stringPreferencesKey("boolPref")
        fun boolPrefAltKey() = stringPreferencesKey("boolPrefAlt")
        fun boolPrefOtherKey() = stringPreferencesKey("boolPrefOther")
        fun boolStringPrefKey() = stringPreferencesKey("boolStringPref")
        fun booleanFlagKey() = stringPreferencesKey("booleanFlag")
        fun booleanKey() = stringPreferencesKey("boolean")
        fun booleanPrefKey() = stringPreferencesKey("booleanPref")
        fun booleanTextKey() = stringPreferencesKey("booleanText")
        fun countryCodeKey() = stringPreferencesKey("countryCode")
        fun defaultFalseKey() = stringPreferencesKey("defaultFalse")
        fun defaultFalseAltKey() = stringPreferencesKey("defaultFalseAlt")
        fun defaultFirstValueKey() = stringPreferencesKey("defaultFirstValue")
        fun defaultStringKey() = stringPreferencesKey("defaultString")
        fun defaultTrueKey() = stringPreferencesKey("defaultTrue")
        fun defaultTrueAltKey() = stringPreferencesKey("defaultTrueAlt")
        fun emptyDefaultKey() = stringPreferencesKey("emptyDefault")
        fun emptyDefaultStringKey() = stringPreferencesKey("emptyDefaultString")
        fun emptyStringPrefKey() = stringPreferencesKey("emptyStringPref")
        fun enabledKey() = stringPreferencesKey("enabled")
        fun enumPrefKey() = stringPreferencesKey("enumPref")
        fun falseDefaultKey() = stringPreferencesKey("falseDefault")
        fun falseDefaultKeyPrefKey() = stringPreferencesKey("falseDefaultKeyPref")
        fun falseDefaultPrefKey() = stringPreferencesKey("falseDefaultPref")
        fun flagKey() = stringPreferencesKey("flag")
        fun floatPrefKey() = stringPreferencesKey("floatPref")
        fun levelSettingKey() = stringPreferencesKey("levelSetting")
        fun mappedStringKey() = stringPreferencesKey("mappedString")
        fun nameKey() = stringPreferencesKey("name")
        fun nullableStringKey() = stringPreferencesKey("nullableString")
        fun optionalStringKey() = stringPreferencesKey("optionalString")
        fun optionalValueKey() = stringPreferencesKey("optionalValue")
        fun otherTextKey() = stringPreferencesKey("otherText")
        fun pairFirstKey() = stringPreferencesKey("pairFirst")
        fun pairSecondKey() = stringPreferencesKey("pairSecond")
        fun presetSettingKey() = stringPreferencesKey("presetSetting")
        fun sortOrderKey() = stringPreferencesKey("sortOrder")
        fun stringKey() = stringPreferencesKey("string")
        fun stringKeyA() = stringPreferencesKey("stringA")
        fun stringKeyB() = stringPreferencesKey("stringB")
        fun stringKeyC() = stringPreferencesKey("stringC")
        fun stringKeyD() = stringPreferencesKey("stringD")
        fun stringKeyAlt() = stringPreferencesKey("stringAlt")
        fun stringKeyAlt2() = stringPreferencesKey("stringAlt2")
        fun stringKeyAlt3() = stringPreferencesKey("stringAlt3")
        fun stringKeyAlt4() = stringPreferencesKey("stringAlt4")
        fun stringKeyAlt5() = stringPreferencesKey("stringAlt5")
        fun stringKeyOther() = stringPreferencesKey("stringOther")
        fun stringPrefKey() = stringPreferencesKey("stringPref")
        fun stringSettingKey() = stringPreferencesKey("stringSetting")
        fun switchKey() = stringPreferencesKey("switch")
        fun textKey() = stringPreferencesKey("text")
        fun textPrefKey() = stringPreferencesKey("textPref")
        fun textPrefKeyA() = stringPreferencesKey("textPrefA")
        fun textPrefKeyB() = stringPreferencesKey("textPrefB")
        fun textSettingKey() = stringPreferencesKey("textSetting")
        fun textValueKey() = stringPreferencesKey("textValue")
        fun themeKey() = stringPreferencesKey("theme")
        fun toggleKey() = stringPreferencesKey("toggle")
        fun toggleSettingKey() = stringPreferencesKey("toggleSetting")
        fun trackArtistKey() = stringPreferencesKey("trackArtist")
        fun trackTitleKey() = stringPreferencesKey("trackTitle")
        fun trimmedStringKey() = stringPreferencesKey("trimmedString")
        fun trueDefaultKey() = stringPreferencesKey("trueDefault")
        fun trueDefaultAltKey() = stringPreferencesKey("trueDefaultAlt")
        fun trueDefaultPrefKey() = stringPreferencesKey("trueDefaultPref")
        fun updateChannelKey() = stringPreferencesKey("updateChannel")
        fun videoQualityKey() = stringPreferencesKey("videoQuality")
        fun zeroDefaultStringKey() = stringPreferencesKey("zeroDefaultString")
        /**
         * From here on the keys hold Int, Long or Float values rather than text, so their values
         * come back typed and need no parsing.
         */
        fun countPrefKey() = intPreferencesKey("countPref")
        fun intKey() = intPreferencesKey("int")
        fun intPrefKey() = intPreferencesKey("intPref")
        fun trackDurationKey() = intPreferencesKey("trackDuration")
        fun longKey() = longPreferencesKey("long")
        fun longKeyA() = longPreferencesKey("longA")
        fun longKeyB() = longPreferencesKey("longB")
        fun longPrefKey() = longPreferencesKey("longPref")
        fun clampedFloatKey() = floatPreferencesKey("clampedFloat")
        // A Float; the package-level floatKey() is another key that holds the number as text.
        fun floatKey() = floatPreferencesKey("float")
        fun floatSettingKey() = floatPreferencesKey("floatSetting")
        fun playbackSpeedKey() = floatPreferencesKey("playbackSpeed")
    }
}

// Keys that their readers name without a holder.
fun alphaKey() = stringPreferencesKey("alpha")
fun betaKey() = stringPreferencesKey("beta")
fun gammaKey() = stringPreferencesKey("gamma")
fun deltaKey() = stringPreferencesKey("delta")
/**
 * The stored name is "epsilon", not "repeatMode", so any code that builds a key by name must use
 * "epsilon" to reach this entry.
 */
fun repeatModeKey() = stringPreferencesKey("epsilon")
fun sourceKey() = stringPreferencesKey("source")
fun dailyDefaultStringKey() = stringPreferencesKey("dailyDefaultString")
fun falseDefaultStringKey() = stringPreferencesKey("falseDefaultString")
fun trueDefaultStringKey() = stringPreferencesKey("trueDefaultString")
fun modelKey() = stringPreferencesKey("model")
fun valueKey() = stringPreferencesKey("value")
/**
 * These four delegate to the companion, so an unqualified top-level call and a PreferenceKeys call
 * both reach the same entry.
 */
fun flagKey() = PreferenceKeys.flagKey()
fun stringKey() = PreferenceKeys.stringKey()
fun textKey() = PreferenceKeys.textKey()
fun emptyDefaultStringKey() = PreferenceKeys.emptyDefaultStringKey()
// Holds the number as text, unlike the Float key PreferenceKeys.floatKey().
fun floatKey() = stringPreferencesKey("floatString")
/**
 * Holds an Int, unlike most of its neighbours here, which hold text.
 */
fun defaultFiveIntKey() = intPreferencesKey("defaultFiveInt")
/**
 * These top-level vals are built once, when the file's class is first loaded, and every reader
 * shares the same instances.
 */
val blankStringPreferenceKey = stringPreferencesKey("blankStringPreference")
val otherBlankStringPreferenceKey = stringPreferencesKey("otherBlankStringPreference")
val falseStringPreferenceKey = stringPreferencesKey("falseStringPreference")
val otherFalseStringPreferenceKey = stringPreferencesKey("otherFalseStringPreference")
/**
 * An Int key named "intPreference", distinct from the companion's intPrefKey() named "intPref", so
 * the two keep separate values.
 */
val intPreferenceKey = intPreferencesKey("intPreference")
