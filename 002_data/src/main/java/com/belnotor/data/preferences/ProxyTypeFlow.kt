/*
 * Exposes a stream of proxy types built on a string stream, decoding each value through
 * ProxyTypeCollector.
 */
package com.belnotor.data.preferences

import com.belnotor.domain.manager.DiscordSessionStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ProxyTypeFlow(private val source: Flow<String>) : Flow<DiscordSessionStore.ProxyType> {
    override suspend fun collect(collector: FlowCollector<DiscordSessionStore.ProxyType>) {
        // Any exception or completion from source passes straight through to the caller of
        // collect.
        source.collect(ProxyTypeCollector(collector))
    }
}
