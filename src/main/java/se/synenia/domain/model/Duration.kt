package se.synenia.domain.model

/** How far back historical issues are asked for. */
class Duration(val offset: Int)
