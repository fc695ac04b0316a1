package unnamed

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.GoogleAccountEntity

internal class GoogleAccountEntityInsertAdapter : EntityInsertAdapter<com.belnotor.domain.data.entities.GoogleAccountEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `GoogleAccountEntity` (`email`,`name`,`thumbnailUrl`," +
            "`pageId`,`authUser`,`cache`,`isUsed`,`netscapeCookie`) VALUES (?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: GoogleAccountEntity) {
        statement.bindText(1, entity.email)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.thumbnailUrl)
        val _tmppageId: String? = entity.pageId
        if (_tmppageId == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmppageId)
        }
        // authUser is an Int, widened to Long for binding.
        statement.bindLong(5, entity.authUser.toLong())
        val _tmpcache: String? = entity.cache
        if (_tmpcache == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpcache)
        }
        // SQLite has no boolean type, so isUsed is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.isUsed) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        // A null cookie is stored as SQL NULL, not as an empty string.
        val _tmpnetscapeCookie: String? = entity.netscapeCookie
        if (_tmpnetscapeCookie == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpnetscapeCookie)
        }
    }
}
