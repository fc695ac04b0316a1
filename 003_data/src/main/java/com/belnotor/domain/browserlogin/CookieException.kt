package com.belnotor.domain.browserlogin

/** Thrown when browser cookies cannot be exported, with the [reason]. */
class CookieException(val reason: ErrorReason) : Exception(reason.name)
