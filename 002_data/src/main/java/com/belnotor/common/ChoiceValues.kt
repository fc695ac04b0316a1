package com.belnotor.common

/**
 * The choices a setting can take; the first entry is the default of an unset key. The code names
 * no entries, so this holds the one plain choice DEFAULT.
 */
enum class ChoiceValues {
    DEFAULT;

    companion object {
        fun options() = values()
    }
}
