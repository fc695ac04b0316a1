/*
 * Tests BrowserCookie.exportCookies, which turns browser cookie rows into a Cookie header and a
 * Netscape cookie file. The cases cover host matching, precedence and expiry for YouTube Music, a
 * Spotify profile that keeps only its session cookie, and the two failure reasons.
 */
package com.belnotor.data.browserlogin

import com.belnotor.domain.browserlogin.CookieException
import com.belnotor.domain.browserlogin.ErrorReason
import com.belnotor.domain.browserlogin.ProfileType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class BrowserCookieTest {
    /**
     * Cookies default to path "/" and expires 0 and are always secure; only one named SID is
     * HttpOnly, which is what puts the #HttpOnly_ prefix on SID lines.
     */
    private fun cookie(host: String, name: String, value: String, path: String = "/", expires: Long = 0L) =
        BrowserCookie(host, name, value, path, expires, secure = true, httpOnly = name == "SID")

    @Test
    fun exportsHeaderAndNetscapeFile() {
        // At nowSeconds 100 the OLD cookie, which expires at 50, has lapsed and appears in neither
        // output; the .evilyoutube.com cookie matches no host, and accounts.youtube.com goes into
        // the file but not into the header.
        val export = BrowserCookie.exportCookies(
            listOf(
                cookie(".youtube.com", "SID", "wide"),
                cookie("music.youtube.com", "SID", "exact"),
                cookie(".youtube.com", "PREF", "f1"),
                cookie(".youtube.com", "OLD", "x", expires = 50L),
                cookie(".evilyoutube.com", "SAPISID", "stolen"),
                cookie("accounts.youtube.com", "LSID", "other-host"),
            ),
            ProfileType.YOUTUBE_MUSIC,
            nowSeconds = 100L,
        )
        // The exact host wins over the leading-dot domain; header keeps the browser's order.
        assertEquals("SID=exact; PREF=f1", export.cookieHeader)
        // The file gives TRUE in the domain column only to hosts with a leading dot, and writes an
        // expires of 0 as given; its last line is left out of the comparison.
        assertEquals(
            listOf(
                "# Netscape HTTP Cookie File",
                "#HttpOnly_.youtube.com\tTRUE\t/\tTRUE\t0\tSID\twide",
                "#HttpOnly_music.youtube.com\tFALSE\t/\tTRUE\t0\tSID\texact",
                ".youtube.com\tTRUE\t/\tTRUE\t0\tPREF\tf1",
                "accounts.youtube.com\tFALSE\t/\tTRUE\t0\tLSID\tother-host",
            ),
            export.netscapeCookie.lines().dropLast(1),
        )
    }

    @Test
    fun spotifyKeepsOnlyTheSessionCookie() {
        val export = BrowserCookie.exportCookies(
            listOf(cookie(".spotify.com", "sp_t", "t"), cookie(".spotify.com", "sp_dc", "dc")),
            ProfileType.SPOTIFY,
        )
        // sp_t is dropped although it has not expired; only sp_dc reaches the header.
        assertEquals("sp_dc=dc", export.cookieHeader)
    }

    @Test
    fun rejectsMalformedCookiesAndMissingSession() {
        val malformed = assertThrows<CookieException> {
            // A semicolon inside a value is rejected as malformed rather than split.
            BrowserCookie.exportCookies(listOf(cookie(".youtube.com", "SID", "a;b")), ProfileType.YOUTUBE_MUSIC)
        }
        assertEquals(ErrorReason.MALFORMED_COOKIE, malformed.reason)
        val noSession = assertThrows<CookieException> {
            // An empty SID value does not count as a session cookie, so the export fails even
            // though PREF is present.
            BrowserCookie.exportCookies(
                listOf(cookie(".youtube.com", "PREF", "f1"), cookie(".youtube.com", "SID", "")),
                ProfileType.YOUTUBE_MUSIC,
            )
        }
        assertEquals(ErrorReason.NO_SESSION_COOKIE, noSession.reason)
    }
}
