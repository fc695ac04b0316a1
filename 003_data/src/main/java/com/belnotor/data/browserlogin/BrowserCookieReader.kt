package com.belnotor.data.browserlogin

import com.belnotor.domain.repository.BrowserLoginRepository

/** The browser login repository that the Koin loader binds. */
class BrowserCookieReader : BrowserLoginRepository
