/*
 * Maps each stored string to a proxy type and passes it downstream, emitting exactly one output
 * for each input.
 */
package com.belnotor.data.preferences

import com.belnotor.domain.manager.DiscordSessionStore
import kotlinx.coroutines.flow.FlowCollector

internal class ProxyTypeCollector(private val downstream: FlowCollector<DiscordSessionStore.ProxyType>) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Unrecognised values fall back to HTTP
        val type = when {
            // Matching is exact and case-sensitive, so "HTTP" or " socks" also falls through to
            // HTTP.
            value == "http" -> DiscordSessionStore.ProxyType.HTTP
            value == "socks" -> DiscordSessionStore.ProxyType.SOCKS
            else -> DiscordSessionStore.ProxyType.HTTP
        }
        downstream.emit(type)
    }
}
