/*
 * Predicate that keeps only users whose login status says they are logged in.
 */
package se.synenia.media.reader.web

import se.synenia.domain.model.UserWithLoginStatus

internal val userLoggedInFilter: (UserWithLoginStatus) -> Boolean =
    { userWithLoginStatus -> userWithLoginStatus.isLoggedIn }
