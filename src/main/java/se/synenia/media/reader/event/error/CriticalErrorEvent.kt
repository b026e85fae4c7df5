package se.synenia.media.reader.event.error

/** A failure that the user must hear about: who failed ([mSender]) and why ([mReason]). */
class CriticalErrorEvent(@JvmField val mSender: Class<*>, @JvmField val mReason: Any?)
