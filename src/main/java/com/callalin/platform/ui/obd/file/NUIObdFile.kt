/*
 * Wraps java.io.File with positioned byte reads and writes, delta patching, zlib inflation,
 * chunked SHA-1 hashing and move, rename and delete helpers for the OBD storage folders. Most
 * reads and writes open a fresh RandomAccessFile through the use extension and close it before
 * returning, so no file handle is kept between calls. applyDelta rebuilds a file by appending
 * bytes copied from a resource file or taken as literals from a delta stream. inflate decompresses
 * this file into another while hashing the output. The hashing helpers treat a file as a run of 32
 * MiB objects. The companion maps Path entries onto the app's external files directory and checks
 * free space.
 */
package com.callalin.platform.ui.obd.file

import android.content.Context
import android.os.StatFs
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.obd.manifest.sha1HexString
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.zip.Inflater

/**
 * A File class for OBD.
 * Simplify the [RandomAccessFile] class with [use].
 * In most cases, [use] should be utilized for file access.
 *
 * Path list
 * - [Path.OBD_ROOT] : /OBD
 * - [Path.RESOURCE] : /OBD/Resource
 * - [Path.MANIFEST] : /OBD/Manifest
 * - [Path.TEMP]     : /OBD/Temp
 * - [Path.DOWNLOAD] : /OBD/Download
 * - [Path.LOG]      : /Log
 * - [Path.PUB_ROOT] : /PUB
 * - [Path.PUB_RESOURCE] : /PUB/Resource
 */
@ExcludeFromDocs
class NUIObdFile : File {

    /**
     * With isCreate, a missing file is created after making its parent directories; any exception
     * is swallowed by runCatching, so the object is still built when creation fails, and a null
     * parent is only logged.
     */
    constructor(parent:String, child:String, isCreate:Boolean = false): super(parent, child){
        if(!this.exists() && isCreate) {
            kotlin.runCatching {
                val parentFile = this.parentFile
                if (parentFile == null) {
                    ToyLog.e(
                        OBD.OBD,
                        "Parent directory path is missing or invalid."
                    )
                } else if (parentFile.exists() || parentFile.mkdirs()) {
                    createNewFile()
                }
            }
        }
    }

    /**
     * Applies the same creation rule as the parent/child constructor, for a single path string.
     */
    constructor(pathName:String, isCreate:Boolean = false) : super(pathName){
        if(!this.exists() && isCreate) {
            kotlin.runCatching {
                val parentFile = this.parentFile
                if (parentFile == null) {
                    ToyLog.e(
                        OBD.OBD,
                        "Parent directory path is missing or invalid."
                    )
                } else if (parentFile.exists() || parentFile.mkdirs()) {
                    createNewFile()
                }
            }
        }
    }

    /**
     * write string(UTF-8)
     */
    fun write(offset: Long, data: String) {
        // Kotlin's toByteArray() without a charset encodes as UTF-8, and the whole encoded length
        // is written.
        val byteArray = data.toByteArray()
        write(offset, byteArray, byteArray.size)
    }

    /**
     * write bytes
     */
    fun write(offset: Long, buffer: ByteArray, len: Int) {
        // Mode "rw" creates the file if it is missing, and a write that reaches past the current
        // end makes the file longer.
        use("rw") {
            it.seek(offset)
            it.write(buffer, 0, len)
        }
    }

    /**
     * write the contents of another file in chunks
     *
     * @param offset
     * @param sourceFile
     */
    fun write(offset: Long, sourceFile: NUIObdFile) {
        // The length is read once, and bytes are copied in chunks of up to 64 KiB to the same
        // relative offsets; for example, 150000 bytes go as 65536, 65536 and 18928. For an empty
        // source the first read returns nothing and the loop stops at once.
        val length = sourceFile.length()
        var read = 0L
        do {
            val readBuffer = sourceFile.read(read, if(read >= length) 0L else minOf(65536L, length - read))
            if (readBuffer.isEmpty()) break
            write(offset + read, readBuffer, readBuffer.size)
            read += readBuffer.size
        } while (read < length)
    }

    /**
     * Reads readSize bytes as a little-endian unsigned value.
     */
    private fun readToLong(raf: RandomAccessFile, readSize:Int): Long {
        // Bytes are combined least significant first: the bytes 0x34 0x12 with readSize 2 give
        // 0x1234 (4660). readFully throws an EOFException if the stream has fewer than readSize
        // bytes left.
        if (readSize !in 1..8) {
            throw IllegalArgumentException("readSize must be between 1 and 8")
        }
        val buffer = ByteArray(readSize)
        raf.readFully(buffer)

        var value: Long = 0
        for (i in 0 until readSize) {
            val byteValue = buffer[i].toInt() and 0xFF
            value = value or (byteValue.toLong() shl (i * 8))
        }
        return value
    }

    /**
     * append bytes
     */
    fun append(buffer: ByteArray, len: Int) { write(length(), buffer, len) }

    /**
     * Applies the delta instructions of [deltaFile] against [resourceFile] and appends the result to this file.
     *
     * @param resourceFile
     * @param deltaFile
     */
    fun applyDelta(resourceFile: NUIObdFile, deltaFile: NUIObdFile):Boolean = runCatching {
        // The delta is a run of instructions, each made of a header byte, an address field for
        // Copy only, and then a length field. The three files stay open until every instruction
        // has been applied.
        deltaFile.use("r") { squeeze ->
            resourceFile.use("r") { curRes ->
                use("rw") { decompressFile ->
                    decompressFile.seek(decompressFile.length())
                    // chk turns false on a short read or a failed write, which stops both the
                    // inner loop and the outer loop.
                    var chk = true
                    while (chk && squeeze.filePointer < squeeze.length()){
                        val header = squeeze.read()
                        if(header < 0){
                            break
                        }
                        val rl = intArrayOf(0x01, 0x02, 0x04, 0x08)
                        // Bits 4–5 of the header pick the address width and bits 2–3 pick the
                        // length width from 1, 2, 4 or 8 bytes. For header 0x14 the top bits are
                        // 0, so the mode is Copy, and the address and length are 2 bytes each.
                        val pl = rl[(header ushr 4) and 0x03] //the number of bytes needed to represent the address.
                        val ll = rl[(header ushr 2) and 0x03] //the number of bytes needed to represent the length or the number of bytes in a literal chunk.
                        // header is 0..255 here, so ushr 6 leaves the top two bits: 0 means Copy,
                        // and 1, 2 or 3 all mean Add.
                        val mode = if(header ushr 6 == 0) TypeList.Copy else TypeList.Add
                        // For Add the literal bytes follow the length field in the delta itself,
                        // so the delta is read further. For Copy the address is read first and the
                        // resource file is moved to that position.
                        val read = when (mode) {
                            TypeList.Add -> squeeze
                            TypeList.Copy -> {
                                curRes.seek(readToLong(squeeze, pl))
                                curRes
                            }
                        }
                        // The length is read after the address, so the field order in the delta is
                        // header, address, length.
                        var length = readToLong(squeeze, ll)

                        while (length > 0) {
                            // Output is built in chunks of at most 32 MiB (33554432 bytes) to
                            // limit memory use; a length of 50,000,000 is handled as 33554432 and
                            // then 16445568.
                            val bufferLength = minOf(length, 33554432L).toInt()
                            val buffer = ByteArray(bufferLength)
                            var read2 = 0
                            // A single read may return fewer bytes than asked for, so reading
                            // repeats until the buffer is full or end of stream is reached.
                            while (read2 < buffer.size) {
                                val count = read.read(buffer, read2, buffer.size - read2)
                                if (count < 0) break
                                read2 += count
                            }
                            // The source ran out before the requested length, so the delta is
                            // reported as failed.
                            if(read2 < buffer.size) {
                                chk = false
                                break
                            }

                            try {
                                decompressFile.write(buffer, 0, read2)
                                // The remaining length drops only after a write succeeds, so a
                                // failed chunk is never counted as done.
                                length -= buffer.size.toLong()
                            } catch (e: IOException) {
                                chk = false
                            }

                            if(!chk) break
                        }
                    }
                    // A short read or a write failure makes this false; other failures throw and
                    // end up as false through getOrDefault.
                    chk
                }
            }
        }
    }.getOrDefault(false)
    /**
     * Only the top two bits of the header choose between these two modes.
     */
    private enum class TypeList{
        Copy, Add
    }

    /**
     * write bytes for start position
     */
    fun overwrite(buffer: ByteArray): Boolean = runCatching {
        // FileOutputStream with append set to false truncates the file first. sync() pushes the
        // bytes to the storage device before true is returned. Any exception, such as a missing
        // parent directory, gives false.
        if (!this.exists()) { this.createNewFile() }
        if (this.exists() && this.isFile) {
            FileOutputStream(this, false).use { fos ->
                fos.write(buffer)
                fos.flush()
                fos.fd.sync()
            }
            true
        } else { false }
    }.getOrDefault(false)

    /**
     * read bytes
     */
    fun read(offset: Long, size: Long): ByteArray {
        // The size is clamped to the bytes left in the file. For example, length 100, offset 90
        // and size 64 give 10 bytes. An offset at or past the end, or a size of zero or less,
        // returns an empty array without opening the file.
        val bufferSize = if(offset >= length()) 0 else minOf(size, length() - offset).toInt()
        if(bufferSize <= 0) return byteArrayOf()
        return use("r") {
            val buffer = ByteArray(bufferSize)
            it.seek(offset)
            it.read(buffer, 0, buffer.size)
            buffer
        }
    }
    /**
     * Loads the whole file into one array.
     */
    fun readAll() = read(0L, length())

    /**
     * delete DIR
     */
    fun deleteDirectory() = if(this.isDirectory && this.exists()) this.deleteRecursively() else false

    /**
     * delete File
     */
    fun deleteSafely(): Boolean {
        // Returns true when the file is gone afterwards, even if delete() reported failure.
        // Directories and missing files give false.
        return if(!this.isDirectory && this.exists()) this.delete() || !this.exists() else false
    }

    /**
     *  rename Directory
     */
    fun renameDirectory(newDirectoryName: String): Boolean {
        return if(this.exists() && this.isDirectory) {
            // newDirectoryName is taken as a full path, and its parent directories are created
            // before the rename.
            val destinationFile = File(newDirectoryName)
            val parentFile = destinationFile.parentFile
            if (parentFile == null) {
                return false
            } else if (parentFile.exists() || parentFile.mkdirs()) {
                this.renameTo(destinationFile)
            } else { false }
        } else { false }
    }

    /**
     * move file to path
     */
    fun moveTo(newFile: String): Boolean {
        // Only regular files that exist can be moved, and any file already at the destination is
        // replaced.
        return if(exists() && !isDirectory) {
            // Built without isCreate, so nothing is created here; it only resolves the
            // destination's parent.
            val parentFile = NUIObdFile(newFile).parentFile
            if (parentFile == null) {
                return false
            } else if (parentFile.mkdirs() || parentFile.exists()) {
                // mkdirs first: resources finishing together may both find the folder missing,
                // and the one whose mkdirs loses still finds it made.
                val newFileResult = NUIObdFile(newFile, true)
                // The placeholder is created only to make sure the path exists and is then
                // removed, so renameTo moves onto an empty slot.
                newFileResult.deleteSafely()
                return this.renameTo(newFileResult)
            } else {
                false
            }
        } else { false }
    }

    /**
     * object count
     */
    fun getObjectCount(): Int {
        // Counts 32 MiB objects, rounding up: 70,000,000 bytes gives two full objects plus one
        // partial, so 3. An empty file gives 0.
        val size = 33554432L
        val count = length() / size
        val lastCount = if(length() % size > 0L) 1 else 0
        return (count + lastCount).toInt()
    }

    /**
     * object hash
     */
    fun getObjectHash(index: Int) : String? {
        val objSize = 33554432L
        // The Int index times the Long size gives a Long offset. For a 70,000,000-byte file, index
        // 2 starts at 67108864 and covers the 2891136 bytes left.
        val startOffset:Long = index * objSize
        val objectSize = if(startOffset >= length()) 0 else minOf(objSize, length() - startOffset).toInt()
        if(objectSize <= 0) return null
        val remainder = MessageDigest.getInstance("SHA-1").apply { reset() }
        return RandomAccessFile(this, "r").use { file ->
            kotlin.runCatching {
                file.seek(startOffset)
                val buffer = ByteArray(65536)
                var bufferSize = 0
                while (bufferSize < objectSize) {
                    val len = file.read(buffer, 0, minOf(buffer.size, objectSize - bufferSize))
                    // This return leaves getObjectHash itself, because the runCatching lambda is
                    // inline; the file ending early gives null.
                    if (len == -1) return null
                    remainder.update(buffer, 0, len)
                    bufferSize += len
                }
                // The 20-byte SHA-1 digest of this object, converted by toHexString.
                remainder.digest().toHexString(true)
            }.getOrNull()
        }
    }

    /**
     * file object hash list
     */
    fun getObjectHashList(): List<String> {
        val result = mutableListOf<String>()
        for(index in 0 until getObjectCount()) {
            // Indexes whose hash is null are skipped, so the list can be shorter than
            // getObjectCount().
            getObjectHash(index)?.let { result.add(it) }
        }
        return result
    }

    /**
     * file object hash for sum
     */
    fun getObjectsHash(): String {
        // The per-object hashes are joined as hex text, and that text's bytes are hashed with
        // sha1HexString. A file with no objects gives "".
        val objectHashs = getObjectHashList()
        val hex = objectHashs.joinToString("")
        return if(hex.isNotEmpty()) hex.toByteArray().sha1HexString()
        else ""
    }

    /**
     * inflate buffer
     *
     * @param decompressedFile
     * @return sha1 hash string
     */
    fun inflate(decompressedFile: NUIObdFile): String {
        // Inflater(false) expects zlib-wrapped data with its header and checksum. The output is
        // appended to decompressedFile, so any bytes already there come before it. The return
        // value is the SHA-1 of the decompressed bytes only, or "" on failure.
        val inflater = Inflater(false)
        val sha1Digest:MessageDigest = MessageDigest.getInstance("SHA-1")
        val buffer = ByteArray(65536)
        try {
            var readLength: Long = 0
            while (true) {
                // Compressed input is fed 64 KiB at a time; an empty result means the end of this
                // file.
                val readBuffer = read(readLength, 65536L)
                if (readBuffer.isNotEmpty()) {
                    readLength += readBuffer.size
                    inflater.setInput(readBuffer)
                    // Output is drained until the inflater wants more input. A zero count, for
                    // example after the end of the stream or when a preset dictionary is needed,
                    // stops the draining.
                    while (!inflater.needsInput()) {
                        val decompressCount = inflater.inflate(buffer)
                        if (decompressCount <= 0) break
                        decompressedFile.append(buffer, decompressCount)
                        sha1Digest.update(buffer, 0, decompressCount)
                    }
                } else {
                    // Once input runs out, the remaining output is flushed. If the end of the
                    // stream was never reached, the data was cut short and "" is returned.
                    while (!inflater.finished()) {
                        val decompressCount = inflater.inflate(buffer)
                        if (decompressCount <= 0) break
                        decompressedFile.append(buffer, decompressCount)
                        sha1Digest.update(buffer, 0, decompressCount)
                    }
                    if (!inflater.finished()) {
                        ToyLog.e(OBD.OBD, "Error inflate(${this.name}) : stream ended early")
                        return ""
                    }
                    return sha1Digest.digest().toHexString(true)
                }
            }
        } catch (e: Exception) {
            ToyLog.e(OBD.OBD, "Error inflate(${this.name}) : $e")
            return ""
        } finally {
            // Frees the inflater's native resources on every exit path, including the early
            // returns.
            inflater.end()
        }
    }

    /**
     * truncate file
     *
     * @param offset
     */
    fun truncate(offset: Long) {
        // Only shrinks the file; an offset at or past the current length leaves it unchanged.
        use("rw") {
            if (it.length() > offset) it.setLength(offset)
        }
    }

    companion object {

        /**
         * Each suffix is appended to the app's external files directory by getSystemPath.
         */
        enum class Path(val suffix: String) {
            OBD_ROOT("/OBD"),
            RESOURCE("/OBD/Resource"),
            MANIFEST("/OBD/Manifest"),
            TEMP("/OBD/Temp"),
            DOWNLOAD("/OBD/Download"),
            LOG("/Log"),
            PUB_ROOT("/PUB"),
            PUB_RESOURCE("/PUB/Resource")
        }

        fun getSystemPath(applicationContext: Context, path: Path): String {
            // When external storage is unavailable the directory is null, and the result is just
            // the suffix, such as "/OBD".
            return (applicationContext.getExternalFilesDir(null)?.path ?: "") + path.suffix
        }

        /**
         * available file size (bytes)
         */
        fun getSpaceAvailable(applicationContext: Context): Long {
            val dir = applicationContext.getExternalFilesDir(null)
            if(dir == null) {
                ToyLog.e(OBD.OBD, "Not found external files directory")
                return 0
            }
            val stat = StatFs(dir.path)
            return stat.availableBytes //Return the number of bytes that are free on the file system and available to applications.
        }

        fun isEnoughSpaceAvailable(applicationContext: Context, requiredBytes: Long, bufferFactor: Float): Boolean {
            val availableBytes = getSpaceAvailable(applicationContext)
            // Example: 1000 bytes with a factor of 1.5 require more than 1500 bytes free; exactly
            // 1500 returns false.
            val requiredBytesWithBuffer = (requiredBytes * bufferFactor).toLong()
            return availableBytes > requiredBytesWithBuffer
        }

        /**
         * file list in DIR
         */
        fun getFileList(rootPath: String, includeRoot:Boolean = false): List<String> {
            // Lists regular files in the whole tree; directories themselves never appear in the
            // list.
            val dir = File(rootPath)
            return if (dir.exists() && dir.isDirectory) {
                collectFileList(includeRoot, rootPath, dir)
            } else {
                emptyList()
            }
        }

        private fun collectFileList(includeRoot: Boolean, rootPath: String, dir: File): List<String> {
            // listFiles() returns null on an I/O error or when access is denied, and such a
            // directory adds nothing.
            val files = dir.listFiles() ?: return emptyList()
            val result = mutableListOf<String>()
            for (file in files) {
                if (file.isDirectory) {
                    result.addAll(collectFileList(includeRoot, rootPath, file))
                } else {
                    // With includeRoot each entry is the full path; otherwise rootPath and the
                    // following separator are cut off.
                    if(includeRoot) result.add(file.path)
                    else {
                        // rootPath : /OBD
                        // filepath : /OBD/103/102.info
                        // replace : 103/102.info
                        result.add(file.path.replace(rootPath, "").substring(1))
                    }
                }
            }
            return result
        }

        private const val OBD_ROOT_PATH = "/OBD"
        private const val RESOURCE_PATH = "/OBD/Resource"
        private const val MANIFEST_PATH = "/OBD/Manifest"
        private const val TEMP_PATH = "/OBD/Temp"
        private const val TEMP_DOWNLOAD = "/OBD/Download"
        private const val LOG_PATH = "/Log"
        private const val PUB_ROOT_PATH = "/PUB"
        private const val PUB_RESOURCE_PATH = "/PUB/Resource"
    }
}

/**
 * Opens this file as a [RandomAccessFile] in [mode], runs [block] and closes the file.
 */
inline fun <R> NUIObdFile.use(mode: String = "r", block: (RandomAccessFile) -> R): R =
    RandomAccessFile(this, mode).use {
        // Kotlin's use closes the RandomAccessFile even when block throws, and the exception is
        // passed on to the caller.
        block(it)
    }
