package com.belnotor.domain.repository

/** Login sync as a repository; it has no members of its own yet. */
interface LoginSyncRepository
