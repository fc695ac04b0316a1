package unnamed

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.SongInfoEntity

internal class SongInfoEntityInsertAdapter : EntityInsertAdapter<com.belnotor.domain.data.entities.SongInfoEntity>() {
    /**
     * The ten placeholders map to bind indexes 1 to 10. Only videoId is always non-null.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `song_info` (`videoId`,`author`,`authorId`,`authorThumbnail`," +
            "`description`,`subscribers`,`viewCount`,`uploadDate`,`like`,`dislike`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SongInfoEntity) {
        statement.bindText(1, entity.videoId)
        val _tmpauthor: String? = entity.author
        if (_tmpauthor == null) {
            statement.bindNull(2)
        } else {
            statement.bindText(2, _tmpauthor)
        }
        val _tmpauthorId: String? = entity.authorId
        if (_tmpauthorId == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, _tmpauthorId)
        }
        val _tmpauthorThumbnail: String? = entity.authorThumbnail
        if (_tmpauthorThumbnail == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpauthorThumbnail)
        }
        val _tmpdescription: String? = entity.description
        if (_tmpdescription == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpdescription)
        }
        // subscribers is a String and is stored as text, not as a number.
        val _tmpsubscribers: String? = entity.subscribers
        if (_tmpsubscribers == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, _tmpsubscribers)
        }
        // viewCount, like and dislike widen from Int to Long. Null stays NULL rather than 0, so a
        // missing count can be told apart from zero.
        val _tmpviewCount: Int? = entity.viewCount
        if (_tmpviewCount == null) {
            statement.bindNull(7)
        } else {
            statement.bindLong(7, _tmpviewCount.toLong())
        }
        val _tmpuploadDate: String? = entity.uploadDate
        if (_tmpuploadDate == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, _tmpuploadDate)
        }
        val _tmplike: Int? = entity.like
        if (_tmplike == null) {
            statement.bindNull(9)
        } else {
            statement.bindLong(9, _tmplike.toLong())
        }
        val _tmpdislike: Int? = entity.dislike
        if (_tmpdislike == null) {
            statement.bindNull(10)
        } else {
            statement.bindLong(10, _tmpdislike.toLong())
        }
    }
}
