/*
 * Converts library entities (songs, albums, artists, playlists, podcasts) and change records to
 * and from the wire shapes used for library sync, one pair of functions per type. Going toward the
 * wire, each entity field that the ref also has is copied across. Coming back, fields that exist
 * only on the entity are set to null and updatedAt gets the fixed date, so a round trip from
 * entity to ref to entity drops that local state. The functions keep no state between calls and
 * need no call order. The only shared values are the Json configuration and that fixed date.
 */
package com.belnotor.data.librarysync

import com.belnotor.domain.data.entities.Album
import com.belnotor.domain.data.entities.Artist
import com.belnotor.domain.data.entities.Playlist
import com.belnotor.domain.data.entities.Podcast
import com.belnotor.domain.data.entities.Song
import com.belnotor.domain.data.entities.sync.ChangeRecord
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.Json

/**
 * Pure conversion functions between entities (Song, Album, …) and the on-wire
 * DTO refs. `inLibrary` is not carried toward the wire and is left at its
 * constructor default coming back; fields the refs do not carry are passed as
 * `null` or left at their defaults.
 */
object LibraryMappers {
/**
 * Shared decoder for sync payloads. Because ignoreUnknownKeys is set, a payload with fields that
 * no wire class declares is still decoded instead of throwing a SerializationException, and the
 * extra fields are dropped. All other Json settings stay at their library defaults.
 */
val json: Json = Json {
    ignoreUnknownKeys = true
}

// Fixed reference date (2000-01-01) used for updatedAt on entities built from wire refs.
private val defaultDate = LocalDateTime(2000, 1, 1, 0, 0)

// ---- ChangeRecord ----

fun toWire(r: ChangeRecord): ChangeWire =
    ChangeWire(
        id = r.id,
        entity = r.type,
        key = r.key,
        op = r.action,
        value = r.value,
        at = r.timestamp,
        device = r.personal_data_id,
    )

/**
 * localId is not part of ChangeWire. It stays null unless the caller already knows the local row
 * for this record. The wire fields entity, op, at and device map to type, action, timestamp and personal_data_id.
 */
fun toRecord(
    wire: ChangeWire,
    localId: Long? = null,
): ChangeRecord =
    ChangeRecord(
        id = wire.id,
        type = wire.entity,
        key = wire.key,
        action = wire.op,
        value = wire.value,
        timestamp = wire.at,
        personal_data_id = wire.device,
        seq = localId,
    )

// ---- Song ----

fun toSongRef(song: Song): SongRef =
    SongRef(
        videoId = song.videoId,
        albumId = song.albumId,
        albumName = song.albumName,
        artistId = song.artistId,
        artistName = song.artistName,
        duration = song.duration,
        durationSeconds = song.durationSeconds,
        isAvailable = song.isAvailable,
        isVideo = song.isVideo,
        isExplicit = song.isExplicit,
        localPlaylistId = song.localPlaylistId,
        musicVideoType = song.musicVideoType,
        title = song.title,
        thumbnails = song.thumbnails,
    )

/**
 * Every SongRef field is copied as is. The four local-only fields (pathsMap, videoUri, memoryId,
 * customThumbUrl) come back as null, and updatedAt is the fixed date rather than any real
 * modification time. A caller that merges the result into a stored song must take those fields
 * from the stored copy if it needs them, or they will be replaced by null.
 */
fun toSongEntity(ref: SongRef): Song =
    Song(
        videoId = ref.videoId,
        albumId = ref.albumId,
        albumName = ref.albumName,
        artistId = ref.artistId,
        artistName = ref.artistName,
        duration = ref.duration,
        durationSeconds = ref.durationSeconds,
        isAvailable = ref.isAvailable,
        isVideo = ref.isVideo,
        isExplicit = ref.isExplicit,
        localPlaylistId = ref.localPlaylistId,
        musicVideoType = ref.musicVideoType,
        title = ref.title,
        thumbnails = ref.thumbnails,
        pathsMap = null,
        videoUri = null,
        memoryId = null,
        customThumbUrl = null,
        updatedAt = defaultDate,
    )

// ---- Album ----

fun toAlbumRef(album: Album): AlbumRef =
    AlbumRef(
        browseId = album.browseId,
        artistId = album.artistId,
        artistName = album.artistName,
        description = album.description,
        duration = album.duration,
        playlistId = album.playlistId,
        durationSeconds = album.durationSeconds,
        thumbnails = album.thumbnails,
        title = album.title,
        songCount = album.songCount,
        tracks = album.tracks,
        type = album.type,
        year = album.year,
    )

/**
 * Album fields come back one for one from AlbumRef, including tracks and songCount as sent.
 * otherVersion and bookmarkedAt are not carried by the ref, so they are always null here, and
 * updatedAt is the fixed date. A bookmark on the sending side does not appear in the entity built
 * by this function.
 */
fun toAlbumEntity(ref: AlbumRef): Album =
    Album(
        browseId = ref.browseId,
        artistId = ref.artistId,
        artistName = ref.artistName,
        description = ref.description,
        duration = ref.duration,
        playlistId = ref.playlistId,
        durationSeconds = ref.durationSeconds,
        thumbnails = ref.thumbnails,
        title = ref.title,
        songCount = ref.songCount,
        tracks = ref.tracks,
        type = ref.type,
        year = ref.year,
        updatedAt = defaultDate,
        otherVersion = null,
        bookmarkedAt = null,
    )

// ---- Artist ----

fun toArtistRef(artist: Artist): ArtistRef =
    ArtistRef(
        channelId = artist.channelId,
        name = artist.name,
        thumbnails = artist.thumbnails,
    )

/**
 * ArtistRef carries only channelId, name and thumbnails. The result therefore always has
 * followedAt set to null and updatedAt set to the fixed date, so follow state is not set by this
 * conversion.
 */
fun toArtistEntity(ref: ArtistRef): Artist =
    Artist(
        channelId = ref.channelId,
        name = ref.name,
        thumbnails = ref.thumbnails,
        followedAt = null,
        updatedAt = defaultDate,
    )

// ---- Playlist ----

fun toPlaylistRef(playlist: Playlist): PlaylistRef =
    PlaylistRef(
        id = playlist.id,
        author = playlist.author,
        description = playlist.description,
        duration = playlist.duration,
        durationSeconds = playlist.durationSeconds,
        privacy = playlist.privacy,
        thumbnails = playlist.thumbnails,
        title = playlist.title,
        trackCount = playlist.trackCount,
        tracks = playlist.tracks,
        year = playlist.year,
    )

/**
 * Eleven fields are copied from PlaylistRef. autoSync and backgroundPlay are per-playlist settings
 * that the ref does not carry, so they come back as null, and updatedAt is the fixed date.
 */
fun toPlaylistEntity(ref: PlaylistRef): Playlist =
    Playlist(
        id = ref.id,
        author = ref.author,
        description = ref.description,
        duration = ref.duration,
        durationSeconds = ref.durationSeconds,
        privacy = ref.privacy,
        thumbnails = ref.thumbnails,
        title = ref.title,
        trackCount = ref.trackCount,
        tracks = ref.tracks,
        year = ref.year,
        updatedAt = defaultDate,
        autoSync = null,
        backgroundPlay = null,
    )

// ---- Podcast ----

fun toPodcastRef(podcast: Podcast): PodcastRef =
    PodcastRef(
        podcastId = podcast.podcastId,
        authorName = podcast.authorName,
        description = podcast.description,
        thumbnail = podcast.thumbnail,
        title = podcast.title,
        authorThumbnail = podcast.authorThumbnail,
        authorId = podcast.authorId,
        listEpisodes = podcast.listEpisodes,
    )

/**
 * Every PodcastRef field, listEpisodes included, is passed through unchanged. updatedAt is the
 * only value filled in locally, so unlike the other entity builders this one sets no other field
 * to null.
 */
fun toPodcastEntity(ref: PodcastRef): Podcast =
    Podcast(
        podcastId = ref.podcastId,
        authorName = ref.authorName,
        description = ref.description,
        thumbnail = ref.thumbnail,
        title = ref.title,
        authorThumbnail = ref.authorThumbnail,
        authorId = ref.authorId,
        updatedAt = defaultDate,
        listEpisodes = ref.listEpisodes,
    )
}
