/*
 * Stores the AutoEq profile index, its meta row and downloaded curves, and reads them back for
 * search and lookup. AutoEqDaoImpl runs plain queries through MusicDatabase.use and writes through
 * insert adapters. replaceIndex is the one multi-statement write and uses
 * MusicDatabase.transaction. Curves share the path key with index entries but are never deleted
 * here.
 */
package com.belnotor.data.db.dao

import androidx.sqlite.execSQL
import com.belnotor.data.db.AutoEqCurveEntityInsertAdapter
import com.belnotor.data.db.AutoEqEntryEntityInsertAdapter
import com.belnotor.data.db.AutoEqIndexMetaEntityInsertAdapter
import com.belnotor.data.db.MusicDatabase
import com.belnotor.data.db.query
import com.belnotor.domain.data.entities.AutoEqCurveEntity
import com.belnotor.domain.data.entities.AutoEqEntryEntity
import com.belnotor.domain.data.entities.AutoEqIndexMetaEntity

/** The AutoEq tables: the profile index (`autoeq_entry`), its single meta row, and the cached curves. */
interface AutoEqDao {
    /** Entries whose name contains [query], ordered by name, at most [limit]. */
    suspend fun searchEntries(query: String, limit: Int): List<AutoEqEntryEntity>

    suspend fun countEntries(): Int

    suspend fun getIndexMeta(): AutoEqIndexMetaEntity?

    suspend fun upsertIndexMeta(meta: AutoEqIndexMetaEntity)

    /** Swaps the whole index and its meta row in one transaction; cached curves stay. */
    suspend fun replaceIndex(entries: List<AutoEqEntryEntity>, meta: AutoEqIndexMetaEntity)

    suspend fun getCurveNames(): List<String>

    suspend fun getCurve(path: String): AutoEqCurveEntity?

    suspend fun upsertCurve(curve: AutoEqCurveEntity)
}

/**
 * The adapters are built once per DAO and reused for every insert.
 */
internal class AutoEqDaoImpl(private val db: MusicDatabase) : AutoEqDao {
    private val entryAdapter = AutoEqEntryEntityInsertAdapter()
    private val metaAdapter = AutoEqIndexMetaEntityInsertAdapter()
    private val curveAdapter = AutoEqCurveEntityInsertAdapter()

    /**
     * SQLite's LIKE is case-insensitive for ASCII letters. A % or _ inside query acts as a
     * wildcard because it is not escaped. For example, the query bo matches any name containing
     * Bo.
     */
    override suspend fun searchEntries(query: String, limit: Int) = db.use { conn ->
        conn.query(
            "SELECT path, name, source, rig FROM autoeq_entry WHERE name LIKE '%' || ? || '%' ORDER BY name LIMIT ?",
            query,
            limit,
        ) { AutoEqEntryEntity(it.text(), it.text(), it.text(), it.textOrNull()) }
    }

    /**
     * COUNT yields exactly one row, so single() holds.
     */
    override suspend fun countEntries() = db.use { conn ->
        conn.query("SELECT COUNT(*) FROM autoeq_entry") { it.int() }.single()
    }

    /**
     * There is no ORDER BY, so when several rows exist, LIMIT 1 takes whichever one SQLite returns
     * first.
     */
    override suspend fun getIndexMeta() = db.use { conn ->
        conn.query("SELECT id, etag, fetchedAt FROM autoeq_index_meta LIMIT 1") {
            AutoEqIndexMetaEntity(it.int(), it.textOrNull(), it.long())
        }.firstOrNull()
    }

    override suspend fun upsertIndexMeta(meta: AutoEqIndexMetaEntity) = db.use { metaAdapter.insert(it, meta) }

    /**
     * The delete and the inserts share one transaction, so if any insert throws, the old entries
     * come back.
     */
    override suspend fun replaceIndex(entries: List<AutoEqEntryEntity>, meta: AutoEqIndexMetaEntity) =
        db.transaction { conn ->
            conn.execSQL("DELETE FROM autoeq_entry")
            entryAdapter.insert(conn, entries)
            metaAdapter.insert(conn, meta)
        }

    /**
     * Returns the paths of all cached curves, in no stated order.
     */
    override suspend fun getCurveNames() = db.use { conn -> conn.query("SELECT path FROM autoeq_curve") { it.text() } }

    /**
     * path is the primary key, so at most one row matches.
     */
    override suspend fun getCurve(path: String) = db.use { conn ->
        conn.query("SELECT path, bandsDb, preampDb FROM autoeq_curve WHERE path = ?", path) {
            AutoEqCurveEntity(it.text(), it.text(), it.double())
        }.firstOrNull()
    }

    override suspend fun upsertCurve(curve: AutoEqCurveEntity) = db.use { curveAdapter.insert(it, curve) }
}
