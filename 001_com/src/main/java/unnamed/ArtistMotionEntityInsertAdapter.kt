package unnamed

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.ArtistMotionEntity

internal class ArtistMotionEntityInsertAdapter : EntityInsertAdapter<com.belnotor.domain.data.entities.ArtistMotionEntity>() {
    /**
     * The six placeholders map to bind indexes 1 to 6, in this column order.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `artist_motion` (`channelId`,`squareVideoUrl`,`squareThumbUrl`," +
            "`wideVideoUrl`,`wideThumbUrl`,`fetchedAt`) VALUES (?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ArtistMotionEntity) {
        statement.bindText(1, entity.channelId)
        // Each of the four URL columns becomes NULL when its field is null. channelId and
        // fetchedAt are always set.
        val _tmpsquareVideoUrl: String? = entity.squareVideoUrl
        if (_tmpsquareVideoUrl == null) {
            statement.bindNull(2)
        } else {
            statement.bindText(2, _tmpsquareVideoUrl)
        }
        val _tmpsquareThumbUrl: String? = entity.squareThumbUrl
        if (_tmpsquareThumbUrl == null) {
            statement.bindNull(3)
        } else {
            statement.bindText(3, _tmpsquareThumbUrl)
        }
        val _tmpwideVideoUrl: String? = entity.wideVideoUrl
        if (_tmpwideVideoUrl == null) {
            statement.bindNull(4)
        } else {
            statement.bindText(4, _tmpwideVideoUrl)
        }
        val _tmpwideThumbUrl: String? = entity.wideThumbUrl
        if (_tmpwideThumbUrl == null) {
            statement.bindNull(5)
        } else {
            statement.bindText(5, _tmpwideThumbUrl)
        }
        statement.bindLong(6, entity.fetchedAt)
    }
}
