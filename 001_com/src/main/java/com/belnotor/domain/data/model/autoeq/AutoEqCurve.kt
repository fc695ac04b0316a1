package com.belnotor.domain.data.model.autoeq

/** A headphone profile's EQ curve: the band gains in dB, in band order, and the preamp in dB. */
data class AutoEqCurve(val values: List<Float>, val preamp: Double)
