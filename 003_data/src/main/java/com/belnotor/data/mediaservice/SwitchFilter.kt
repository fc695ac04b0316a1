/*
 * Gates a set of enabled settings on a switch's text, giving null when off.
 */
package com.belnotor.data.mediaservice

class SwitchFilter {
    /**
     * Passes the set only when setting is exactly "TRUE"; otherwise returns null.
     */
    suspend fun invokeWith(
        value: Set<String>,
        setting: String,
    ): Set<String>? = if (setting == "TRUE") value else null
}
