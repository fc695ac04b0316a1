/*
 * Stores one SetVideoIdEntity in the set_video_id table. Room runs the INSERT OR REPLACE from
 * createQuery, and bind fills its three placeholders in column order.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.SetVideoIdEntity

internal class SetVideoIdEntityInsertAdapter : EntityInsertAdapter<SetVideoIdEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `set_video_id` (`videoId`,`setVideoId`," +
            "`youtubePlaylistId`) VALUES (?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SetVideoIdEntity) {
        statement.bindText(1, entity.videoId)
        // setVideoId may be NULL. videoId and youtubePlaylistId are always bound as text.
        val setVideoIdValue: String? = entity.setVideoId
        if (setVideoIdValue == null) {
            // Because REPLACE swaps the whole conflicting row, a null setVideoId clears any value
            // stored before.
            statement.bindNull(2)
        } else {
            statement.bindText(2, setVideoIdValue)
        }
        statement.bindText(3, entity.youtubePlaylistId)
    }
}
