/*
 * Names the two visibility states, Hide and Show, for scroll-linked content.
 */
package se.synenia.media.reader.ui.view

enum class ConnectedScrollVisibility {
    Hide,
    Show
}
