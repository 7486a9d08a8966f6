package app.lock

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

/**
 * A lock between processes on a file: [acquire] holds an exclusive lock on "<filename>.lck" until
 * [release].
 */
class ProcessLock(filename: String) {
    private val lockFile = File("$filename.lck")
    private var channel: FileChannel? = null
    private var fileLock: FileLock? = null

    fun acquire() {
        lockFile.parentFile?.mkdirs()
        val openChannel = FileOutputStream(lockFile).channel
        try {
            fileLock = openChannel.lock()
            channel = openChannel
        } catch (t: Throwable) {
            openChannel.close()
            throw t
        }
    }

    fun release() {
        fileLock?.release()
        fileLock = null
        channel?.close()
        channel = null
    }
}
