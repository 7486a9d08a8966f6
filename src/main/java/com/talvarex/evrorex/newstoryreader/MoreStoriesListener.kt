package com.talvarex.evrorex.newstoryreader

/** Told which story of a "more stories" or related-stories list was tapped. */
interface MoreStoriesListener {
    fun onStoryClick(index: Int)
}
