package app.story

/** The article's body text (HTML). */
data class EventRecord(val content: String) : StoryElement()

/** A section header inside the story, such as "Related Topics". */
data class ListItemHeader(val text: String) : StoryElement()

/** The closing row naming the magazine issue the story was featured in. */
data class StoryElementFeaturedMagazine(
    val imageUrl: String,
    val magazineName: String,
    val title: String,
) : StoryElement()
