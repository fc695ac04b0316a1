package com.belnotor.domain.browserlogin

/** Why a cookie export failed. */
enum class ErrorReason { MALFORMED_COOKIE, NO_SESSION_COOKIE }
