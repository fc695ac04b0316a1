/*
 * Holds shared pieces of library sync: a coroutine-context marker for the sync's own work, a
 * one-at-a-time write context that carries it, playlist-id forms, local IPv4 address discovery, a
 * Windows network-category query and a database backup taken before sync. A change made inside
 * SyncDispatchers.write is not recorded, because the marker in that context is what the change
 * recorder looks for.
 */
package com.belnotor.data.librarysync

import com.belnotor.data.db.MusicDatabase
import com.belnotor.domain.data.model.loginsync.NetAddress
import java.io.File
import java.net.Inet4Address
import java.net.NetworkInterface
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/** Marks the sync's own coroutines: changes written there are not recorded again. */
object SyncKey : CoroutineContext.Key<SyncMarker>

/**
 * Carries no data; its presence under SyncKey is the whole signal.
 */
class SyncMarker : AbstractCoroutineContextElement(SyncKey)

object SyncDispatchers {
    /** One writer at a time, inside the sync's own context. */
    val write: CoroutineContext = Dispatchers.IO.limitedParallelism(1) + SyncMarker()
}

/** The forms a YouTube playlist id is stored under: the bare id and its "VL" browse id. */
internal fun String.idFromPlaylistID(): List<String> = removePrefix("VL").let { listOf(it, "VL$it") }

/** The IPv4 addresses a phone on the local network can dial, each with the sync port. */
internal fun discoverPeerAddresses(): List<NetAddress> =
    NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback && !it.isVirtual }
        .flatMap { it.inetAddresses.toList() }
        .filterIsInstance<Inet4Address>()
        .map { NetAddress(it.hostAddress, 48517) }

/** The category ("Public", "Private", "DomainAuthenticated") of each active network profile; Windows only. */
internal fun readNetworkProfileCategories(): List<String> =
    ProcessBuilder("powershell", "-NoProfile", "-Command", "(Get-NetConnectionProfile).NetworkCategory")
        .redirectErrorStream(true).start()
        .inputStream.bufferedReader().readLines().map { it.trim() }.filter { it.isNotEmpty() }

/** Backs the database up before a sync that may remove data, and records when. */
object LibrarySyncBackup {
    suspend fun backUp(database: MusicDatabase, store: SyncStateStore) {
        // The backup lies beside the database with .sync-backup appended, for example music.db
        // becomes music.db.sync-backup, so every backup targets the same path.
        database.backupTo(File("${database.path}.sync-backup"))
        // The time is stored only after backupTo returns, so a backup that throws leaves
        // lastBackupAt unchanged.
        store.updateState { it.copy(lastBackupAt = currentTimeMillis()) }
    }
}
