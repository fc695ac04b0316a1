/*
 * Forwards the key's key() value when the incoming string is "TRUE", and null for anything else,
 * including null.
 */
package com.belnotor.data.mediaservice

import com.belnotor.common.PreferenceKey
import kotlinx.coroutines.flow.FlowCollector

class ValueMappingCollector(
    private val downstream: FlowCollector<String?>,
    private val key: PreferenceKey,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // The match is case-sensitive, so "true" maps to null.
        downstream.emit(if (value == "TRUE") key.key() else null)
    }
}
