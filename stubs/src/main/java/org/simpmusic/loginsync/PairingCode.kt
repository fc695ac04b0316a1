// Stand-in for the loginsync package: the text a phone scans to pair.
package org.simpmusic.loginsync

/**
 * `loginsync:<ip>[,<ip>...];<port>;<pairing secret in hex>`: where the phone dials, and the secret
 * that seals its hello (see LoginSyncServer.kt).
 */
class PairingCode(private val addresses: List<String>, private val port: Int, private val pairingKey: ByteArray) {
    fun code(): String = "loginsync:${addresses.joinToString(",")};$port;${PairingKeys.encodeHex(pairingKey)}"
}
