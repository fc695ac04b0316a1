package com.belnotor.data.browserlogin

import com.belnotor.domain.browserlogin.CookieException
import com.belnotor.domain.browserlogin.CookieExport
import com.belnotor.domain.browserlogin.ErrorReason
import com.belnotor.domain.browserlogin.ProfileType

/**
 * One cookie record, as read from a browser's cookie store.
 *
 * [exportCookies] filters, validates and deduplicates the records for a service and builds a
 * [CookieExport] holding the `Cookie:` header and the Netscape cookie-file text, or throws
 * [CookieException].
 */
public class BrowserCookie(
    /** The cookie host as the browser reports it (may be a bare host or a leading-dot domain). */
    public val host: String,
    /** The cookie name. */
    public val name: String,
    /** The cookie value — a secret; redacted by [toString]. */
    public val value: String,
    /** The cookie path. */
    public val path: String,
    /** Cookie expiry in epoch seconds, or `0` for a session cookie. */
    public val expiresSeconds: Long,
    /** Whether the cookie is `Secure`-flagged. */
    public val secure: Boolean,
    /** Whether the cookie is `HttpOnly`-flagged. */
    public val httpOnly: Boolean,
) {
    /**
     * Whether the cookie has no expiry (`0`, session cookie) or expires after [nowSeconds].
     */
    public fun isUnexpired(nowSeconds: Long): Boolean = expiresSeconds == 0L || expiresSeconds > nowSeconds

    /**
     * Whether this cookie would be sent to the service's web app host (`music.youtube.com` or
     * `open.spotify.com`): a leading-dot host matches that host or any host below it, a bare host only
     * matches exactly.
     */
    public fun matchesService(service: ProfileType): Boolean {
        val bareHost = host.removePrefix(".").lowercase()
        // Any service other than YOUTUBE_MUSIC is treated as Spotify.
        val domain = if (service == ProfileType.YOUTUBE_MUSIC) "music.youtube.com" else "open.spotify.com"
        // The dot test uses the raw host, so ".youtube.com" matches "music.youtube.com", while a
        // bare "youtube.com" does not.
        return (if (host.startsWith('.')) domain == bareHost || domain.endsWith(".$bareHost") else domain == bareHost)
    }

    /**
     * Host, name and value are redacted so a logged record never leaks the session credential.
     */
    override fun toString(): String = "BrowserCookieRecord(<redacted>)"

    public companion object {
        /** YouTube's session-cookie names that count as an authenticated session. */
        private val sessionCookieNames: Set<String> =
            setOf("SAPISID", "__Secure-3PAPISID", "__Secure-1PAPISID", "SID", "__Secure-3PSID")

        /** The registrable domain of a service's own tree. */
        public fun getServiceDomain(service: ProfileType): String =
            if (service == ProfileType.YOUTUBE_MUSIC) "youtube.com" else "spotify.com"

        /**
         * Does a cookie host belong to a service's domain tree? Accepts the exact service domain or any
         * subdomain of it; a host that merely ends with the service name without a dot boundary does not pass.
         */
        public fun matchesDomain(
            domain: String,
            service: ProfileType,
        ): Boolean {
            // "accounts.youtube.com" passes, "evilyoutube.com" fails because the suffix must start
            // at a dot.
            val bareDomain = domain.removePrefix(".").lowercase()
            val serviceDomain = getServiceDomain(service)
            return bareDomain == serviceDomain || bareDomain.endsWith(".$serviceDomain")
        }

        /**
         * Is this a cookie that grants a session? For Spotify only `sp_dc` counts; for YouTube any of
         * the session cookie names.
         */
        public fun isAuthCookie(
            name: String,
            service: ProfileType,
        ): Boolean = if (service == ProfileType.SPOTIFY) name == "sp_dc" else name in sessionCookieNames

        /**
         * The cookies captured for a service: Spotify keeps only `sp_dc`, YouTube keeps every cookie.
         */
        public fun isAllowedCookie(
            name: String,
            service: ProfileType,
        ): Boolean = service != ProfileType.SPOTIFY || name == "sp_dc"

        /**
         * Filters [cookies] to this [service]'s domain tree, its allowed names and unexpired cookies,
         * validates them, keeps one cookie per name for the `Cookie:` header and builds the Netscape
         * cookie-file text.
         *
         * @return a [CookieExport] carrying the `Cookie:` header and the Netscape file body.
         * @throws CookieException when a cookie is malformed or no session cookie with a value remains.
         */
        public fun exportCookies(
            cookies: List<BrowserCookie>,
            service: ProfileType,
            nowSeconds: Long = System.currentTimeMillis() / 1000L,
        ): CookieExport {
            val filtered =
                cookies.filter { c: BrowserCookie ->
                    matchesDomain(c.host, service) && isAllowedCookie(c.name, service) && c.isUnexpired(nowSeconds)
                }
            // Reject names, values, hosts and paths that would corrupt the `Cookie:` header or the
            // tab-separated Netscape file.
            require(
                filtered.all { c: BrowserCookie ->
                    c.name.isNotBlank() &&
                        c.name.all { it > ' ' && it !in "=;," } &&
                        c.value.all { it >= ' ' && it != '\u007f' && it != ';' } &&
                        c.host.all { it > ' ' && it != '\u007f' } &&
                        c.path.startsWith('/') &&
                        c.path.all { it >= ' ' && it != '\u007f' }
                },
            ) { throw CookieException(ErrorReason.MALFORMED_COOKIE) }
            // One cookie per name: the most specific host (longest) wins, and on equal length an exact
            // host wins over a leading-dot domain.
            val ordered =
                filtered.filter {
                    // Only cookies the web app host would receive at path "/" can go into the
                    // header; the Netscape text still lists every filtered cookie, whatever its
                    // host or path.
                    c: BrowserCookie ->
                    c.matchesService(service) && c.path == "/"
                }.sortedWith(
                    compareByDescending<BrowserCookie> { it.host.removePrefix(".").length }
                        .thenBy { it.host.startsWith('.') },
                )
            // distinctBy keeps the first record per name, so the sort above decides the winner:
            // "music.youtube.com" (17 characters) beats ".youtube.com" (11 once the dot is
            // removed).
            val unique = ordered.distinctBy { it.name }
            // Rebuilds the list in input order, so the header follows the browser's order rather
            // than the sort order; identity comparison keeps exactly the winning records even when
            // two records are equal in every field.
            val selected: List<BrowserCookie> = filtered.filter { c -> unique.any { it === c } }
            // The export must contain a usable session cookie.
            check(selected.any { c: BrowserCookie -> isAuthCookie(c.name, service) && c.value.isNotEmpty() }) {
                // The lambda throws before check can build its message, so callers get
                // CookieException rather than IllegalStateException; the require above works the
                // same way.
                throw CookieException(ErrorReason.NO_SESSION_COOKIE)
            }
            val header = selected.joinToString(separator = "; ") { c: BrowserCookie -> "${c.name}=${c.value}" }
            val netscape =
                buildString {
                    appendLine("# Netscape HTTP Cookie File")
                    for (c in filtered) {
                        val prefix = if (c.httpOnly) "#HttpOnly_" else ""
                        // TRUE lets the cookie apply to subdomains, which mirrors a leading-dot
                        // host.
                        val domainFlag = if (c.host.startsWith('.')) "TRUE" else "FALSE"
                        // Field order is domain, subdomain flag, path, secure, expiry, name and
                        // value, separated by tabs; the validation above keeps tabs and newlines
                        // out of every field.
                        appendLine(
                            "$prefix${c.host}\t$domainFlag\t${c.path}\t${if (c.secure) "TRUE" else "FALSE"}\t${c.expiresSeconds.coerceAtLeast(0L)}\t${c.name}\t${c.value}",
                        )
                    }
                }
            return CookieExport(header, netscape)
        }
    }
}
