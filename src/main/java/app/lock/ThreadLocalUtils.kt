package app.lock

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement as threadLocalContextElement

/**
 * Creates a coroutine context element that sets this thread local to [value]
 * while a coroutine with that element runs.
 */
fun <T> ThreadLocal<T>.asContextElement(value: T): CoroutineContext.Element =
    threadLocalContextElement(value)

/**
 * The ID of the current thread.
 */
internal fun currentThreadId(): Long = Thread.currentThread().id
