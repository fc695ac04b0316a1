/*
 * Each class is a plain holder named after one launched job. Its constructor parameters are not
 * declared as properties, so an instance exposes none of them and defines no behaviour of its own.
 */
package com.belnotor.data.repository

import com.belnotor.domain.manager.DiscordSessionStore

// The jobs that DataRepository.LaunchAndJoinAll launches. Their bodies are not part of this code
// base, so each holds only the values it is launched with.
internal class LaunchJob2(discordSessionStore: DiscordSessionStore)
/**
 * From LaunchJob3 on, each job takes the repository as well as the session store.
 */
internal class LaunchJob3(discordSessionStore: DiscordSessionStore, repository: DataRepository)
/**
 * LaunchJob4 and LaunchJob5 take the same three arguments, a search query among them, so only
 * their types tell them apart.
 */
internal class LaunchJob4(discordSessionStore: DiscordSessionStore, repository: DataRepository, query: String)
internal class LaunchJob5(discordSessionStore: DiscordSessionStore, repository: DataRepository, query: String)
internal class LaunchJob6(discordSessionStore: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob7(discordSessionStore: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob8(discordSessionStore: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob9(discordSessionStore: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob10(discordSessionStore: DiscordSessionStore, repository: DataRepository)
/**
 * LaunchJob11 alone takes a refresh flag, and it lists the repository first and the session store
 * last, unlike its neighbours.
 */
internal class LaunchJob11(repository: DataRepository, refresh: Boolean, discordSessionStore: DiscordSessionStore)
internal class LaunchJob12(discordSessionStore: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob13(discordSessionStore: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob14(discordSessionStore: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob15(discordSessionStore: DiscordSessionStore, repository: DataRepository)
internal class LaunchJob16(discordSessionStore: DiscordSessionStore, repository: DataRepository)
