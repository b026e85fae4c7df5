package se.synenia.media.reader.event

import se.synenia.domain.model.User

/** Posted when fresh details of the signed-in user arrived. */
class UserInfoUpdatedEvent(val user: User)
