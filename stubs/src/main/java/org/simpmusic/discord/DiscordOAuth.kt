// Plain stand-in for the discord package: the OAuth sign-in service it talks to (a registered app,
// its authorize page and token endpoint) cannot be had here. Whether OAuth is offered is the setting
// DiscordSupport.supported (off by default, so callers use their stored plain token). When on, the
// authorize URL points at a small server on this machine's loopback address: opening it answers with
// a redirect to <same server>/callback?code=...&state=..., and the code in that callback URL is
// exchanged for tokens issued here. A refresh token issued here is swapped for new tokens; any other
// is rejected. DiscordOAuth.reachable = false stands for an outage: calls fail without a rejection.
package org.simpmusic.discord

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

object DiscordSupport {
    @Volatile
    var supported: Boolean = false

    fun isSupported(): Boolean = supported
}

class PendingAuthorization internal constructor(internal val state: String, private val url: String) {
    fun authorizeUrl(): String = url
}

class OAuthTokens internal constructor(
    private val accessToken: String,
    private val refreshToken: String,
    private val expiresInSeconds: Long,
) {
    fun accessToken(): String = accessToken
    fun refreshToken(): String = refreshToken
    fun expiresInSeconds(): Long = expiresInSeconds
}

/** A failed sign-in call; [isRejected] is true when the service refused the code or refresh token. */
class DiscordOAuthException(message: String, private val rejected: Boolean) : Exception(message) {
    fun isRejected(): Boolean = rejected
}

object DiscordOAuth {
    /** Setting: false makes every exchange and refresh fail as if the service could not be reached. */
    @Volatile
    var reachable: Boolean = true

    private const val TOKEN_LIFETIME_SECONDS = 7L * 24 * 60 * 60
    private val pendingStates = ConcurrentHashMap.newKeySet<String>()
    private val codes = ConcurrentHashMap<String, String>() // code -> state it was issued for
    private val refreshTokens = ConcurrentHashMap.newKeySet<String>()

    private val server: ServerSocket by lazy {
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { socket ->
            thread(isDaemon = true, name = "oauth-stand-in") {
                while (true) runCatching { socket.accept().use(::answer) }
            }
        }
    }

    fun startAuthorization(): PendingAuthorization {
        val state = newToken()
        pendingStates += state
        return PendingAuthorization(state, url("/authorize", "state=$state"))
    }

    fun exchangeCode(callbackUrl: String, auth: PendingAuthorization): OAuthTokens {
        checkReachable()
        val query = queryOf(URI(callbackUrl))
        val code = query["code"] ?: throw DiscordOAuthException("callback without a code", rejected = true)
        if (query["state"] != auth.state || !codes.remove(code, auth.state)) {
            throw DiscordOAuthException("unknown code or state", rejected = true)
        }
        pendingStates -= auth.state
        return issueTokens()
    }

    fun refreshTokens(refreshToken: String): OAuthTokens {
        checkReachable()
        if (!refreshTokens.remove(refreshToken)) throw DiscordOAuthException("invalid refresh token", rejected = true)
        return issueTokens()
    }

    private fun checkReachable() {
        if (!reachable) throw DiscordOAuthException("sign-in service unreachable", rejected = false)
    }

    private fun issueTokens(): OAuthTokens {
        val refresh = newToken()
        refreshTokens += refresh
        return OAuthTokens(newToken(), refresh, TOKEN_LIFETIME_SECONDS)
    }

    private fun newToken(): String = UUID.randomUUID().toString()

    private fun url(path: String, query: String): String =
        URI("http", null, server.inetAddress.hostAddress, server.localPort, path, query, null).toString()

    // One HTTP/1.1 request per connection: /authorize?state=S redirects to /callback with a new code.
    private fun answer(client: Socket) {
        val reader = client.getInputStream().bufferedReader()
        val target = reader.readLine()?.split(" ")?.getOrNull(1) ?: return
        while (!reader.readLine().isNullOrEmpty()) Unit
        val uri = URI(target)
        val state = queryOf(uri)["state"]
        val head = when {
            uri.path == "/authorize" && state != null && state in pendingStates -> {
                val code = newToken()
                codes[code] = state
                "302 Found\r\nLocation: ${url("/callback", "code=$code&state=$state")}"
            }
            uri.path == "/callback" -> "200 OK"
            else -> "404 Not Found"
        }
        client.getOutputStream().write("HTTP/1.1 $head\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
    }

    private fun queryOf(uri: URI): Map<String, String> =
        uri.query.orEmpty().split("&").filter { "=" in it }.associate { it.substringBefore("=") to it.substringAfter("=") }
}
