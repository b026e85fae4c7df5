package se.synenia.media.reader.model

/** How far the download of an issue has come, in percent. */
class IssueProgressRecord(val progress: Int)
