/*
 * Returns a stored float setting unchanged through a map function.
 */
package com.belnotor.domain.data.model

/** Turns a stored float setting into the value readers get: the number as stored. */
object SettingFloatMapper {
    fun map(value: Float): Float = value
}
