// Stand-in for the loginsync package's server, which the phone app talks to (neither can be had):
// a TCP server on port 48517 on every local address of this machine, with a protocol of its own.
//
// Every message is a frame: a 4-byte big-endian length, then that many bytes. The phone sends
// request frames; the server answers each with one reply frame, in order, on the same connection.
//
// Request: kind (1 byte) | id length (2 bytes, big-endian) | id (UTF-8) | sealed body
//   1 HELLO   id = the phone's id; body sealed with the pairing secret of the pairing code: the
//             PhoneHello as JSON. Accepted only while a pairing window is open. The OK reply,
//             sealed with the same secret, is the desktop's record as JSON (desktopId, name, os,
//             keyHex, port, preferredHost, hosts); keyHex is the phone's key for all later requests.
//   2 SYNC    body sealed with the phone's key: a sync request (JSON), answered by handleSyncRequest
//   3 LOGIN   body sealed with the phone's key: a login bundle (JSON), answered by handleLoginBundle
//   4 UNPAIR  body sealed with the phone's key (any content): the phone removes itself; the server
//             closes the connection after the reply
// Reply: status (1 byte) | body
//   0 OK       body sealed with the request's key
//   1 REVOKED  the desktop forgot the phone: "revoked" sealed with its old key; the connection closes
//   2 DENIED   no pairing window, an unknown phone or a body that does not open: the reason (UTF-8)
//   3 ERROR    the listener failed: its message (UTF-8); the connection stays open
// Sealed = 12-byte random nonce | AES-256-GCM ciphertext with its 128-bit tag.
// A connection idle for 130 s is closed (a login bundle may wait 100 s for the user's approval).
// When a connection that named a phone closes, the server calls onPhoneDisconnected.
package org.simpmusic.loginsync

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.concurrent.thread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class LoginSyncServer(private val listener: Listener) {
    /** What the server asks of the desktop. */
    interface Listener {
        val deviceName: String
        val pairingSecret: ByteArray?

        suspend fun completePairing(hello: PhoneHello): ByteArray

        fun getPairedPhoneKey(phoneId: String): ByteArray?

        fun getPendingPhoneKey(phoneId: String): ByteArray?

        suspend fun onPhoneDisconnected(phoneId: String)

        suspend fun removePairedPhone(phoneId: String)

        suspend fun handleSyncRequest(phoneId: String, payload: ByteArray): ByteArray

        suspend fun handleLoginBundle(phoneId: String, payload: ByteArray): ByteArray
    }

    @Volatile
    private var server: ServerSocket? = null
    private var acceptor: Thread? = null
    private var scope: CoroutineScope? = null
    private val connections = ConcurrentHashMap.newKeySet<Socket>()

    /** Listens on port 48517; does nothing while running. Throws BindException when the port is taken. */
    @Synchronized
    fun start() {
        if (server != null) return
        val socket = ServerSocket()
        try {
            socket.bind(InetSocketAddress(PORT))
        } catch (e: IOException) {
            socket.close()
            throw e
        }
        val running = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        server = socket
        scope = running
        acceptor = thread(isDaemon = true, name = "loginsync-server") {
            while (true) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                // A connection that raced with stop() is turned away.
                if (server !== socket) {
                    client.close()
                    break
                }
                connections += client
                running.launch { serve(client) }
            }
        }
    }

    /** Stops listening and closes the connections; does nothing when stopped. */
    @Synchronized
    fun stop() {
        val socket = server ?: return
        server = null
        socket.close()
        acceptor?.join()
        connections.forEach { runCatching { it.close() } }
        scope?.cancel()
        scope = null
    }

    private suspend fun serve(socket: Socket) {
        var phoneId: String? = null
        try {
            socket.soTimeout = 130_000
            val input = DataInputStream(socket.getInputStream().buffered())
            val output = DataOutputStream(socket.getOutputStream().buffered())
            while (true) {
                val frame = try { ByteArray(input.readInt()).also { input.readFully(it) } } catch (e: EOFException) { break }
                val kind = frame[0].toInt()
                val idLength = ((frame[1].toInt() and 0xff) shl 8) or (frame[2].toInt() and 0xff)
                val id = String(frame, 3, idLength)
                val body = frame.copyOfRange(3 + idLength, frame.size)
                val reply = try {
                    answer(kind, id, body)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Reply(ERROR, e.message.orEmpty().encodeToByteArray())
                }
                if (reply.status == OK || reply.status == REVOKED) phoneId = id
                output.writeInt(reply.body.size + 1)
                output.writeByte(reply.status)
                output.write(reply.body)
                output.flush()
                if (reply.status == REVOKED || (kind == UNPAIR && reply.status == OK)) break
            }
        } catch (e: IOException) {
            // A dropped or timed-out connection ends here.
        } finally {
            connections -= socket
            runCatching { socket.close() }
            phoneId?.let { withContext(NonCancellable) { listener.onPhoneDisconnected(it) } }
        }
    }

    private suspend fun answer(kind: Int, id: String, body: ByteArray): Reply {
        if (kind == HELLO) {
            val secret = listener.pairingSecret ?: return denied("no pairing window is open")
            val hello = open(secret, body) ?: return denied("the hello does not match the pairing code")
            val key = listener.completePairing(json.decodeFromString(PhoneHello.serializer(), hello.decodeToString()))
            val host = runCatching { InetAddress.getLocalHost().hostName }.getOrDefault("")
            val record = buildJsonObject {
                put("desktopId", listener.deviceName)
                put("name", host)
                put("os", System.getProperty("os.name").orEmpty())
                put("keyHex", PairingKeys.encodeHex(key))
                put("port", PORT)
                put("preferredHost", host)
                putJsonArray("hosts") { add(host) }
            }
            return Reply(OK, seal(secret, record.toString().encodeToByteArray()))
        }
        val key = listener.getPairedPhoneKey(id)
            ?: return listener.getPendingPhoneKey(id)?.let { Reply(REVOKED, seal(it, "revoked".encodeToByteArray())) }
                ?: denied("unknown phone")
        val payload = open(key, body) ?: return denied("the request does not open with the phone's key")
        val answer = when (kind) {
            SYNC -> listener.handleSyncRequest(id, payload)
            LOGIN -> listener.handleLoginBundle(id, payload)
            UNPAIR -> ByteArray(0).also { listener.removePairedPhone(id) }
            else -> return denied("unknown request")
        }
        return Reply(OK, seal(key, answer))
    }

    private class Reply(val status: Int, val body: ByteArray)

    private fun denied(reason: String) = Reply(DENIED, reason.encodeToByteArray())

    private fun seal(key: ByteArray, plain: ByteArray): ByteArray {
        val nonce = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        return nonce + cipher.doFinal(plain)
    }

    private fun open(key: ByteArray, sealed: ByteArray): ByteArray? = runCatching {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, sealed, 0, 12))
        cipher.doFinal(sealed, 12, sealed.size - 12)
    }.getOrNull()

    private companion object {
        const val PORT = 48517
        const val HELLO = 1
        const val SYNC = 2
        const val LOGIN = 3
        const val UNPAIR = 4
        const val OK = 0
        const val REVOKED = 1
        const val DENIED = 2
        const val ERROR = 3
        val random = SecureRandom()
        val json = Json { ignoreUnknownKeys = true }
    }
}
