package com.belnotor.data.librarysync

import kotlinx.serialization.Serializable

/**
 * A paired desktop, identified by [desktopId], with its key, port and
 * candidate hosts.
 */
@Serializable
data class PairedDesktop(
    val desktopId: String,
    val name: String,
    val os: String,
    val keyHex: String,
    val port: Int,
    val preferredHost: String,
    val hosts: List<String>,
)
