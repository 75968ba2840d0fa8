package com.callalin.datasdk.util

import android.content.Context

import java.io.File

/**
 * Reads and writes record files under the app's files folder. Paths are relative to it, and a
 * file holds one record per line. Every call needs a context and does nothing without one.
 */
class NPAFileManager private constructor() {
    companion object {
        private val instance = NPAFileManager()

        fun getInstance(): NPAFileManager {
            return instance
        }
    }

    /**
     * Appends data as one line to dirName/fileName, creating the folder when it is missing.
     */
    fun writeAppendableFile(context: Context?, data: String, dirName: String, fileName: String) {
        context ?: return
        val dir = File(context.filesDir, dirName)
        dir.mkdirs()
        File(dir, fileName).appendText(data + "\n")
    }

    fun deleteFile(context: Context?, path: String): Boolean {
        context ?: return false
        return File(context.filesDir, path).delete()
    }

    /**
     * Deletes the first count lines and keeps the rest. Returns how many lines were deleted, which
     * is fewer than count when the file is shorter.
     */
    fun deleteFileContent(context: Context?, path: String, count: Int): Int {
        context ?: return 0
        val file = File(context.filesDir, path)
        if (!file.exists()) return 0

        val lines = file.readLines()
        val deleteCount = minOf(count, lines.size)
        file.writeText(lines.drop(deleteCount).joinToString("") { it + "\n" })
        return deleteCount
    }

    fun deleteFileForZeroLength(context: Context?, path: String) {
        context ?: return
        val file = File(context.filesDir, path)
        if (file.exists() && file.length() == 0L) {
            file.delete()
        }
    }

    /**
     * Splits the lines into pieces, in file order, and gives each piece as a JSON array of its
     * lines ("[line1,line2]"), since each line is one JSON record. A piece is at most maxSize
     * bytes, except that a longer line gets a piece of its own. A missing file gives null.
     */
    fun readFileBySplitting(context: Context?, maxSize: Long, path: String): List<String>? {
        context ?: return null
        val file = File(context.filesDir, path)
        if (!file.exists()) return null

        val pieces = arrayListOf<String>()
        val pieceLines = arrayListOf<String>()
        // The brackets and the commas between lines take one byte per line plus one.
        var pieceSize = 1L
        file.forEachLine { line ->
            val lineSize = line.toByteArray().size + 1L
            if (pieceLines.isNotEmpty() && pieceSize + lineSize > maxSize) {
                pieces.add(pieceLines.joinToString(",", "[", "]"))
                pieceLines.clear()
                pieceSize = 1L
            }
            pieceLines.add(line)
            pieceSize += lineSize
        }
        if (pieceLines.isNotEmpty()) {
            pieces.add(pieceLines.joinToString(",", "[", "]"))
        }
        return pieces
    }
}
