/*
 * Saves one search_history row holding a query string.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.SearchHistoryEntity

internal class SearchHistoryEntityInsertAdapter : EntityInsertAdapter<SearchHistoryEntity>() {
    /**
     * Saving a query that clashes with a stored row on a unique key replaces that row instead of
     * failing.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `search_history` (`query`) VALUES (?)"

    protected override fun bind(statement: SQLiteStatement, entity: SearchHistoryEntity) {
        statement.bindText(1, entity.query)
    }
}
