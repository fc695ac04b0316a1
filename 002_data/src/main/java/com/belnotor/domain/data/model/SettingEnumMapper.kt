/*
 * Resolves stored text to a ChoiceValues entry by exact, case-sensitive name, so differently cased
 * text also falls back.
 */
package com.belnotor.domain.data.model

import com.belnotor.common.ChoiceValues

/** Turns a stored choice name into its [ChoiceValues] entry; unknown or empty text gives the first (default) entry. */
object SettingEnumMapper {
    fun map(value: String): ChoiceValues = ChoiceValues.values().firstOrNull { it.name == value } ?: ChoiceValues.values()[0]
}
