/*
 * options() returns a fresh array of every choice, in declaration order.
 */
package com.belnotor.common

/**
 * The choices a setting can take; the first entry is the default of an unset key. There is one
 * plain choice, DEFAULT.
 */
enum class ChoiceValues {
    DEFAULT;

    companion object {
        fun options() = values()
    }
}
