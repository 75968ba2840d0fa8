package com.callalin.datasdk.storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.callalin.datasdk.core.NPAContextManager
import com.callalin.datasdk.log.NXPLog
import com.callalin.datasdk.util.NPAConvertUtil

/**
 * Stores logs until they are sent, and counts the logs of each type and summary type. The
 * database opens on first use, and nothing is stored while there is no context.
 */
class NPALogRepositoryImpl private constructor() {
    companion object {
        private const val DATABASE_NAME = "datasdk_log.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE_LOG = "log"
        private const val TABLE_SUMMARY = "summary"

        private val instance = NPALogRepositoryImpl()

        fun getInstance(): NPALogRepositoryImpl {
            return instance
        }
    }

    /**
     * One stored log: its row id, its creation time in epoch milliseconds, and its JSON text.
     */
    class LogRecord(val id: Long, val createTime: Long, val log: String)

    private class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE_LOG (id INTEGER PRIMARY KEY AUTOINCREMENT, logkey INTEGER NOT NULL, " +
                        "logtype TEXT, createtime INTEGER NOT NULL, log TEXT NOT NULL)"
            )
            db.execSQL(
                "CREATE TABLE $TABLE_SUMMARY (logtype TEXT NOT NULL, summarytype INTEGER NOT NULL, " +
                        "count INTEGER NOT NULL, PRIMARY KEY (logtype, summarytype))"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            // Version 1 is the only schema so far.
        }
    }

    private var helper: DatabaseHelper? = null

    private fun getDatabase(): SQLiteDatabase? {
        synchronized(this) {
            val openHelper = helper
                ?: NPAContextManager.getInstance().getContext()?.let { DatabaseHelper(it) }?.also { helper = it }
                ?: return null
            return openHelper.writableDatabase
        }
    }

    /**
     * Adds one to the count of logType and summaryType. A null logType is counted as "".
     */
    fun insertSummaryInfo(logType: String?, summaryType: Int) {
        val database = getDatabase() ?: return
        val args = arrayOf<Any>(logType ?: "", summaryType)
        // The row is made once with count 0, so the single UPDATE is the only increment and two
        // threads cannot lose one.
        database.execSQL("INSERT OR IGNORE INTO $TABLE_SUMMARY (logtype, summarytype, count) VALUES (?, ?, 0)", args)
        database.execSQL("UPDATE $TABLE_SUMMARY SET count = count + 1 WHERE logtype = ? AND summarytype = ?", args)
    }

    /**
     * How many logs of logType and summaryType were counted, 0 when none. A null logType is
     * read as "".
     */
    fun selectSummaryCount(logType: String?, summaryType: Int): Long {
        val database = getDatabase() ?: return 0L
        val args = arrayOf(logType ?: "", summaryType.toString())
        database.rawQuery("SELECT count FROM $TABLE_SUMMARY WHERE logtype = ? AND summarytype = ?", args).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getLong(0) else 0L
        }
    }

    /**
     * Stores the finished payload log.log with its creation time. Returns whether a row was
     * written.
     */
    fun insertLog(logKey: Long, log: NXPLog): Boolean {
        val database = getDatabase() ?: return false
        val values = ContentValues().apply {
            put("logkey", logKey)
            put("logtype", log.logType)
            put("createtime", log.createLogTime)
            put("log", NPAConvertUtil.convertMapToString(log.log))
        }
        return database.insert(TABLE_LOG, null, values) != -1L
    }

    /**
     * The oldest stored log, or null when none is stored.
     */
    fun selectFirstLog(): LogRecord? {
        val database = getDatabase() ?: return null
        database.rawQuery("SELECT id, createtime, log FROM $TABLE_LOG ORDER BY id LIMIT 1", null).use { cursor ->
            if (!cursor.moveToFirst()) return null
            return LogRecord(cursor.getLong(0), cursor.getLong(1), cursor.getString(2))
        }
    }

    fun deleteLog(id: Long) {
        val database = getDatabase() ?: return
        database.delete(TABLE_LOG, "id = ?", arrayOf(id.toString()))
    }
}
