package com.belnotor.data.repository

import com.belnotor.domain.manager.DiscordSessionStore

// The jobs that DataRepository.LaunchAndJoinAll launches. Their bodies are not part of this code
// base, so each holds only the values it is launched with.
internal class LaunchJob2(syncRequest: DiscordSessionStore)
internal class LaunchJob3(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob4(syncRequest: DiscordSessionStore, repository: DataRepository, query: String)
internal class LaunchJob5(syncRequest: DiscordSessionStore, repository: DataRepository, query: String)
internal class LaunchJob6(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob7(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob8(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob9(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob10(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob11(repository: DataRepository, refresh: Boolean, syncRequest: DiscordSessionStore)
internal class LaunchJob12(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob13(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob14(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob15(syncRequest: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob16(syncRequest: DiscordSessionStore, repository: DataRepository)
