/*
 * Replaces the story list with a one-element list holding storyModel.
 */
package com.talvarex.evrorex.newstoryreader

import androidx.compose.runtime.MutableState

fun setStoryData(storyData: MutableState<List<StoryModel>>, storyModel: StoryModel) {
    storyData.value = listOf(storyModel)
}
