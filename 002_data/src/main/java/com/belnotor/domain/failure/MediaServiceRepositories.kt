package com.belnotor.domain.failure

// The names MediaServiceFactory gives the repositories the app hands in.
typealias MediaStoreRepository = com.belnotor.domain.data.MainRepository
typealias MediaQueueRepository = com.belnotor.domain.repository.QueueRepository
typealias ConfigRepository = com.belnotor.domain.repository.PreferencesRepository
typealias ClientSessionRepository = com.belnotor.domain.repository.PlayerRepository
