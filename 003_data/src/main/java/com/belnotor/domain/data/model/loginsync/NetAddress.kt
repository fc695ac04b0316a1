package com.belnotor.domain.data.model.loginsync

/** A local address a phone can dial. */
data class NetAddress(val ip: String, val port: Int)
