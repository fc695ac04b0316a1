/*
 * Contract for headphone EQ profiles: refreshIndex stores a new index, which search and
 * getIndexedCount read, while getCurve yields one profile's band gains and preamp, and
 * getProfileNames lists the curves already cached.
 */
package com.belnotor.domain.repository

import com.belnotor.domain.data.entities.AutoEqEntryEntity
import com.belnotor.domain.data.model.autoeq.AutoEqCurve

/** AutoEq headphone profiles: the cached index, its search, and each profile's curve. */
interface AutoEqRepository {
    suspend fun search(query: String, limit: Int): List<AutoEqEntryEntity>

    suspend fun getIndexedCount(): Int

    /** True only when a new index was stored. */
    suspend fun refreshIndex(force: Boolean): Boolean

    /** The keys (paths) of the cached curves. */
    suspend fun getProfileNames(): Set<String>

    /** The profile's curve from the cache, else fetched and cached; null when it cannot be had. */
    suspend fun getCurve(entry: AutoEqEntryEntity): AutoEqCurve?
}
