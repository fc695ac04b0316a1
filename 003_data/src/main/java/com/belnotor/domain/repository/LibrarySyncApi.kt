package com.belnotor.domain.repository

/** The library sync manager as Koin binds it. */
interface LibrarySyncApi : LibrarySyncRepository
