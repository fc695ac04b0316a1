package com.belnotor.data.loginsync

import kotlinx.serialization.Serializable

/** The answer to a login bundle: the names of the services imported (empty when refused). */
@Serializable
data class LoginSyncAck(val imported: List<String>)
