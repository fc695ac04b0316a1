/*
 * Tests AutoEqRepository end to end against a local HTTP server and a database in a temporary
 * directory, wired through Koin as the app does. The server counts requests and serves a two-row
 * tab-separated index with an ETag, answering a matching If-None-Match with 304. It also serves
 * one curve file and answers 404 to anything else, and indexStatus can force an error on the
 * index. Each test gets a fresh server, database and Koin context from start, and stop tears all
 * three down.
 */
package com.belnotor.data.repository

import com.belnotor.data.db.MusicDatabase
import com.belnotor.data.di.loader.loadLoginSyncModule
import com.belnotor.domain.data.entities.AutoEqCurveEntity
import com.belnotor.domain.data.entities.AutoEqEntryEntity
import com.belnotor.domain.data.model.autoeq.AutoEqCurve
import com.belnotor.domain.repository.AutoEqRepository
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.test.runTest
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.simpmusic.autoeq.AutoEqApi

class AutoEqRepositoryImplTest {
    @TempDir lateinit var dir: Path
    private lateinit var server: HttpServer
    private lateinit var db: MusicDatabase
    private lateinit var repo: AutoEqRepository
    private val indexHits = AtomicInteger()
    private val curveHits = AtomicInteger()
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    @Volatile private var indexStatus = 200

    /**
     * Expected rows for the two index lines; the empty fourth column of Bud 2 decodes as null.
     */
    private val model1 = AutoEqEntryEntity("lab/over-ear/Model 1", "Model 1", "lab", "B&K 5128")
    private val bud2 = AutoEqEntryEntity("lab/in-ear/Bud 2", "Bud 2", "lab", null)

    @BeforeEach
    fun start() {
        // Port 0 lets the system choose a free port, which is read back later from server.address;
        // a backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            var body = ""
            val status = when (ex.requestURI.path) {
                "/index.tsv" -> {
                    indexHits.incrementAndGet()
                    when {
                        indexStatus != 200 -> indexStatus
                        // Only the exact quoted ETag "v1" counts as a match, and it yields 304
                        // with no body.
                        ex.requestHeaders.getFirst("If-None-Match") == "\"v1\"" -> 304
                        else -> 200.also {
                            ex.responseHeaders.add("ETag", "\"v1\"")
                            body = "lab/over-ear/Model 1\tModel 1\tlab\tB&K 5128\nlab/in-ear/Bud 2\tBud 2\tlab\t\n"
                        }
                    }
                }
                "/lab/over-ear/Model 1.txt" -> 200.also {
                    curveHits.incrementAndGet()
                    body = "Preamp: -6.5 dB\nFilter 1: ON LSC Fc 105 Hz Gain 4.0 dB Q 0.70\nFilter 2: ON PK Fc 2000 Hz Gain -2.5 dB Q 1.41\n"
                }
                else -> 404
            }
            val bytes = body.toByteArray()
            // A length of -1 tells HttpServer to send no body; the 304 and 404 replies here carry
            // none.
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        db = MusicDatabase(dir.resolve("music.db").toString())
        // The app registers the database and the API; the loader registers the DAO and the repository.
        val koin = startKoin {
            modules(module {
                single { db }
                single { AutoEqApi("http://127.0.0.1:${server.address.port}/") }
            })
        }.koin
        loadLoginSyncModule()
        repo = koin.get()
    }

    @AfterEach
    fun stop() {
        stopKoin()
        server.stop(0)
        db.close()
    }

    @Test
    fun `refresh stores the index, skips a fresh one, revalidates a stale one and keeps it on failure`() = runTest {
        // The first call fetches and stores both rows and reports a change; the second finds the
        // index fresh and makes no request.
        assertTrue(repo.refreshIndex(false))
        assertEquals(2, repo.getIndexedCount())
        assertFalse(repo.refreshIndex(false))
        assertEquals(1, indexHits.get())

        val dao = db.autoEqDao()
        // 604_800_000 ms is seven days, so one extra millisecond makes the index just stale and
        // the next call revalidates it.
        val weekAgo = System.currentTimeMillis() - 604_800_001L
        dao.upsertIndexMeta(dao.getIndexMeta()!!.copy(fetchedAt = weekAgo))
        // The revalidation sends the stored ETag and gets 304, so it reports no change, yet it
        // keeps the ETag and moves fetchedAt forward.
        assertFalse(repo.refreshIndex(false))
        assertEquals(2, indexHits.get())
        val meta = dao.getIndexMeta()!!
        assertEquals("\"v1\"", meta.etag)
        assertTrue(meta.fetchedAt > weekAgo)

        indexStatus = 500
        // Even a forced refresh that meets a 500 returns false and leaves the two stored rows in
        // place.
        assertFalse(repo.refreshIndex(true))
        assertEquals(3, indexHits.get())
        assertEquals(2, repo.getIndexedCount())
    }

    @Test
    fun `search matches the name, ordered by name, within the limit`() = runTest {
        repo.refreshIndex(false)
        // The query " model " matches Model 1 despite the spaces and case. An empty query returns
        // all rows sorted by name, so Bud 2 comes before Model 1, and a limit of 1 keeps only Bud
        // 2.
        assertEquals(listOf(model1), repo.search(" model ", 10))
        assertEquals(listOf(bud2, model1), repo.search("", 10))
        assertEquals(listOf(bud2), repo.search("", 1))
    }

    @Test
    fun `a curve is fetched once, then cached, an unparsable cache entry is fetched again, a missing curve is not cached`() = runTest {
        // The curve holds the filter gains in file order and then the preamp: gains 4.0 and -2.5
        // from the two filter lines, and preamp -6.5.
        val curve = AutoEqCurve(listOf(4.0f, -2.5f), -6.5)
        assertEquals(curve, repo.getCurve(model1))
        assertEquals(curve, repo.getCurve(model1))
        assertEquals(1, curveHits.get())
        assertEquals(setOf(model1.path), repo.getProfileNames())

        // An empty curve with preamp 0.0 is a cache entry that cannot be parsed, so the next
        // getCurve must fetch the file again.
        db.autoEqDao().upsertCurve(AutoEqCurveEntity(model1.path, "", 0.0))
        assertEquals(curve, repo.getCurve(model1))
        assertEquals(2, curveHits.get())

        // The file for Bud 2 is missing and the server answers 404, so getCurve returns null and
        // adds no profile name.
        assertNull(repo.getCurve(bud2))
        assertEquals(setOf(model1.path), repo.getProfileNames())
    }
}
