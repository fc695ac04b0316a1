// Stand-in for the autoeq package's client of the headphone-profile index server (not available
// here): a small client that reads the index and the curves from a base URL the caller sets, an
// HTTP server (e.g. a loopback one) or a `file:` folder. No profile data is built in.
//
// Formats (this stand-in's own):
// - Index: `<baseUrl>/index.tsv`, UTF-8, one profile per line, tab-separated columns
//   `key  display-name  measurement-source  [rig]` (an empty or missing rig is null; blank lines
//   are skipped). The key is the profile's unique path, e.g. `lab/over-ear/Model 1`.
//   The request carries `If-None-Match: <etag>` when an ETag is given; HTTP 304 means unchanged;
//   the reply's `ETag` header (none for `file:`) is handed back with the profiles.
// - Curve: `<baseUrl>/<key>.txt` (each path segment URL-encoded), parametric EQ text: a line
//   `Preamp: -6.2 dB` and, in band order, lines such as `Filter 1: ON PK Fc 31 Hz Gain 5.8 dB Q 1.41`.
//   The band gains are the curve's values; a missing preamp line means 0 dB.
package org.simpmusic.autoeq

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder

/** One profile of the index: [name] is its key (path), [source] its display name, [rig] the
 *  measurement source, [form] the optional measurement rig. */
data class AutoEqProfile(val name: String, val source: String, val rig: String, val form: String?)

/** A fetched curve: band gains in dB, in band order, and the preamp in dB. */
data class AutoEqCurveData(val values: List<Float>, val preamp: Double)

sealed class IndexResult {
    data class IndexSuccess(val profiles: List<AutoEqProfile>, val etag: String?) : IndexResult()
    data object IndexUnchanged : IndexResult()
    data class IndexError(val message: String) : IndexResult()
}

class AutoEqApi(private val baseUrl: String) {
    /** Fetches the index, sending [etag] so that an unchanged index is answered with 304. */
    fun fetchIndex(etag: String?): IndexResult = try {
        val conn = open("index.tsv")
        if (etag != null) conn.setRequestProperty("If-None-Match", etag)
        when (val status = (conn as? HttpURLConnection)?.responseCode ?: HttpURLConnection.HTTP_OK) {
            HttpURLConnection.HTTP_NOT_MODIFIED -> IndexResult.IndexUnchanged
            HttpURLConnection.HTTP_OK -> {
                val lines = conn.getInputStream().bufferedReader().use { it.readLines() }.filter { it.isNotBlank() }
                val profiles = lines.map { line ->
                    val c = line.split('\t')
                    AutoEqProfile(c[0], c[1], c[2], c.getOrNull(3)?.ifEmpty { null })
                }
                IndexResult.IndexSuccess(profiles, conn.getHeaderField("ETag"))
            }
            else -> IndexResult.IndexError("HTTP $status")
        }
    } catch (e: Exception) {
        IndexResult.IndexError(e.toString())
    }

    /** Fetches the curve of the profile with key [name]; null when it cannot be read or has no band. */
    fun fetchCurve(name: String): AutoEqCurveData? = try {
        val path = name.split('/').joinToString("/") { URLEncoder.encode(it, Charsets.UTF_8).replace("+", "%20") }
        val text = open("$path.txt").getInputStream().bufferedReader().use { it.readText() }
        val preamp = PREAMP.find(text)?.groupValues?.get(1)?.toDouble() ?: 0.0
        val gains = GAIN.findAll(text).map { it.groupValues[1].toFloat() }.toList()
        if (gains.isEmpty()) null else AutoEqCurveData(gains, preamp)
    } catch (e: Exception) {
        null
    }

    private fun open(relative: String): URLConnection = URL(baseUrl.trimEnd('/') + "/" + relative).openConnection()

    private companion object {
        val PREAMP = Regex("""Preamp:\s*(-?\d+(?:\.\d+)?)\s*dB""")
        val GAIN = Regex("""Gain\s+(-?\d+(?:\.\d+)?)\s*dB""")
    }
}
