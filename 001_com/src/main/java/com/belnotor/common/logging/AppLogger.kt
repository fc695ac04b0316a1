/*
 * Every level funnels into one private print, so the output format lives in one place: a single
 * line LEVEL/tag: message, then the stack trace only when a throwable is passed. No level is ever
 * filtered out.
 */
package com.belnotor.common.logging

/** The one logger of the data layer: prints level, tag, message and stack trace to standard error. */
object AppLogger {
    fun debug(tag: String, message: String, throwable: Throwable? = null) = print("DEBUG", tag, message, throwable)
    fun info(tag: String, message: String, throwable: Throwable? = null) = print("INFO", tag, message, throwable)
    fun warn(tag: String, message: String, throwable: Throwable? = null) = print("WARN", tag, message, throwable)
    fun error(tag: String, message: String, throwable: Throwable? = null) = print("ERROR", tag, message, throwable)

    /**
     * printStackTrace writes to standard error as well, so the stack trace follows its message
     * line on the same stream.
     */
    private fun print(level: String, tag: String, message: String, throwable: Throwable?) {
        System.err.println("$level/$tag: $message")
        throwable?.printStackTrace()
    }
}
