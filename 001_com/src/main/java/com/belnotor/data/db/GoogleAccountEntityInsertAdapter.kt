/*
 * Saves a GoogleAccountEntity as one row of the table of the same name, replacing any row that
 * clashes on a unique key. createQuery lists eight columns and bind fills placeholders 1 to 8 in
 * that same order. Adding or moving a column means changing both together.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.GoogleAccountEntity

internal class GoogleAccountEntityInsertAdapter : EntityInsertAdapter<GoogleAccountEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `GoogleAccountEntity` (`email`,`name`,`thumbnailUrl`," +
            "`pageId`,`authUser`,`cache`,`isUsed`,`netscapeCookie`) VALUES (?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GoogleAccountEntity) {
        statement.bindText(1, entity.email)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.thumbnailUrl)
        // The nullable text fields pageId, cache and netscapeCookie are each stored as SQL NULL
        // when absent.
        val pageIdValue: String? = entity.pageId
        if (pageIdValue == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, pageIdValue)
        }
        statement.bindLong(5, entity.authUser.toLong())
        val cacheValue: String? = entity.cache
        if (cacheValue == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, cacheValue)
        }
        // The Boolean isUsed is stored as integer 1 for true and 0 for false.
        val isUsedValue: Int = if (entity.isUsed) 1 else 0
        statement.bindLong(7, isUsedValue.toLong())
        val netscapeCookieValue: String? = entity.netscapeCookie
        if (netscapeCookieValue == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, netscapeCookieValue)
        }
    }
}
