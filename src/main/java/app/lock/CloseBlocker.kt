package app.lock

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * A thread-safe utility class to manage blocking objects from being closed.
 */
class CloseBlocker(
    private val closeAction: () -> Unit
) {
    /**
     * Counts successful block calls not yet matched by unblock; it must never go below zero.
     */
    private val blockCount = AtomicInteger(0)
    private val closed = AtomicBoolean(false)

    private val isClosed: Boolean
        get() = closed.get()

    /**
     * Attempt to block the object from closing.
     *
     * Calling this method increments a counter and returns true on success. If the
     * object is already closed, it will not increment the count and will return false.
     *
     * When blocking was successful, callers are responsible for calling
     * [unblock] exactly once to decrement the blocking count.
     */
    fun block(): Boolean = synchronized(this) {
        // The closed check and the increment share the monitor used by unblock, so they act as one
        // step.
        if (!isClosed) {
            blockCount.incrementAndGet()
            true
        } else {
            false
        }
    }

    /**
     * Unblock the object to close.
     *
     * Calling this method decrements the blocking count.
     *
     * @throws IllegalStateException if called without a prior successful block call.
     */
    fun unblock() = synchronized(this) {
        // The count is lowered before the check, so a negative value means more unblock calls than
        // successful blocks.
        val newBlockCount = blockCount.decrementAndGet()
        if (newBlockCount < 0) {
            throw IllegalStateException("Unbalanced call to unblock() detected.")
        }
    }
}
