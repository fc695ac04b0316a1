package com.belnotor.domain.repository

/** Logs in with the cookies of a browser installed on this machine. */
interface BrowserLoginRepository
