/*
 * Forwards each scroll-progress flag to the given callback, then prints it to standard output.
 */
package com.talvarex.evrorex.newstoryreader

internal class ScrollingLogger(private val isScrolling:(Boolean)->Unit) {
    suspend operator fun invoke(isScrollInProgress: Boolean) {
        isScrolling(isScrollInProgress)
        println("Is scrolling: $isScrollInProgress")
    }
}
