package se.synenia.media.reader.event

/** Posted when the screen orientation changed. */
class OrientationChangedEvent
