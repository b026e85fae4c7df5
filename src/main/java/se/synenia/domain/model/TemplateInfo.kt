package se.synenia.domain.model

/** A template of a title that articles are rendered with, fetched from url. */
class TemplateInfo(val titleId: Int, val name: String, val url: String?, val checksum: String?)
