/*
 * Keeps a local database copy of the AutoEq profile index and of each profile's curve, both filled
 * from a remote API, and runs every call on the IO dispatcher. Search and count read only the
 * stored index. refreshIndex fills that index, skips the request while the stored copy is fresh,
 * and sends the stored etag so an unchanged index is not rewritten. getCurve serves a cached curve
 * when it parses and otherwise downloads the curve and stores it.
 */
package com.belnotor.data.repository

import com.belnotor.data.db.dao.AutoEqDao
import com.belnotor.domain.data.entities.AutoEqCurveEntity
import com.belnotor.domain.data.entities.AutoEqEntryEntity
import com.belnotor.domain.data.entities.AutoEqIndexMetaEntity
import com.belnotor.domain.data.model.autoeq.AutoEqCurve
import com.belnotor.domain.repository.AutoEqRepository
import com.belnotor.common.logging.AppLogger
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.simpmusic.autoeq.AutoEqApi
import org.simpmusic.autoeq.IndexResult

internal class AutoEqRepositoryImpl(
    private val autoEqDao: AutoEqDao,
    private val autoEqApi: AutoEqApi,
) : AutoEqRepository {
    override suspend fun search(query: String, limit: Int): List<AutoEqEntryEntity> =
        withContext(Dispatchers.IO) {
            autoEqDao.searchEntries(query.trim(), limit)
        }

    override suspend fun getIndexedCount(): Int =
        withContext(Dispatchers.IO) {
            autoEqDao.countEntries()
        }

    override suspend fun refreshIndex(force: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            val meta = autoEqDao.getIndexMeta()
            val count = autoEqDao.countEntries()
            val now = Clock.System.now().toEpochMilliseconds()
            // The stored index counts as fresh for one week after the last check
            val cacheFresh = meta != null && count > 0 && (now - meta.fetchedAt) < 604_800_000L
            // Returns false without any network call, so callers cannot tell a skipped refresh
            // from an unchanged one.
            if (!force && cacheFresh) return@withContext false
            // The etag is sent only when entries exist, so an empty table always gets a full
            // download instead of an unchanged reply.
            val etag = meta?.etag?.takeIf { count > 0 }
            when (val result = autoEqApi.fetchIndex(etag)) {
                is IndexResult.IndexError -> {
                    AppLogger.error("AutoEqRepositoryImpl", "index refresh failed: ${result.message}")
                    // Metadata is left as it was, so the next call tries again.
                    false
                }
                is IndexResult.IndexUnchanged -> {
                    // Keeps the old etag and only moves fetchedAt forward, which restarts the
                    // one-week freshness window.
                    autoEqDao.upsertIndexMeta(
                        AutoEqIndexMetaEntity(etag = meta?.etag, fetchedAt = now),
                    )
                    false
                }
                is IndexResult.IndexSuccess -> {
                    val entities = result.profiles.map { AutoEqEntryEntity(it.name, it.source, it.rig, it.form) }
                    // The entries and the new etag are handed over in one call, which keeps them
                    // matched.
                    autoEqDao.replaceIndex(
                        entries = entities,
                        meta = AutoEqIndexMetaEntity(etag = result.etag, fetchedAt = now),
                    )
                    AppLogger.debug("AutoEqRepositoryImpl", "index updated: ${result.profiles.size} profiles")
                    true
                }
            }
        }

    override suspend fun getProfileNames(): Set<String> =
        withContext(Dispatchers.IO) {
            // Turning the list into a set merges duplicate names.
            autoEqDao.getCurveNames().toSet()
        }

    override suspend fun getCurve(entry: AutoEqEntryEntity): AutoEqCurve? =
        withContext(Dispatchers.IO) {
            // Pieces that are not numbers are dropped, so "1.5, x,-2" gives [1.5, -2]. If no piece
            // parses, the code falls through and fetches the curve again.
            autoEqDao.getCurve(entry.path)?.let { cached ->
                val values =
                    cached
                        .bandsDb
                        .split(",")
                        .mapNotNull { it.trim().toFloatOrNull() }
                if (values.isNotEmpty()) return@withContext AutoEqCurve(values, cached.preampDb)
            }

            // When the fetch returns null, nothing is cached.
            val fetched = autoEqApi.fetchCurve(entry.path) ?: return@withContext null
            autoEqDao.upsertCurve(
                AutoEqCurveEntity(
                    path = entry.path,
                    bandsDb = fetched.values.joinToString(","),
                    preampDb = fetched.preamp,
                ),
            )
            AutoEqCurve(fetched.values, fetched.preamp)
        }
}
