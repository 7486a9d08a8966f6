/*
 * Sealed root of the elements an article is mapped into.
 */
package app.story

sealed class StoryElement
