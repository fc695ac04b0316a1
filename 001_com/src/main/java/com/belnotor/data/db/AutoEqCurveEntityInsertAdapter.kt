/*
 * Saves an AutoEqCurveEntity as one autoeq_curve row, and bind fills the statement's three
 * placeholders in column order.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.AutoEqCurveEntity

internal class AutoEqCurveEntityInsertAdapter : EntityInsertAdapter<AutoEqCurveEntity>() {
    /**
     * A row that clashes on a unique key is replaced rather than rejected.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `autoeq_curve` (`path`,`bandsDb`,`preampDb`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: AutoEqCurveEntity) {
        statement.bindText(1, entity.path)
        statement.bindText(2, entity.bandsDb)
        statement.bindDouble(3, entity.preampDb)
    }
}
