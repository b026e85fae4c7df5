package se.synenia.media.reader.activity

/**
 * The start page depends on the configured home tab and on the user's favourite titles; this
 * checksum changes when either does.
 */
fun calculateStartPageWithTitlesChecksum(homeTabChecksum: String?, favoriteTitleIds: List<Int>): String =
    "${homeTabChecksum.orEmpty()}:${favoriteTitleIds.joinToString(",")}"
