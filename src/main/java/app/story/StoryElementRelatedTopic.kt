/*
 * One keyword row; isLastItem is true only for the final keyword.
 */
package app.story

data class StoryElementRelatedTopic(
    val topic: String,
    val isLastItem: Boolean,
) : StoryElement()
