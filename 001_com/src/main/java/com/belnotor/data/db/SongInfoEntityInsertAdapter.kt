/*
 * Saves a SongInfoEntity into the song_info table. Room prepares the INSERT OR REPLACE from
 * createQuery and then calls bind, which fills the ten placeholders by index. Every field except
 * videoId goes through the same null check and binds either SQL NULL or the value.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.SongInfoEntity

internal class SongInfoEntityInsertAdapter : EntityInsertAdapter<SongInfoEntity>() {
    /**
     * The ten placeholders map to bind indexes 1 to 10. Only videoId is always non-null.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `song_info` (`videoId`,`author`,`authorId`,`authorThumbnail`," +
            "`description`,`subscribers`,`viewCount`,`uploadDate`,`like`,`dislike`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    /**
     * The bind indexes must match the column list in createQuery one to one. A conflicting row is
     * replaced as a whole, so any field that is null in this entity becomes NULL in the stored
     * row, even if an earlier insert had filled it.
     */
    protected override fun bind(statement: SQLiteStatement, entity: SongInfoEntity) {
        statement.bindText(1, entity.videoId)
        val authorValue: String? = entity.author
        if (authorValue == null) {
            statement.bindNull(2)
        } else {
            statement.bindText(2, authorValue)
        }
        val authorIdValue: String? = entity.authorId
        if (authorIdValue == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, authorIdValue)
        }
        // Each nullable field is first read into a local, so the smart cast to a non-null type
        // after the null check works on a stable value.
        val authorThumbnailValue: String? = entity.authorThumbnail
        if (authorThumbnailValue == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, authorThumbnailValue)
        }
        val descriptionValue: String? = entity.description
        if (descriptionValue == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, descriptionValue)
        }
        // subscribers is a String and is stored as text, not as a number.
        val subscribersValue: String? = entity.subscribers
        if (subscribersValue == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, subscribersValue)
        }
        // viewCount, like and dislike widen from Int to Long. Null stays NULL rather than 0, so a
        // missing count can be told apart from zero.
        val viewCountValue: Int? = entity.viewCount
        if (viewCountValue == null) {
            statement.bindNull(7)
        } else {
            // For example, a viewCount of 1500 is bound as the integer 1500L in column 7.
            statement.bindLong(7, viewCountValue.toLong())
        }
        // uploadDate is stored as the text it arrives with, and no date parsing happens here.
        val uploadDateValue: String? = entity.uploadDate
        if (uploadDateValue == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, uploadDateValue)
        }
        val likeValue: Int? = entity.like
        if (likeValue == null) {
            statement.bindNull(9)
        } else {
            statement.bindLong(9, likeValue.toLong())
        }
        val dislikeValue: Int? = entity.dislike
        if (dislikeValue == null) {
            statement.bindNull(10)
        } else {
            statement.bindLong(10, dislikeValue.toLong())
        }
    }
}
