package com.belnotor.domain.session

/** The name the 002 media service factory gives the app's Discord session store. */
typealias DiscordSessionStore = com.belnotor.domain.manager.DiscordSessionStore
