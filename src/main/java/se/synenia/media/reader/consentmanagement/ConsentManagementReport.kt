package se.synenia.media.reader.consentmanagement

import se.synenia.domain.consentmanagement.Cmp

/**
 * The user's consents: per purpose and per service of an outside platform (by their names there),
 * and per purpose of the in-house platform; the platform's type and, for outside platforms, their
 * consent string.
 */
class ConsentManagementReport(
    val purposeConsentsStatus: Map<String, Boolean>,
    val serviceConsentsStatus: Map<String, Boolean>,
    val prenlyConsentsStatus: Map<Cmp.Purpose, Boolean>,
    val moduleType: String? = null,
    val tcString: String? = null
)
