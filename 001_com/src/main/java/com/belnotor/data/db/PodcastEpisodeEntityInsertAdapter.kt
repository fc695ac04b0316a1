/*
 * Saves a PodcastEpisodeEntity as one podcast_episode_table row, replacing any row that clashes on
 * a unique key. The nine columns in createQuery and the nine bind indexes must stay in the same
 * order, because placeholders are matched by position, not by name.
 */
package com.belnotor.data.db

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.belnotor.domain.data.entities.PodcastEpisodeEntity

internal class PodcastEpisodeEntityInsertAdapter : EntityInsertAdapter<PodcastEpisodeEntity>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `podcast_episode_table` (`videoId`,`podcastId`," +
            "`title`,`authorName`,`authorId`,`description`,`createdDay`,`durationString`,`thumbnail`) VALUES (?,?,?,?," +
            "?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PodcastEpisodeEntity) {
        // The first five fields are required text and are bound directly.
        statement.bindText(1, entity.videoId)
        statement.bindText(2, entity.podcastId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.authorName)
        statement.bindText(5, entity.authorId)
        // Description, createdDay, durationString and thumbnail are optional, and each is bound as
        // SQL NULL when missing. For example, an episode with no thumbnail leaves column 9 NULL.
        val descriptionValue: String? = entity.description
        if (descriptionValue == null) {
            statement.bindNull(6)
        } else {
            statement.bindText(6, descriptionValue)
        }
        val createdDayValue: String? = entity.createdDay
        if (createdDayValue == null) {
            statement.bindNull(7)
        } else {
            statement.bindText(7, createdDayValue)
        }
        val durationStringValue: String? = entity.durationString
        if (durationStringValue == null) {
            statement.bindNull(8)
        } else {
            statement.bindText(8, durationStringValue)
        }
        val thumbnailValue: String? = entity.thumbnail
        if (thumbnailValue == null) {
            statement.bindNull(9)
        } else {
            statement.bindText(9, thumbnailValue)
        }
    }
}
