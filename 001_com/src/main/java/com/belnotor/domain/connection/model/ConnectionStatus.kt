package com.belnotor.domain.connection.model

/** Whether the connection to the listen-together room server is up. */
data class ConnectionStatus(val isConnected: Boolean)
