/*
 * Each test writes server JSON inline with single quotes. map() turns them into double quotes,
 * binds the text to the transfer class named as the type argument, applies a ResponseMapper and
 * returns an untyped result that the test casts to the expected domain type. Most mappers are
 * named constants of ResponseMapper; the podcast and episode ones are built with a number. Besides
 * the values given, the tests fix the defaults for data that is absent: missing booleans come out
 * false, missing lists empty, missing objects null. They also fix which entries are dropped: null
 * list entries and unknown box types.
 */
package unnamed

import com.fasterxml.jackson.databind.ObjectMapper
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.domain.model.ArticleAudio
import se.synenia.domain.model.FavoriteTransferList
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueCollectionResult
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo
import se.synenia.domain.model.IssueMetaData
import se.synenia.domain.model.Podcast
import se.synenia.domain.model.PodcastEpisode
import se.synenia.domain.model.PodcastEpisodeAudio
import se.synenia.domain.model.PodcastStartPageEpisode
import se.synenia.domain.model.ReplicaPage
import se.synenia.domain.model.Title
import se.synenia.domain.model.TransferredFavorites
import se.synenia.domain.model.archive.ArchiveSearchResult
import se.synenia.domain.model.archive.ReplicaPageBoxType
import se.synenia.domain.model.durationMillis
import se.synenia.domain.model.startpage.ArticlesComponentData
import se.synenia.media.reader.api.rest.response.EmptyResponse
import se.synenia.prenlyapi.api.model.ArchiveSearchResultTO
import se.synenia.prenlyapi.api.model.AvailableTitlesListResponseTO
import se.synenia.prenlyapi.api.model.IssueListTO
import se.synenia.prenlyapi.api.model.IssueMetaDataResponseTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeTO
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO
import se.synenia.prenlyapi.api.model.PodcastTO
import se.synenia.prenlyapi.api.model.TitleTransferListTO
import se.synenia.prenlyapi.api.model.TransferredFavoritesTO
import se.synenia.prenlyapi.api.model.audio.ArticleAudioTO
import se.synenia.prenlyapi.api.model.startpage.StartPageArticleDataTO

/** Server JSON parsed into the transfer objects and mapped by ResponseMapper into domain objects. */
@RunWith(RobolectricTestRunner::class)
class ResponseMapperTest {
    /**
     * A plain ObjectMapper with default settings, so the transfer classes are expected to bind
     * without any configuration from the app.
     */
    private val mapper = ObjectMapper()

    /**
     * The replace swaps every single quote, so test JSON cannot carry an apostrophe inside a
     * value: it would become a double quote and break the JSON.
     */
    private inline fun <reified T : Any> map(kind: ResponseMapper, json: String): Any =
        kind.apply(mapper.readValue(json.replace('\'', '"'), T::class.java))

    /**
     * Part 1 links to spread 10 while part 2 has no first_spread_id. Spread 10 has only a right
     * page, page 1. Spread 11 holds pages 2 and 3.
     */
    private val issueJson = """{'id': 'i1', 'title_id': 7, 'name': 'Morning', 'slug': 'morning', 'publication_date': '2024-03-05',
        'parts': [{'id': 1, 'name': 'A', 'first_spread_id': 10}, {'id': 2, 'name': 'B'}],
        'spreads': [{'id': 10, 'part': 'A', 'right_page': {'page_number': 1, 'image': {'checksum': 'p1'}}},
                    {'id': 11, 'part': 'A', 'left_page': {'page_number': 2}, 'right_page': {'page_number': 3}}],
        'articles': [{'id': 5, 'headline': 'News', 'image_hash': 'h5'}],
        'sections': [{'name': 'Sport', 'article_ids': [5]}],
        'insert_issues': [{'title_id': 8, 'issue_id': 'x1', 'thumbnail': {'checksum': 'c8'}}]}"""

    @Test
    fun issueListsGiveIssuesInfosAndCollections() {
        // A total_count of 0 is what ISSUE_COLLECTION is expected to replace with the issue count
        // below.
        val list = "{'issues': [$issueJson], 'total_count': 0}"
        val issue = (map<IssueListTO>(ResponseMapper.ISSUES, list) as List<*>).single() as Issue
        assertEquals(IssueIdentifier(7, "i1"), issue.identifier)
        assertEquals(LocalDate(2024, 3, 5), issue.publicationDate)
        // Page 3 is the right page of spread 11, so the look-up finds that spread and not spread
        // 10.
        assertEquals(11, issue.getReplicaSpreadByPage(ReplicaPage(3, null))!!.id)
        // Spread 11's first and last page numbers come from its left page (2) and right page (3).
        assertEquals(2 to 3, issue.replicaSpreads[1].let { it.firstPageNumber to it.lastPageNumber })
        assertEquals("p1", issue.replicaSpreads[0].rightPageImageMedia!!.checksum)
        // Part 1's first_spread_id names a spread that exists. Part 2 has none, so only part 2 is
        // expected to report having no valid links.
        assertFalse(issue.getIssuePartById(1)!!.hasNoValidIdLinks())
        assertTrue(issue.getIssuePartById(2)!!.hasNoValidIdLinks())
        assertEquals("h5", issue.getArticleInfo(5)!!.imageData!!.hash)
        assertEquals("Sport", issue.getSectionsByArticleId(5)!!.single().name)
        // An article in no section gives null, not an empty list.
        assertNull(issue.getSectionsByArticleId(6))
        assertEquals(IssueIdentifier(8, "x1"), issue.insertIssues.single().issueIdentifier)

        val info = (map<IssueListTO>(ResponseMapper.ISSUE_INFOS, list) as List<*>).single() as IssueInfo
        assertEquals(IssueIdentifier(7, "i1"), info.identifier)
        // A total of 0 falls back to the number of issues; a positive total is kept.
        assertEquals(1, (map<IssueListTO>(ResponseMapper.ISSUE_COLLECTION, list) as IssueCollectionResult).totalCount)
        assertEquals(40, (map<IssueListTO>(ResponseMapper.ISSUE_COLLECTION, list.replace("'total_count': 0", "'total_count': 40")) as IssueCollectionResult).totalCount)
    }

    @Test
    fun metadataAndTitlesAreMapped() {
        val meta = map<IssueMetaDataResponseTO>(ResponseMapper.ISSUE_META_DATA,
            "{'meta': {'teasers': [{'article_id': 3, 'headline': 'Top'}], 'issue_label': 'No 5', 'article_count': 12, 'issue_description': 'd'}}") as IssueMetaData
        assertEquals(listOf(3 to "Top"), meta.teasers.map { it.articleId to it.headline })
        assertEquals("No 5" to 12, meta.issueLabel to meta.articleCount)

        // The null first entry is expected to be dropped, leaving a single title.
        // is_visible_in_archive, spread_sharing_enabled and issues are absent and must default to
        // false and empty.
        val titles = map<AvailableTitlesListResponseTO>(ResponseMapper.AVAILABLE_TITLES,
            """{'titles': [null, {'id': 7, 'name': 'Daily', 'slug': 'daily', 'sortorder': 2, 'user_searchable': true,
              'thumbnail': {'checksum': 't7', 'url': 'http://m/t7'}, 'sharing': {'article_sharing_enabled': true}}]}""") as List<*>
        val title = titles.single() as Title
        assertEquals(Triple(7, "Daily", "daily"), Triple(title.id, title.name, title.slug))
        assertTrue(title.isUserSearchable && !title.isVisibleInArchive && title.issues.isEmpty())
        assertEquals("http://m/t7", title.thumbnail.url)
        assertTrue(title.sharing.articleSharingEnabled && !title.sharing.spreadSharingEnabled)
    }

    @Test
    fun podcastsEpisodesAndAudioAreMapped() {
        val podcastJson = "{'slug': 'p', 'title': 'Pod', 'author': 'Ann', 'show_premium_label': true, 'cover_image_url': 'c'}"
        val podcast = map<PodcastTO>(ResponseMapper(3), podcastJson) as Podcast
        assertEquals(listOf("p", "Pod", "Ann", "c"), listOf(podcast.slug, podcast.title, podcast.author, podcast.coverImageUrl))
        assertTrue(podcast.showPremiumLabel)
        // PODCAST_LIST takes a list of transfer objects rather than JSON, so the test binds the
        // one podcast itself and wraps it in a list.
        val podcasts = ResponseMapper.PODCAST_LIST.apply(listOf(mapper.readValue(podcastJson.replace('\'', '"'), PodcastTO::class.java))) as List<*>
        assertEquals("p", (podcasts.single() as Podcast).slug)

        val episodeJson = "{'slug': 'e1', 'guid': 'g1', 'title': 'Ep', 'publish_date': '2024-01-02', 'audio_url': 'u', 'audio': {'duration': 90, 'file_size': 1000}}"
        val episode = map<PodcastEpisodeTO>(ResponseMapper(4), episodeJson) as PodcastEpisode
        assertEquals(listOf("e1", "g1", "Ep", "u"), listOf(episode.slug, episode.guid, episode.title, episode.audioUrl))
        assertEquals(LocalDate(2024, 1, 2), episode.publishDate)
        assertEquals(90, episode.audio.duration)
        val episodes = ResponseMapper.PODCAST_EPISODE_LIST.apply(listOf(mapper.readValue(episodeJson.replace('\'', '"'), PodcastEpisodeTO::class.java))) as List<*>
        assertEquals("e1", (episodes.single() as PodcastEpisode).slug)

        assertEquals("a.mp3", (map<PodcastEpisodeAudioTO>(ResponseMapper.PODCAST_EPISODE_AUDIO, "{'audio_url': 'a.mp3'}") as PodcastEpisodeAudio).audioUrl)

        // The episode is premium but has no show_premium_label. The assertion below expects
        // isPremium true and the label false, so the two are mapped independently.
        val startPage = map<PodcastStartPageEpisodeResultTO>(ResponseMapper.START_PAGE_EPISODES,
            """{'episodes': [{'slug': 's', 'guid': 'g', 'title': 'T', 'channel_slug': 'ch', 'channel_title': 'Channel', 'publish_date': '2024-02-03',
               'episode_number': 4, 'premium': true, 'audio': {'duration': 60, 'file_size': 5}, 'audio_url': 'au'}]}""") as List<*>
        val startPageEpisode = startPage.single() as PodcastStartPageEpisode
        assertEquals(listOf("s", "ch", "Channel", "au"), listOf(startPageEpisode.slug, startPageEpisode.channelSlug, startPageEpisode.channelTitle, startPageEpisode.audioUrl))
        assertEquals(4, startPageEpisode.episodeNumber)
        assertTrue(startPageEpisode.isPremium && !startPageEpisode.showPremiumLabel)
        // fileSize is a Long while duration is an Int, hence 5L against 60.
        assertEquals(60 to 5L, startPageEpisode.audio.duration to startPageEpisode.audio.fileSize)
    }

    @Test
    fun startPageArticlesAndArticleAudioAreMapped() {
        // Article 10 has neither thumbnail nor audio and is expected to map with both as null.
        // Article 9 has both.
        val data = map<StartPageArticleDataTO>(ResponseMapper.START_PAGE_ARTICLES,
            """{'title_id': 7, 'issue_id': 'i1', 'issue_name': 'Morning', 'publication_date': '2024-03-05', 'articles': [
               {'id': 9, 'title_id': 7, 'issue_id': 'i1', 'headline': 'H', 'page_no': 3, 'thumbnail': {'checksum': 'c'}, 'audio': {'duration': 30, 'file_size': 7}},
               {'id': 10, 'headline': 'No media'}]}""") as ArticlesComponentData
        assertEquals(LocalDate(2024, 3, 5), data.publicationDate)
        // Destructuring takes the first two articles only. It does not check that there are no
        // more.
        val (withMedia, without) = data.articles
        assertEquals(9L to 3, withMedia.id to withMedia.pageNo)
        // The JSON gives only a checksum. The image/jpeg type is supplied by the mapping itself.
        assertEquals("image/jpeg", withMedia.thumbnail!!.mimeType)
        assertEquals(30 to 7L, withMedia.audio!!.duration to withMedia.audio!!.fileSize)
        assertNull(without.thumbnail)
        assertNull(without.audio)

        val audio = map<ArticleAudioTO>(ResponseMapper.ARTICLE_AUDIO, "{'hash': 'h', 'file_size': 10, 'duration': 12, 'url': 'u'}") as ArticleAudio
        assertEquals("h" to "u", audio.hash to audio.url)
        // The audio's duration is in seconds: 12 s times 1000 gives 12000 ms.
        assertEquals(12000L, audio.durationMillis())
    }

    @Test
    fun archiveSearchKeepsWordBoxesAndDropsNullEntries() {
        // The null result is expected to be dropped. 'WORD' and 'word' must both map to a search
        // word, with '' when no word is given. 'image' must map to Unknown, and the absent article
        // to null.
        val result = map<ArchiveSearchResultTO>(ResponseMapper.ARCHIVE_SEARCH,
            """{'total_count': 5, 'search_results': [null, {'headline': 'Hit', 'issue': {'id': 'i1'}, 'section': {'id': 2, 'name': 'Sport'},
               'replica': {'spread_id': 3, 'page_no': 4}, 'hit_boxes': [
               {'type': 'WORD', 'word': 'goal', 'left': 0.1, 'top': 0.2, 'width': 0.3, 'height': 0.4}, {'type': 'word'}, {'type': 'image'}]}]}""") as ArchiveSearchResult
        assertEquals(5, result.totalCount)
        val entry = result.searchResults.single()
        assertEquals("Hit" to "Sport", entry.headline to entry.section!!.name)
        assertEquals(3 to 4, entry.replica!!.spreadId to entry.replica!!.pageNo)
        assertNull(entry.article)
        assertEquals(listOf(ReplicaPageBoxType.SearchWord("goal"), ReplicaPageBoxType.SearchWord(""), ReplicaPageBoxType.Unknown), entry.hitBoxes.map { it.type })
        // A delta of 0.0 demands the exact value, which holds because 0.4 is parsed and passed on
        // without arithmetic.
        assertEquals(0.4, entry.hitBoxes[0].height, 0.0)
        // Every box is expected visible, including the Unknown one.
        assertTrue(entry.hitBoxes.all { it.isVisible })
    }

    @Test
    fun favouritesAndEmptyResponsesAreMapped() {
        val transferList = map<TitleTransferListTO>(ResponseMapper.FAVORITE_TRANSFER_LIST,
            "{'previous_title_ids': [1, 2, 3], 'current_title_ids': [2]}") as FavoriteTransferList
        assertEquals(listOf(1, 2, 3) to listOf(2), transferList.previousTitleIds to transferList.currentTitleIds)
        assertEquals(listOf(4, 5), (map<TransferredFavoritesTO>(ResponseMapper.TRANSFERRED_FAVORITES, "{'title_ids': [4, 5]}") as TransferredFavorites).titleIds)
        // EMPTY_RESPONSE must return the EmptyResponse object itself for any Unit input, hence
        // assertSame rather than assertEquals.
        assertSame(EmptyResponse, ResponseMapper.EMPTY_RESPONSE.apply(Unit))
    }
}
