/*
 * Acts as the phone against the desktop sync server on loopback port 48517. hello must succeed
 * first, because sync and the public send use the key it stores and throw on a null key otherwise.
 * Each request writes one AES-GCM-sealed frame and reads one reply.
 */
package com.belnotor.data.librarysync

import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.Socket
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.simpmusic.loginsync.PairingKeys
import org.simpmusic.loginsync.PhoneHello

/** Plays the phone: one connection per request to the server on this machine, protocol as in LoginSyncServer.kt. */
class Phone(val id: String, var key: ByteArray? = null) {
    /** Sends the hello sealed with the code's secret; keeps the key the desktop answers with. Returns the status. */
    fun hello(code: String): Int {
        // The text after the code's last ';' is the hex of the secret that seals the hello.
        val secret = PairingKeys.decodeHex(code.substringAfterLast(';'))
        val (status, body) = send(1, secret, LibraryMappers.json.encodeToString(PhoneHello.serializer(), PhoneHello(id, "Pixel", "android")).encodeToByteArray())
        // Only an OK reply replaces key; its opened body must be JSON with a keyHex field, or the
        // !! throws.
        if (status == OK) key = PairingKeys.decodeHex(Json.parseToJsonElement(body.decodeToString()).jsonObject["keyHex"]!!.jsonPrimitive.content)
        return status
    }

    fun sync(request: SyncRequest): SyncResponse {
        val (status, body) = send(2, key!!, LibraryMappers.json.encodeToString(SyncRequest.serializer(), request).encodeToByteArray())
        check(status == OK) { "status $status: ${body.decodeToString()}" }
        return LibraryMappers.json.decodeFromString(SyncResponse.serializer(), body.decodeToString())
    }

    /** Sends [kind] (2 sync, 3 login, 4 unpair) and returns the status and the opened body. */
    fun send(kind: Int, payload: ByteArray): Pair<Int, ByteArray> = send(kind, key!!, payload)

    private fun send(kind: Int, key: ByteArray, payload: ByteArray): Pair<Int, ByteArray> =
        Socket(InetAddress.getLoopbackAddress(), 48517).use { socket ->
            val id = id.encodeToByteArray()
            // Frame: the kind byte, the id's length as two big-endian bytes, the id, then the
            // sealed payload, so id "p1" gives the header kind, 0, 2. writeInt puts the frame's
            // byte count in front of it.
            val frame = byteArrayOf(kind.toByte(), (id.size shr 8).toByte(), id.size.toByte()) + id + crypt(Cipher.ENCRYPT_MODE, key, payload)
            DataOutputStream(socket.getOutputStream()).apply { writeInt(frame.size); write(frame); flush() }
            val input = DataInputStream(socket.getInputStream())
            val reply = ByteArray(input.readInt()).also { input.readFully(it) }
            val body = reply.copyOfRange(1, reply.size)
            // OK and REVOKED bodies are sealed and are opened with the same key; DENIED and other
            // statuses from 2 to 127 arrive as plain bytes.
            reply[0].toInt() to if (reply[0] <= REVOKED) crypt(Cipher.DECRYPT_MODE, key, body) else body
        }

    private fun crypt(mode: Int, key: ByteArray, data: ByteArray): ByteArray {
        // Sealing puts a fresh random 12-byte nonce in front of the ciphertext and its 128-bit
        // tag; opening reads the nonce back from those first 12 bytes.
        val nonce = if (mode == Cipher.ENCRYPT_MODE) ByteArray(12).also { SecureRandom().nextBytes(it) } else data.copyOf(12)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce)) }
        return if (mode == Cipher.ENCRYPT_MODE) nonce + cipher.doFinal(data) else cipher.doFinal(data, 12, data.size - 12)
    }

    companion object {
        const val OK = 0
        const val REVOKED = 1
        const val DENIED = 2
    }
}
