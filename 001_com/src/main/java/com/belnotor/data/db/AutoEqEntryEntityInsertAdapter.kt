/*
 * Saves an AutoEqEntryEntity as one autoeq_entry row, replacing any row it clashes with on a
 * unique key.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.AutoEqEntryEntity

internal class AutoEqEntryEntityInsertAdapter : EntityInsertAdapter<AutoEqEntryEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `autoeq_entry` (`path`,`name`,`source`,`rig`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AutoEqEntryEntity) {
        statement.bindText(1, entity.path)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.source)
        // Only rig may be absent. A null rig is stored as SQL NULL, while the other three fields
        // are always bound as text.
        val rigValue: String? = entity.rig
        if (rigValue == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, rigValue)
        }
    }
}
