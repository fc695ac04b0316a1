/*
 * Forwards progress values from the source flow but drops the -1 marker that ProgressCollector
 * emits when the total is unknown.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProgressFlow(
    private val source: Flow<Float>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        val filtered = object : FlowCollector<Float> {
            override suspend fun emit(value: Float) {
                // Only the exact -1 marker is dropped; 0 and every other value still pass through.
                if (value != -1.0f) {
                    collector.emit(value)
                }
            }
        }
        source.collect(filtered)
    }
}
