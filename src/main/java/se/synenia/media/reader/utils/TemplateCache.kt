package se.synenia.media.reader.utils

/** The issue templates kept on the device; a template that cannot be read is reported as a CriticalErrorEvent from this class. */
class TemplateCache
