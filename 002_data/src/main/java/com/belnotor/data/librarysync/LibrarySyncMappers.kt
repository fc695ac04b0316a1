/*
 * Converts the local library entities to and from the serializable refs carried in a sync, and
 * converts change items to and from their wire form. The mappers from ref to entity fill every
 * field the ref lacks with null, or with DefaultDate where a date is required. A round trip
 * therefore keeps the synced fields and resets the local ones. Artists carry their id as the ref's
 * channelId in both directions, and podcasts carry browseId as podcastId and author as authorName.
 * Albums carry trackCount, while songCount is left unset.
 */
package com.belnotor.data.librarysync

import com.belnotor.domain.data.entities.AlbumEntity
import com.belnotor.domain.data.entities.ArtistEntity
import com.belnotor.domain.data.entities.LikedSong
import com.belnotor.domain.data.entities.PlaylistEntity
import com.belnotor.domain.data.entities.PodcastEntity
import com.belnotor.domain.data.entities.sync.ChangeItem
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.Json

/** 2000-01-01T00:00 — placeholder date set on entities built from sync refs. */
private val DefaultDate: LocalDateTime = LocalDateTime(2000, 1, 1, 0, 0)

/**
 * Shared Json configuration for library sync payloads; reuse this instance rather than building a
 * new Json per call.
 */
val Serializer: Json = Json {
    // With this set, a payload carrying keys that no ref declares still decodes; the extra keys
    // are dropped instead of raising a SerializationException.
    ignoreUnknownKeys = true
}

/**
 * The local row id is not part of the wire form, so it never leaves the device.
 */
fun ChangeItem.toChangeWire(): ChangeWire =
    ChangeWire(
        id,
        entity,
        key,
        op,
        value,
        at,
        device,
    )

/**
 * id defaults to null because wire items carry no local id; pass one only when it is already
 * known.
 */
private fun ChangeWire.toChangeItem(id: Long? = null): ChangeItem =
    ChangeItem(
        this.id,
        entity,
        key,
        op,
        value,
        at,
        device,
        id,
    )

/*
 * song <-> SongRef
 */
fun LikedSong.toSongRef(): SongRef =
    SongRef(
        videoId = videoId,
        title = title,
        artists = artistName,
        album = albumName,
        duration = duration,
        durationText = durationText,
        thumbnails = thumbnailUrl,
        trackId = trackId,
        albumId = albumId,
        likeStatus = likeStatus,
        durationSeconds = durationSeconds,
        isAvailable = isAvailable,
        isExplicit = isExplicit,
        videoType = videoType,
    )

/**
 * Local-only fields are not synced: category, lastPlayed and downloadedAt come back null, and
 * inLibrary is DefaultDate. So toSongRef().toSong() loses them.
 */
fun SongRef.toSong(): LikedSong =
    LikedSong(
        videoId = videoId,
        trackId = trackId,
        albumId = albumId,
        title = title,
        artistName = artists,
        duration = duration,
        durationText = durationText,
        thumbnailUrl = thumbnails,
        likeStatus = likeStatus,
        videoType = videoType,
        isAvailable = isAvailable,
        isExplicit = isExplicit,
        durationSeconds = durationSeconds,
        category = null,
        lastPlayed = null,
        downloadedAt = null,
        inLibrary = DefaultDate,
        albumName = album,
    )

/*
 * album <-> AlbumRef
 */
fun AlbumEntity.toAlbumRef(): AlbumRef =
    AlbumRef(
        browseId = browseId,
        artistId = artistId,
        artistName = artistName,
        playlistId = playlistId,
        description = description,
        duration = duration,
        durationSeconds = durationSeconds,
        thumbnails = thumbnails,
        title = title,
        trackCount = trackCount,
        tracks = tracks,
        type = type,
        year = year,
    )

/**
 * As with songs, inLibrary becomes DefaultDate and lastPlayed and downloadedAt become null.
 */
fun AlbumRef.toAlbum(): AlbumEntity =
    AlbumEntity(
        browseId = browseId,
        artistId = artistId,
        artistName = artistName,
        playlistId = playlistId,
        description = description,
        duration = duration,
        durationSeconds = durationSeconds,
        thumbnails = thumbnails,
        title = title,
        trackCount = trackCount,
        tracks = tracks,
        type = type,
        year = year,
        inLibrary = DefaultDate,
        lastPlayed = null,
        downloadedAt = null,
    )

/*
 * artist <-> ArtistRef
 */
fun ArtistEntity.toArtistRef(): ArtistRef =
    ArtistRef(
        channelId = id,
        name = name,
        thumbnails = thumbnails,
    )

/**
 * The ref's browseId is stored as the entity id, mirroring toArtistRef. channelId is not synced
 * and comes back null. followed is DefaultDate.
 */
fun ArtistRef.toArtist(): ArtistEntity =
    ArtistEntity(
        id = channelId,
        name = name,
        thumbnails = thumbnails,
        channelId = null,
        followed = DefaultDate,
    )

/*
 * playlist <-> PlaylistRef
 */
fun PlaylistEntity.toPlaylistRef(): PlaylistRef =
    PlaylistRef(
        id = id,
        title = title,
        thumbnails = thumbnails,
        description = description,
        trackCount = trackCount,
        source = source,
        playlistType = playlistType,
        author = author,
        durationSeconds = durationSeconds,
        tracks = tracks,
        year = year,
    )

/**
 * lastUpdateTime is not synced and is set to DefaultDate, so it does not reflect when the playlist
 * last changed.
 */
fun PlaylistRef.toPlaylist(): PlaylistEntity =
    PlaylistEntity(
        id = id,
        title = title,
        thumbnails = thumbnails,
        description = description,
        trackCount = trackCount,
        source = source,
        playlistType = playlistType,
        author = author,
        durationSeconds = durationSeconds,
        tracks = tracks,
        year = year,
        lastUpdateTime = DefaultDate,
        lastPlayed = null,
        downloadedAt = null,
    )

/*
 * podcast <-> PodcastRef
 */
fun PodcastEntity.toPodcastRef(): PodcastRef =
    PodcastRef(
        podcastId = browseId,
        authorId = authorId,
        playlistId = playlistId,
        title = title,
        thumbnail = thumbnail,
        authorName = author,
        description = description,
        year = year,
        subscribers = subscribers,
    )

/**
 * followed is not synced and is set to DefaultDate on every podcast built from a ref.
 */
fun PodcastRef.toPodcast(): PodcastEntity =
    PodcastEntity(
        browseId = podcastId,
        authorId = authorId,
        playlistId = playlistId,
        title = title,
        thumbnail = thumbnail,
        author = authorName,
        description = description,
        year = year,
        followed = DefaultDate,
        subscribers = subscribers,
    )
