package se.synenia.media.reader.consentmanagement

import se.synenia.domain.consentmanagement.Cmp

/**
 * The user's consents: per purpose and per service of an outside platform (by their names there),
 * and per purpose of the in-house platform.
 */
class ConsentManagementReport(
    val purposeConsentsStatus: Map<String, Boolean>,
    val serviceConsentsStatus: Map<String, Boolean>,
    val prenlyConsentsStatus: Map<Cmp.Purpose, Boolean>
)
