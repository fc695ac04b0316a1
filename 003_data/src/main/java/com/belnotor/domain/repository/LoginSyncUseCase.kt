package com.belnotor.domain.repository

/** Login sync as a use case; it has no members of its own yet. */
interface LoginSyncUseCase
