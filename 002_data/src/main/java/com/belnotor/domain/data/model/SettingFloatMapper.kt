package com.belnotor.domain.data.model

/** Turns a stored float setting into the value readers get. The code names no conversion, so it passes the number on. */
object SettingFloatMapper {
    fun map(value: Float): Float = value
}
