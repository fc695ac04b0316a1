// Stand-in for androidx's bundled SQLite driver (not served by a registry): the same class name,
// handing every call on to the SQLite engine of org.xerial:sqlite-jdbc.
package androidx.sqlite.driver.bundled

import androidx.sqlite.SQLITE_DATA_BLOB
import androidx.sqlite.SQLITE_DATA_FLOAT
import androidx.sqlite.SQLITE_DATA_INTEGER
import androidx.sqlite.SQLITE_DATA_NULL
import androidx.sqlite.SQLITE_DATA_TEXT
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.SQLiteStatement
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet

class BundledSQLiteDriver : SQLiteDriver {
    override fun open(fileName: String): SQLiteConnection =
        JdbcSQLiteConnection(DriverManager.getConnection("jdbc:sqlite:$fileName"))
}

/** One JDBC connection; statements run in auto-commit mode unless the SQL opens a transaction. */
class JdbcSQLiteConnection(private val conn: Connection) : SQLiteConnection {
    override fun prepare(sql: String): SQLiteStatement = JdbcSQLiteStatement(conn.prepareStatement(sql))

    override fun close() = conn.close()
}

/** Bind indexes count from 1, column indexes from 0; [step] runs the statement, then walks its rows. */
class JdbcSQLiteStatement(private val ps: PreparedStatement) : SQLiteStatement {
    private var rs: ResultSet? = null
    private var executed = false

    override fun bindBlob(index: Int, value: ByteArray) = ps.setBytes(index, value)
    override fun bindDouble(index: Int, value: Double) = ps.setDouble(index, value)
    override fun bindLong(index: Int, value: Long) = ps.setLong(index, value)
    override fun bindText(index: Int, value: String) = ps.setString(index, value)
    override fun bindNull(index: Int) = ps.setNull(index, java.sql.Types.NULL)

    private fun rows(): ResultSet = rs ?: error("no row: step() first")
    override fun getBlob(index: Int): ByteArray = rows().getBytes(index + 1) ?: ByteArray(0)
    override fun getDouble(index: Int): Double = rows().getDouble(index + 1)
    override fun getLong(index: Int): Long = rows().getLong(index + 1)
    override fun getText(index: Int): String = rows().getString(index + 1) ?: ""
    override fun isNull(index: Int): Boolean = rows().getObject(index + 1) == null
    override fun getColumnCount(): Int = (rs?.metaData ?: ps.metaData)?.columnCount ?: 0
    override fun getColumnName(index: Int): String = (rs?.metaData ?: ps.metaData).getColumnName(index + 1)

    override fun getColumnType(index: Int): Int = when (rows().getObject(index + 1)) {
        null -> SQLITE_DATA_NULL
        is Int, is Long, is Short, is Byte, is Boolean -> SQLITE_DATA_INTEGER
        is Double, is Float -> SQLITE_DATA_FLOAT
        is ByteArray -> SQLITE_DATA_BLOB
        else -> SQLITE_DATA_TEXT
    }

    override fun step(): Boolean {
        if (!executed) {
            executed = true
            rs = if (ps.execute()) ps.resultSet else null
        }
        return rs?.next() ?: false
    }

    override fun reset() {
        rs?.close()
        rs = null
        executed = false
    }

    override fun clearBindings() = ps.clearParameters()

    override fun close() {
        rs?.close()
        ps.close()
    }
}
