/*
 * First element of an article: headline details and the shop flag.
 */
package app.story

data class StoryElementTopView(
    val title: String,
    val editionName: String,
    val shortDesc: String,
    val author: String,
    val img: String,
    val shopEnabled: Boolean,
) : StoryElement()
