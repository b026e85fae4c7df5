package se.synenia.media.reader.utils

/** A value for the view that is to be handled once. */
open class UiOneTimeEvent<T>(val content: T)
