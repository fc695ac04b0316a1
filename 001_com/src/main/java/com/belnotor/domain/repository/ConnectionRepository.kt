package com.belnotor.domain.repository

/** The name the 001 media service factory gives the Discord sign-in repository. */
typealias ConnectionRepository = com.belnotor.domain.failure.DiscordAuthRepository
