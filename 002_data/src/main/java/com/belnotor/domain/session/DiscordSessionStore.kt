package com.belnotor.domain.session

/** The app's Discord session store under the name MediaServiceFactory gives it. */
typealias DiscordSessionStore = com.belnotor.domain.manager.DiscordSessionStore
