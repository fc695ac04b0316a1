/*
 * Turns an array of nullable strings into a set, dropping nulls and duplicates.
 */
package com.belnotor.data.mediaservice

class NonNullSetCombiner {
    suspend fun invokeWith(values: Array<String?>): Set<String> = values.filterNotNull().toSet()
}
