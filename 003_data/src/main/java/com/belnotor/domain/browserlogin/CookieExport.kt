package com.belnotor.domain.browserlogin

/** The exported cookies: the `Cookie:` header and the Netscape cookie-file text. */
data class CookieExport(val cookieHeader: String, val netscapeCookie: String)
