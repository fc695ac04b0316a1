/*
 * Supplies the string name a setting is stored and read under.
 */
package com.belnotor.common

/** A setting's key, as the settings pipeline names it. */
fun interface PreferenceKey {
    fun key(): String
}
