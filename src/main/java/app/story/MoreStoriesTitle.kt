/*
 * Header row for a magazine's more-stories section, with its identifiers.
 */
package app.story

data class MoreStoriesTitle(
    val title: String,
    val category: String,
    val magName: String,
    val magId: String,
) : StoryListItem()
