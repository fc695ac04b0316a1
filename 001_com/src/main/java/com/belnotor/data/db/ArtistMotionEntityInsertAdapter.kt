/*
 * Writes one ArtistMotionEntity into the artist_motion table as a single INSERT OR REPLACE. Room's
 * EntityInsertAdapter prepares the SQL from createQuery, then calls bind for each entity to fill
 * the placeholders by position.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.ArtistMotionEntity

internal class ArtistMotionEntityInsertAdapter : EntityInsertAdapter<ArtistMotionEntity>() {
    /**
     * The six placeholders map to bind indexes 1 to 6, in this column order.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `artist_motion` (`channelId`,`squareVideoUrl`,`squareThumbUrl`," +
            "`wideVideoUrl`,`wideThumbUrl`,`fetchedAt`) VALUES (?,?,?,?,?,?)"

    /**
     * Bind indexes are positional. If the column list in createQuery is reordered and these
     * numbers are not, values land in the wrong columns. A conflicting row is replaced as a whole,
     * so a null URL here overwrites a URL stored earlier.
     */
    protected override fun bind(statement: SQLiteStatement, entity: ArtistMotionEntity) {
        statement.bindText(1, entity.channelId)
        // Each of the four URL columns becomes NULL when its field is null. channelId and
        // fetchedAt are always set.
        val squareVideoUrlValue: String? = entity.squareVideoUrl
        if (squareVideoUrlValue == null) {
            statement.bindNull(2)
        } else {
            statement.bindText(2, squareVideoUrlValue)
        }
        val squareThumbUrlValue: String? = entity.squareThumbUrl
        if (squareThumbUrlValue == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, squareThumbUrlValue)
        }
        val wideVideoUrlValue: String? = entity.wideVideoUrl
        if (wideVideoUrlValue == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, wideVideoUrlValue)
        }
        val wideThumbUrlValue: String? = entity.wideThumbUrl
        if (wideThumbUrlValue == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, wideThumbUrlValue)
        }
        // fetchedAt is already a Long, so it is bound as is into the last placeholder.
        statement.bindLong(6, entity.fetchedAt)
    }
}
