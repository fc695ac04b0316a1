/*
 * Gives the DAOs a thin layer over androidx.sqlite statements. exec and query prepare, bind and
 * close one statement per call, and bindAll maps Kotlin values to SQLite parameters. Row then
 * reads a result row with a moving column cursor, so every reader must consume columns in SELECT
 * order.
 */
package com.belnotor.data.db

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

// Row helpers for the hand-written DAOs: values go in as parameters; lists are stored as JSON text,
// dates as ISO text, flags as 0/1.

private val idList = ListSerializer(String.serializer())

/** `?,?,...` for an `IN (...)` list of [n] values. */
internal fun placeholders(n: Int): String = List(n) { "?" }.joinToString(",")

/**
 * Parameters are 1-based, hence i + 1. List elements are turned into strings and stored as a JSON
 * array. Any other type, Double included, ends in error().
 */
internal fun SQLiteStatement.bindAll(args: List<Any?>) = args.forEachIndexed { i, v ->
    when (v) {
        null -> bindNull(i + 1)
        is String -> bindText(i + 1, v)
        is Long -> bindLong(i + 1, v)
        is Int -> bindLong(i + 1, v.toLong())
        is Boolean -> bindLong(i + 1, if (v) 1 else 0)
        is LocalDateTime -> bindText(i + 1, v.toString())
        is List<*> -> bindText(i + 1, Json.encodeToString(idList, v.map { it.toString() }))
        else -> error("cannot bind ${v::class}")
    }
}

/** Runs a statement that returns no rows. */
internal fun SQLiteConnection.exec(sql: String, vararg args: Any?) {
    // A single step runs the statement, and use closes it even when binding or stepping throws.
    prepare(sql).use { it.bindAll(args.toList()); it.step() }
}

/** Runs a query and reads each row with [read]. */
internal fun <T> SQLiteConnection.query(sql: String, vararg args: Any?, read: (Row) -> T): List<T> =
    prepare(sql).use { st ->
        st.bindAll(args.toList())
        // Each Row starts at column 0 of the current step; the loop ends when step returns false.
        buildList { while (st.step()) add(read(Row(st))) }
    }

/** Reads the columns of the current row left to right. */
internal class Row(private val st: SQLiteStatement) {
    private var i = 0
    /**
     * Advances past a NULL as well, so a nullable read keeps the later columns aligned.
     */
    private fun <T> next(get: (Int) -> T): T? = if (st.isNull(i)) { i++; null } else get(i++)

    fun text(): String = st.getText(i++)
    fun textOrNull(): String? = next(st::getText)
    fun long(): Long = st.getLong(i++)
    fun longOrNull(): Long? = next(st::getLong)
    /**
     * Reads the column as a Long and truncates it with toInt.
     */
    fun int(): Int = long().toInt()
    fun double(): Double = st.getDouble(i++)
    fun intOrNull(): Int? = longOrNull()?.toInt()
    fun bool(): Boolean = long() != 0L
    fun boolOrNull(): Boolean? = longOrNull()?.let { it != 0L }
    fun date(): LocalDateTime = LocalDateTime.parse(text())
    fun dateOrNull(): LocalDateTime? = textOrNull()?.let(LocalDateTime::parse)
    fun list(): List<String> = Json.decodeFromString(idList, text())
    fun listOrNull(): List<String>? = textOrNull()?.let { Json.decodeFromString(idList, it) }
}
