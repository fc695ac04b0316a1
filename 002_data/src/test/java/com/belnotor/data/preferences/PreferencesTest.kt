/*
 * Exercises the preference readers and writers against a real DataStore file in a temporary
 * directory. Most settings are stored as text. The tests cover flags written as "TRUE" or "FALSE",
 * several writes staged in one edit, the default each reader gives for an unset key, numbers
 * parsed from text, and proxy names mapped to types. Many checks write through one name and read
 * through another, showing which differently named helpers share a key.
 */
package com.belnotor.data.preferences

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import com.belnotor.domain.manager.DiscordSessionStore.ProxyType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class PreferencesTest {
    @TempDir
    lateinit var dir: File
    /**
     * The store runs on its own IO scope, which is cancelled after each test so that no store
     * outlives its test.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * lazy delays creating the store until a test uses it, and by then JUnit has injected dir.
     */
    private val store by lazy { PreferenceDataStoreFactory.create(scope = scope) { File(dir, "x.preferences_pb") } }

    @AfterEach
    fun close() = scope.cancel()

    @Test
    fun writesOneSettingAtOnce() = runBlocking {
        val keys = PreferenceKeys(store)
        keys.setStringValue("hello")
        assertEquals("hello", StringPrefFlow3(keys.dataStore.data).first())
        // The data store version is the one Int setting that the intKey() readers read.
        keys.setDataStoreVersion()
        assertEquals(listOf(31, 31, 31),
            listOf(IntPreferenceFlow(store.data), PreferenceIntFlow(store.data), PreferenceIntFlow2(store.data)).map { it.first() })
        // setEnabled, the toggle and the prebuilt edits all write one flag, as text.
        val writers = listOf<suspend (Boolean) -> Unit>(
            { keys.setEnabled(it) }, { BooleanFlagToggle(it, keys)(this) }, { BooleanFlagEdit(it, keys)(this) },
        )
        // Each writer is tried with true and then false, so every call must overwrite the flag,
        // not just set it once.
        for (write in writers) for (on in listOf(true, false)) {
            write(on)
            assertEquals(if (on) "TRUE" else "FALSE", store.data.first()[PreferenceKeys.enabledKey()])
        }
        // The task returns the saved snapshot; the holder's and the bare flagKey() are one key.
        assertEquals("TRUE", FlagUpdateTask(true, keys)(this)[flagKey()])
        // FlagFlow and FalseDefaultStringFlow3 both see the "TRUE" that was just saved.
        assertEquals(listOf("TRUE", "TRUE"), listOf(FlagFlow(store.data).first(), FalseDefaultStringFlow3(store.data).first()))
        // SetFlagEdit is itself an edit transform and is passed straight to edit.
        store.edit(SetFlagEdit(false))
        assertEquals("FALSE", FlagFlow(store.data).first())
    }

    @Test
    fun stagesWritesInsideOneEdit() = runBlocking {
        store.edit {
            // All eight writes land in one edit transaction; the trimmed string is stored as "a
            // b".
            it.setTrimmedStringPreference("  a b ")
            it.setNullableStringPreference("x")
            it.setIntPreference()
            it.setStringPreference("s")
            PutStringPref("p")(it)
            // PutTrackPref stores the title, an empty artist for null, and the duration 200.
            PutTrackPref("song", null, 200)(it)
            // A null pair writes empty text to both halves.
            PutPairPref(null)(it)
            PutBoolPref(true)(it)
        }
        // An empty string is stored as it is, unlike null further down.
        store.edit(SetOptionalStringEdit(""))
        val p = store.data.first()
        assertEquals(listOf<Any?>("a b", "x", "song", "", 200, "", "", ""),
            listOf(PreferenceKeys.trimmedStringKey(), PreferenceKeys.nullableStringKey(), PreferenceKeys.trackTitleKey(),
                PreferenceKeys.trackArtistKey(), PreferenceKeys.trackDurationKey(), PreferenceKeys.pairFirstKey(),
                PreferenceKeys.pairSecondKey(), PreferenceKeys.optionalStringKey()).map { p[it] })
        // Readers of the same keys, under the names other files give them.
        assertEquals(listOf<Any?>(31, "s", "s", "p", "p", "p", "TRUE"), listOf<Flow<Any?>>(IntPreferenceFlow(store.data),
            StringFlow(store.data), PreferenceStringFlow(store.data), StringPrefFlow(store.data), StringPrefFlow4(store.data),
            PreferenceKeys.stringPrefFlow(store.data), BoolPrefFlow(store.data)).map { it.first() })
        // null removes a key; an empty string is kept.
        store.edit { it.setNullableStringPreference(null) }
        // SetOptionalStringEdit(null) removes the key that was set to "" above.
        store.edit(SetOptionalStringEdit(null))
        assertEquals(listOf(null, null), listOf(PreferenceKeys.nullableStringKey(), PreferenceKeys.optionalStringKey()).map { store.data.first()[it] })
        // The float is clamped into 0..1: 1.5 stores 1, -0.2 stores 0, and 0.4 is kept.
        for ((input, stored) in listOf(1.5f to 1f, -0.2f to 0f, 0.4f to 0.4f)) {
            store.edit { it.setClampedFloatPreference(input) }
            assertEquals(stored, store.data.first()[PreferenceKeys.clampedFloatKey()])
        }
    }

    @Test
    fun readsDefaultsOfUnsetKeys() = runBlocking {
        val data = store.data
        // There is one reader per default, and the flows list lines up by position with the
        // expected list below.
        val flows = listOf<Flow<Any?>>(FlagFlow(data), TrueDefaultStringFlow(data), StringPrefFlow4(data), StringFlow(data),
            VideoQualityFlow(data), PreferencesKeyFlow(data), DefaultFirstValuePrefFlow(data), EnumPrefFlow(data), IntPrefFlow(data),
            IntPrefFlow2(data), IntPrefFlow3(data), IntPreferenceFlow2(data), PreferenceLongFlow2(data), FloatSettingFlow(data),
            FloatPrefFlow(data), FloatPrefFlow2(data), FloatPrefFlowDefault03(data), StringPrefFlow3(data), RawPreferenceFlow(data),
            PreferenceKeys.playbackSpeedFlow(data), PreferenceKeys.updateChannelFlow(data), PreferenceKeys.intPrefFlow4(data))
        // For example, FlagFlow gives "FALSE", VideoQualityFlow gives "720p", FloatPrefFlow gives
        // 10f, and StringPrefFlow3 and RawPreferenceFlow give null.
        assertEquals(listOf<Any?>("FALSE", "TRUE", "FALSE", "", "720p", "FALSE", "DEFAULT", "DEFAULT", 0, 400, 5000, 8000, 0L,
            1f, 10f, 0.45f, 0.3f, null, null, 1f, "github_release", 0), flows.map { it.first() })
    }

    @Test
    fun parsesNumbersStoredAsText() = runBlocking {
        // Each case pairs a text key with its reader and with text-to-number examples; bad or
        // empty text yields that reader's default.
        val cases = listOf(
            Triple(PreferenceKeys.intValueKey, IntPrefFlow2(store.data), listOf("12" to 12, "abc" to 400)),
            Triple(PreferenceKeys.floatValueKey, FloatPrefFlow2(store.data), listOf("0.8" to 0.8f, "x" to 0.45f)),
            Triple(PreferenceKeys.floatPrefKey(), FloatPrefFlow(store.data), listOf("2.5" to 2.5f, "" to 10f)),
            Triple(floatKey(), PreferencesFloatFlow(store.data), listOf("1.5" to 1.5f, "abc" to 0f)),
        )
        // Each text is written and the reader's first value is then read, so parsing is checked
        // against the current snapshot.
        for ((key, flow, pairs) in cases) for ((text, number) in pairs) {
            store.edit { it[key] = text }
            assertEquals(number, flow.first())
        }
        // The Float floatKey() is another key than the text one: writing it leaves the text alone.
        store.edit { it.setFloatPreference(7f) }
        assertEquals(7f, store.data.first()[PreferenceKeys.floatKey()])
        // The text under floatKey() was last set to "abc", so its reader still gives 0.
        assertEquals(0f, PreferencesFloatFlow(store.data).first())
    }

    @Test
    fun mapsProxyTypeText() = runBlocking {
        // Both "socks" and "SOCKS" give SOCKS, and empty text falls back to HTTP.
        assertEquals(listOf(ProxyType.HTTP, ProxyType.SOCKS, ProxyType.HTTP, ProxyType.HTTP),
            ProxyTypeFlow(flowOf("http", "socks", "SOCKS", "")).toList())
    }
}
