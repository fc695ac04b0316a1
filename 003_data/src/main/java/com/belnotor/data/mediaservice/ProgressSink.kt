/*
 * Writes each percentage it receives into the store's progressState, replacing the last one.
 */
package com.belnotor.data.mediaservice

import kotlinx.coroutines.flow.FlowCollector

class ProgressSink(
    private val store: MediaServiceStore,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        store.progressState().value = value
    }
}
