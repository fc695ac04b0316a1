package com.belnotor.domain.data.entities

/** A row of `autoeq_curve`: a cached curve, its band gains as CSV and its preamp in dB. */
data class AutoEqCurveEntity(val path: String, val bandsDb: String, val preampDb: Double)
