package app.lock

import java.util.concurrent.locks.ReentrantLock

/**
 * Process and thread-level locking for a specific file.
 *
 * @param filename the name of the file that locking is keyed on.
 * @param useProcessLock whether a process lock is taken in addition to the thread lock.
 */
class FileLockManager(
    filename: String,
    useProcessLock: Boolean
) {
    /**
     * Thread locks come from a shared map keyed by filename, so every manager for the same file in
     * this process uses the same ReentrantLock.
     */
    private val lock: ReentrantLock = createThreadLock(filename)
    private val processLock: ProcessLock? = if (useProcessLock) {
        createProcessLock(filename)
    } else {
        null
    }

    fun <T> runLocked(onLocked: () -> T, onLockError: (t: Throwable) -> Nothing): T {
        lock.lock()
        // Set only after acquire returns, so the catch can tell an acquire failure from a failure
        // in onLocked.
        var processLockAcquired = false
        try {
            // With no process lock this does nothing and the flag still becomes true, so every
            // error is rethrown.
            processLock?.acquire()
            processLockAcquired = true
            try {
                return onLocked()
            } finally {
                // The process lock is released before the thread lock, which is unlocked in the
                // outer finally.
                processLock?.release()
            }
        } catch (t: Throwable) {
            // Only a failure to acquire the process lock goes to onLockError; errors from onLocked are rethrown.
            if (processLockAcquired) throw t
            onLockError(t)
        } finally {
            lock.unlock()
        }
    }

    companion object {

        private val locks = mutableMapOf<String, ReentrantLock>()

        private fun createProcessLock(filename: String): ProcessLock {
            return ProcessLock(filename)
        }

        private fun createThreadLock(filename: String): ReentrantLock {
            return synchronized(this) {
                // Guarded by the companion monitor so concurrent callers for one filename get the
                // same lock.
                locks.getOrPut(filename) { ReentrantLock() }
            }
        }
    }
}
