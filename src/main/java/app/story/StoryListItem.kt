/*
 * Sealed root of rows in the more-stories and related-stories list.
 */
package app.story

sealed class StoryListItem
