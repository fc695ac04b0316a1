package com.belnotor.data.repository

import com.belnotor.domain.manager.DiscordSessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DataRepository {
    /**
     * Starts fifteen coroutines in the caller's scope and suspends until thirteen of them
     * complete. Only job11 receives refresh, and query goes only to jobs 4 and 5.
     */
    class LaunchAndJoinAll(private val discordSessionStore: DiscordSessionStore, private val repository: DataRepository, private val query: String, private val refresh: Boolean) {
        suspend fun runSuspend(scope: CoroutineScope) {
            // All jobs are launched before any join, so they run concurrently. Joining each one
            // right after launching it would run them one after another.
            val job2 = scope.launch { LaunchJob2(discordSessionStore) }
            val job3 = scope.launch { LaunchJob3(discordSessionStore, repository) }
            val job4 = scope.launch { LaunchJob4(discordSessionStore, repository, query) }
            val job5 = scope.launch { LaunchJob5(discordSessionStore, repository, query) }
            val job6 = scope.launch { LaunchJob6(discordSessionStore, repository) }
            val job7 = scope.launch { LaunchJob7(discordSessionStore, repository) }
            val job8 = scope.launch { LaunchJob8(discordSessionStore, repository) }
            val job9 = scope.launch { LaunchJob9(discordSessionStore, repository) }
            val job10 = scope.launch { LaunchJob10(discordSessionStore, repository) }
            val job11 = scope.launch { LaunchJob11(repository, refresh, discordSessionStore) }
            val job12 = scope.launch { LaunchJob12(discordSessionStore, repository) }
            val job13 = scope.launch { LaunchJob13(discordSessionStore, repository) }
            val job14 = scope.launch { LaunchJob14(discordSessionStore, repository) }
            val job15 = scope.launch { LaunchJob15(discordSessionStore, repository) }
            val job16 = scope.launch { LaunchJob16(discordSessionStore, repository) }

            // Awaiting the jobs in order; job10 and job11 are not joined here
            job3.join()
            job4.join()
            job5.join()
            job6.join()
            job7.join()
            job8.join()
            job9.join()
            // All jobs are already running, so the join order does not change when this function
            // returns.
            job2.join()
            job12.join()
            job13.join()
            job14.join()
            job15.join()
            job16.join()
        }
    }
}
