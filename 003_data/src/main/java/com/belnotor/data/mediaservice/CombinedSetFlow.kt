/*
 * Merges several nullable string flows into one flow holding the set of their latest non-null
 * values.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

class CombinedSetFlow(
    private val flows: Array<Flow<String?>>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // No set is emitted until each source has emitted at least once.
        combine(*flows) { NonNullSetCombiner().invokeWith(it) }
            .collect { collector.emit(it) }
    }
}
