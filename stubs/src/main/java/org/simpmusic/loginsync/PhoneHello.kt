// Stand-in for the loginsync package: the hello a phone sends to pair (see LoginSyncServer.kt).
package org.simpmusic.loginsync

import kotlinx.serialization.Serializable

/** The phone's id, its name and its platform. */
@Serializable
data class PhoneHello(val id: String, val name: String, val platform: String)
