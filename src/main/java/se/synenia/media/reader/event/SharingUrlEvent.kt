package se.synenia.media.reader.event

/** Asks the current activity to share a URL through the system chooser. */
class SharingUrlEvent(val url: String)
