/*
 * Writes each emitted set into the store's settings state, replacing the previous value.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector(
    private val store: MediaServiceStore,
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        store.settingsState().value = value
    }
}
