/*
 * Models titles, title groups and favourite transfers. Title is read-only except for its issues, a
 * MutableList that can be changed in place. TitleGroup instead has var properties that all have
 * defaults, so it can be built empty and filled from JSON, with unknown fields skipped.
 */
package se.synenia.domain.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

class Title(
    val issues: MutableList<Issue>,
    val id: Int,
    val name: String,
    val locale: String?,
    val defaultTemplateId: String?,
    val type: String?,
    val slug: String,
    val description: String?,
    val sortorder: Int,
    val isUserSearchable: Boolean,
    val isPreselectedInArchive: Boolean,
    val isPreselectedInAutomaticDownloads: Boolean,
    val isVisibleInArchive: Boolean,
    val isUserPreferredOption: Boolean,
    val isVisibleInAutomaticDownloads: Boolean,
    val isEnabledInTitlePages: Boolean,
    val thumbnail: Media,
    val sharing: TitleSharing,
)

class TitleSharing(val articleSharingEnabled: Boolean, val spreadSharingEnabled: Boolean)

/** A named group of titles, read from JSON. */
@JsonIgnoreProperties(ignoreUnknown = true)
class TitleGroup(var id: Int = 0, var name: String? = null, var titleIds: List<Int> = emptyList(), var titles: List<Title> = emptyList())

/** The favourite titles of an earlier login and of the current one. */
class FavoriteTransferList(val previousTitleIds: List<Int>, val currentTitleIds: List<Int>)

/**
 * Holds the title ids that a favourite transfer moved.
 */
class TransferredFavorites(val titleIds: List<Int>)
