/*
 * Models the user and the login state reported with them. UserWithLoginStatus allows a null user,
 * and its loginStatus just returns isLoggedIn, while Me always holds a non-null user.
 */
package se.synenia.domain.model

class User(
    val objectId: String,
    val customerNumber: String?,
    val email: String,
    val telephone: String,
    val firstname: String,
    val surname: String,
    val marketingCloudSubscriberKey: String?,
)

class UserWithLoginStatus(val user: User?, val isLoggedIn: Boolean) {
    val loginStatus: Boolean get() = isLoggedIn
}

class Favorites(val titleIds: List<Int>)

/** The signed-in user as the server sees it. */
class Me(val isLoggedIn: Boolean, val user: User, val globalEventData: Map<String, String>, val favorites: Favorites)
