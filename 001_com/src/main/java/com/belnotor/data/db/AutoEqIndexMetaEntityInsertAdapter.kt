/*
 * Saves an AutoEqIndexMetaEntity as one autoeq_index_meta row, replacing any row it clashes with
 * on a unique key.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.AutoEqIndexMetaEntity

internal class AutoEqIndexMetaEntityInsertAdapter : EntityInsertAdapter<AutoEqIndexMetaEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `autoeq_index_meta` (`id`,`etag`,`fetchedAt`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AutoEqIndexMetaEntity) {
        // The Int id is widened to Long for bindLong, which cannot change its value.
        statement.bindLong(1, entity.id.toLong())
        // A missing etag is stored as SQL NULL.
        val etagValue: String? = entity.etag
        if (etagValue == null) {
            statement.bindNull(2)
        } else {
            statement.bindText(2, etagValue)
        }
        statement.bindLong(3, entity.fetchedAt)
    }
}
