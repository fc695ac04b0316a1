// Stand-in for the loginsync package: the pairing keys (32 random bytes, lowercase hex as text).
package org.simpmusic.loginsync

import java.security.SecureRandom

object PairingKeys {
    private val random = SecureRandom()

    fun generate(): ByteArray = ByteArray(32).also { random.nextBytes(it) }

    fun encodeHex(key: ByteArray): String = key.joinToString("") { "%02x".format(it) }

    fun decodeHex(text: String): ByteArray = ByteArray(text.length / 2) { text.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
}

/** The same keys under the names the other rendering calls. */
object PairingCrypto {
    fun randomKey(): ByteArray = PairingKeys.generate()

    fun encode(key: ByteArray): String = PairingKeys.encodeHex(key)

    fun decode(text: String): ByteArray = PairingKeys.decodeHex(text)
}
