/*
 * Turns network transfer objects into domain models for reactive pipelines, and also computes a
 * uniform scale factor for fitting a source size into a destination size. One shared int kind
 * selects the branch in every method. apply is the entry point: some kinds do their mapping
 * inline, while others hand off to mapList, mapIssueList or emptyResponse, which switch on the
 * same kind again. Each instance holds no state beyond that kind, so one constant can serve many
 * streams at once.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

import androidx.compose.ui.layout.ScaleFactorKt;
import io.reactivex.rxjava3.functions.Function;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import se.synenia.domain.model.ArticleAudio;
import se.synenia.domain.model.ArticleAudioInfo;
import se.synenia.domain.model.Audio;
import se.synenia.domain.model.FavoriteTransferList;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueCollectionResult;
import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.IssueMetaData;
import se.synenia.domain.model.Media;
import se.synenia.domain.model.PodcastEpisodeAudio;
import se.synenia.domain.model.PodcastStartPageEpisode;
import se.synenia.domain.model.Teaser;
import se.synenia.domain.model.Title;
import se.synenia.domain.model.TitleSharing;
import se.synenia.domain.model.TransferredFavorites;
import se.synenia.domain.model.archive.ArchiveSearchEntry;
import se.synenia.domain.model.archive.ArchiveSearchResult;
import se.synenia.domain.model.archive.ReplicaPageBox;
import se.synenia.domain.model.archive.ReplicaPageBoxType;
import se.synenia.domain.model.archive.SearchArticle;
import se.synenia.domain.model.archive.SearchIssue;
import se.synenia.domain.model.archive.SearchReplica;
import se.synenia.domain.model.archive.SearchSection;
import se.synenia.domain.model.archive.SearchTitle;
import se.synenia.domain.model.startpage.ArticlesComponentData;
import se.synenia.domain.model.startpage.StartPageArticle;
import se.synenia.media.reader.api.rest.response.EmptyResponse;
import se.synenia.prenlyapi.api.model.ArchiveSearchEntryTO;
import se.synenia.prenlyapi.api.model.ArchiveSearchResultTO;
import se.synenia.prenlyapi.api.model.ArticleAudioInfoTO;
import se.synenia.prenlyapi.api.model.AudioTO;
import se.synenia.prenlyapi.api.model.AvailableTitlesListResponseTO;
import se.synenia.prenlyapi.api.model.AvailableTitlesTO;
import se.synenia.prenlyapi.api.model.HitBoxTO;
import se.synenia.prenlyapi.api.model.IssueListTO;
import se.synenia.prenlyapi.api.model.IssueMetaDataResponseTO;
import se.synenia.prenlyapi.api.model.IssueMetaDataTO;
import se.synenia.prenlyapi.api.model.IssueTO;
import se.synenia.prenlyapi.api.model.MediaTO;
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO;
import se.synenia.prenlyapi.api.model.PodcastEpisodeTO;
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO;
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeTO;
import se.synenia.prenlyapi.api.model.PodcastTO;
import se.synenia.prenlyapi.api.model.SearchArticleTO;
import se.synenia.prenlyapi.api.model.SearchIssueTO;
import se.synenia.prenlyapi.api.model.SearchReplicaTO;
import se.synenia.prenlyapi.api.model.SearchSectionTO;
import se.synenia.prenlyapi.api.model.SearchTitleTO;
import se.synenia.prenlyapi.api.model.TeaserTO;
import se.synenia.prenlyapi.api.model.TitleTransferListTO;
import se.synenia.prenlyapi.api.model.TransferredFavoritesTO;
import se.synenia.prenlyapi.api.model.audio.ArticleAudioTO;
import se.synenia.prenlyapi.api.model.startpage.StartPageArticleDataTO;
import se.synenia.prenlyapi.api.model.startpage.StartPageArticleTO;

/**
 * The int kind picks the behaviour of every method, so one instance serves as a scale rule
 * (computeScale) and as a response mapper (apply). The meaning of each kind differs between the
 * two; only kinds 0, 3 and 4 have their own branch in computeScale, and every kind has a branch in
 * apply.
 */
public final class ResponseMapper implements Function<Object, Object> {
    /**
     * Kind 0 means a covering scale in computeScale but an empty-response mapping in apply; each
     * method reads the kind in its own way.
     */
    public static final ResponseMapper CROP = new ResponseMapper(0);
    public static final ResponseMapper EMPTY_RESPONSE = new ResponseMapper(1);
    public static final ResponseMapper ARTICLE_AUDIO = new ResponseMapper(2);
    /**
     * Kind 3 also gives the width-matching rule in computeScale, and kind 4 below gives the
     * fit-inside rule.
     */
    public static final ResponseMapper PODCAST = new ResponseMapper(3);
    public static final ResponseMapper PODCAST_EPISODE = new ResponseMapper(4);
    public static final ResponseMapper PODCAST_EPISODE_AUDIO = new ResponseMapper(5);
    public static final ResponseMapper PODCAST_EPISODE_LIST = new ResponseMapper(6);
    public static final ResponseMapper PODCAST_LIST = new ResponseMapper(7);
    public static final ResponseMapper START_PAGE_ARTICLES = new ResponseMapper(8);
    public static final ResponseMapper START_PAGE_EPISODES = new ResponseMapper(9);
    public static final ResponseMapper FAVORITE_ADDED = new ResponseMapper(10);
    public static final ResponseMapper FAVORITE_REMOVED = new ResponseMapper(11);
    public static final ResponseMapper ISSUES = new ResponseMapper(12);
    public static final ResponseMapper ISSUE_INFOS = new ResponseMapper(13);
    public static final ResponseMapper ISSUE_COLLECTION = new ResponseMapper(14);
    public static final ResponseMapper ISSUE_META_DATA = new ResponseMapper(15);
    public static final ResponseMapper HISTORICAL_ISSUES = new ResponseMapper(16);
    public static final ResponseMapper REQUESTED_ISSUES = new ResponseMapper(17);
    public static final ResponseMapper FAVORITE_TRANSFER_LIST = new ResponseMapper(18);
    public static final ResponseMapper AVAILABLE_TITLES = new ResponseMapper(19);
    public static final ResponseMapper ARCHIVE_SEARCH = new ResponseMapper(20);
    public static final ResponseMapper TRANSFERRED_FAVORITES = new ResponseMapper(21);

    /**
     * Set once by the constructor. A kind that matches no case takes each method's default branch,
     * so apply treats an unknown kind as kind 21 and casts its input to TransferredFavoritesTO.
     */
    public final int kind;

    public ResponseMapper(int kind) {
        this.kind = kind;
    }

    /**
     * Both sizes are packed longs read through PackedSize, and the result is one factor used for
     * both axes, so the aspect ratio is kept. With a width ratio dst/src of 0.5 and a height ratio
     * of 1.0, kind 0 gives 1.0, kind 3 gives 0.5, kind 4 gives 0.5, and the default also gives 0.5
     * because the source is wider than the destination.
     */
    public final long computeScale(long srcSize, long dstSize) {
        float min;
        switch (this.kind) {
            case 0:
                // Taking the larger ratio makes the scaled source cover the destination on both
                // axes, so one axis may overflow.
                min = Math.max(PackedSize.width(dstSize) / PackedSize.width(srcSize), PackedSize.height(dstSize) / PackedSize.height(srcSize));
                break;
            case 3:
                // Only the widths count, so the scaled height may end up larger or smaller than
                // the destination height.
                min = PackedSize.width(dstSize) / PackedSize.width(srcSize);
                break;
            case 4:
                // Taking the smaller ratio keeps the whole source inside the destination, so one
                // axis may leave a gap.
                min = Math.min(PackedSize.width(dstSize) / PackedSize.width(srcSize), PackedSize.height(dstSize) / PackedSize.height(srcSize));
                break;
            default:
                // Only shrinks: a source that already fits keeps its size
                if (PackedSize.width(srcSize) <= PackedSize.width(dstSize) && PackedSize.height(srcSize) <= PackedSize.height(dstSize)) {
                    min = 1.0f;
                } else {
                    // Otherwise it uses the same fit-inside ratio as kind 4. For example, a source
                    // of twice the destination width and equal height gives 0.5.
                    min = Math.min(PackedSize.width(dstSize) / PackedSize.width(srcSize), PackedSize.height(dstSize) / PackedSize.height(srcSize));
                }
                break;
        }
        // The same factor is packed for x and y into the long that is returned.
        return ScaleFactorKt.ScaleFactor(min, min);
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                // Kinds 0, 1, 10 and 11 only confirm that a Unit arrived and then yield the shared
                // EmptyResponse instance.
                return emptyResponse((Unit) obj);
            case 1:
                return emptyResponse((Unit) obj);
            case 2:
                ArticleAudioTO articleAudioTO = (ArticleAudioTO) obj;
                Intrinsics.checkNotNullParameter(articleAudioTO, "it");
                return new ArticleAudio(articleAudioTO.getHash(), articleAudioTO.getFileSize(), articleAudioTO.getDuration(), articleAudioTO.getUrl());
            case 3:
                PodcastTO podcastTO = (PodcastTO) obj;
                Intrinsics.checkNotNullParameter(podcastTO, "podcast");
                return ApiModelMappers.toPodcast(podcastTO);
            case 4:
                PodcastEpisodeTO podcastEpisodeTO = (PodcastEpisodeTO) obj;
                Intrinsics.checkNotNullParameter(podcastEpisodeTO, "episode");
                return ListHelper.toPodcastEpisode(podcastEpisodeTO);
            case 5:
                PodcastEpisodeAudioTO podcastEpisodeAudioTO = (PodcastEpisodeAudioTO) obj;
                Intrinsics.checkNotNullParameter(podcastEpisodeAudioTO, "episode");
                return new PodcastEpisodeAudio(podcastEpisodeAudioTO.getAudioUrl());
            case 6:
                // Kinds 6 and 7 both go to mapList, which branches on the kind again to pick
                // episode or podcast conversion.
                return mapList((List) obj);
            case 7:
                return mapList((List) obj);
            case 8:
                StartPageArticleDataTO startPageArticleDataTO = (StartPageArticleDataTO) obj;
                Intrinsics.checkNotNullParameter(startPageArticleDataTO, "it");
                int titleId = startPageArticleDataTO.getTitleId();
                String issueId = startPageArticleDataTO.getIssueId();
                String issueName = startPageArticleDataTO.getIssueName();
                LocalDate publicationDate = startPageArticleDataTO.getPublicationDate();
                Iterable<StartPageArticleTO> articles = startPageArticleDataTO.getArticles();
                // collectionSizeOrDefault presizes the list to the source size when it is a
                // Collection; otherwise it falls back to a capacity of 10.
                ArrayList<StartPageArticle> startPageArticles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(articles, 10));
                for (StartPageArticleTO articleTO : articles) {
                    Intrinsics.checkNotNullParameter(articleTO, "<this>");
                    long articleId = articleTO.getId();
                    int articleTitleId = articleTO.getTitleId();
                    String articleIssueId = articleTO.getIssueId();
                    String headline = articleTO.getHeadline();
                    String excerpt = articleTO.getExcerpt();
                    Integer pageNo = articleTO.getPageNo();
                    String sectionName = articleTO.getSectionName();
                    MediaTO thumbnail = articleTO.getThumbnail();
                    // A missing thumbnail stays null. When one is present, the media is built with
                    // a fixed image/jpeg type and a zero in the last, long argument.
                    Media thumbnailMedia = thumbnail != null ? new Media(thumbnail.getChecksum(), thumbnail.getThumbnailUrl(), thumbnail.getThumbnailUrlFingerprint(), thumbnail.getUrl(), thumbnail.getUrlFingerprint(), "image/jpeg", 0L) : null;
                    ArticleAudioInfoTO audioInfoTO = articleTO.getAudio();
                    ArticleAudioInfo audioInfo = null;
                    // Only the duration and the file size are carried over, set directly on the
                    // fields of a fresh ArticleAudioInfo; a missing audio block leaves null.
                    if (audioInfoTO != null) {
                        audioInfo = new ArticleAudioInfo();
                        audioInfo.duration = audioInfoTO.getDuration();
                        audioInfo.fileSize = audioInfoTO.getFileSize();
                    }
                    startPageArticles.add(new StartPageArticle(articleId, articleTitleId, articleIssueId, headline, excerpt, pageNo, sectionName, thumbnailMedia, audioInfo));
                }
                // The title, issue and date of the response are passed on unchanged, next to the
                // articles converted in their original order.
                return new ArticlesComponentData(titleId, issueId, issueName, publicationDate, startPageArticles);
            case 9:
                PodcastStartPageEpisodeResultTO podcastStartPageEpisodeResultTO = (PodcastStartPageEpisodeResultTO) obj;
                Intrinsics.checkNotNullParameter(podcastStartPageEpisodeResultTO, "episodesResponse");
                Iterable<PodcastStartPageEpisodeTO> episodes = podcastStartPageEpisodeResultTO.getEpisodes();
                ArrayList startPageEpisodes = new ArrayList(CollectionsKt.collectionSizeOrDefault(episodes, 10));
                for (PodcastStartPageEpisodeTO episodeTO : episodes) {
                    Intrinsics.checkNotNullParameter(episodeTO, "<this>");
                    String slug = episodeTO.getSlug();
                    String guid = episodeTO.getGuid();
                    String channelSlug = episodeTO.getChannelSlug();
                    String channelTitle = episodeTO.getChannelTitle();
                    String coverImageUrl = episodeTO.getCoverImageUrl();
                    String episodeTitle = episodeTO.getTitle();
                    String episodeDescription = episodeTO.getDescription();
                    String category = episodeTO.getCategory();
                    LocalDate publishDate = episodeTO.getPublishDate();
                    Integer episodeNumber = episodeTO.getEpisodeNumber();
                    boolean isPremium = episodeTO.isPremium();
                    boolean showPremiumLabel = episodeTO.getShowPremiumLabel();
                    AudioTO audioTO = episodeTO.getAudio();
                    // Unlike the optional thumbnail and audio of kind 8, each episode must have
                    // audio. A null audio fails this check and aborts the whole mapping.
                    Intrinsics.checkNotNullParameter(audioTO, "<this>");
                    Audio audio = new Audio(audioTO.getDuration(), audioTO.getFileSize());
                    String audioUrl = episodeTO.getAudioUrl();
                    startPageEpisodes.add(new PodcastStartPageEpisode(slug, guid, channelSlug, channelTitle, coverImageUrl, episodeTitle, episodeDescription, category, publishDate, episodeNumber, isPremium, showPremiumLabel, audio, audioUrl));
                }
                // The result is a plain list of PodcastStartPageEpisode with no wrapper object
                // around it.
                return startPageEpisodes;
            case 10:
                return emptyResponse((Unit) obj);
            case 11:
                return emptyResponse((Unit) obj);
            case 12:
                // Kinds 12, 13, 16 and 17 go to mapIssueList. There, kind 13 yields IssueInfo
                // items and the others yield the Issue list.
                return mapIssueList((IssueListTO) obj);
            case 13:
                return mapIssueList((IssueListTO) obj);
            case 14:
                IssueListTO issueListTO = (IssueListTO) obj;
                Intrinsics.checkNotNullParameter(issueListTO, "response");
                Iterable<IssueTO> issues = issueListTO.getIssues();
                Intrinsics.checkNotNullExpressionValue(issues, "getIssues(...)");
                ArrayList<IssueInfo> issueInfos = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(issues, 10));
                for (IssueTO issueTO : issues) {
                    issueInfos.add(IssueMappers.toIssueInfo(issueTO));
                }
                issueInfos.isEmpty();
                int totalCount = issueListTO.getTotalCount();
                // A positive server total is kept even when it exceeds the page size, while zero
                // or a negative value falls back to the number mapped. For example, a total of 40
                // with 20 issues gives 40, and a total of 0 with 3 issues gives 3.
                return new IssueCollectionResult(issueInfos, totalCount > 0 ? totalCount : issueInfos.size());
            case 15:
                IssueMetaDataResponseTO issueMetaDataResponseTO = (IssueMetaDataResponseTO) obj;
                Intrinsics.checkNotNullParameter(issueMetaDataResponseTO, "response");
                // The response must carry a meta block and a teaser list; a null in either fails
                // the expression check and throws.
                IssueMetaDataTO meta = issueMetaDataResponseTO.getMeta();
                Intrinsics.checkNotNullExpressionValue(meta, "getMeta(...)");
                Iterable<TeaserTO> teasers = meta.getTeasers();
                Intrinsics.checkNotNullExpressionValue(teasers, "getTeasers(...)");
                ArrayList<Teaser> teaserList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(teasers, 10));
                for (TeaserTO teaserTO : teasers) {
                    // Each teaser keeps only its article id and headline, in server order.
                    teaserList.add(new Teaser(teaserTO.getArticleId(), teaserTO.getHeadline()));
                }
                return new IssueMetaData(teaserList, meta.getIssueLabel(), meta.getArticleCount(), meta.getIssueDescription());
            case 16:
                return mapIssueList((IssueListTO) obj);
            case 17:
                return mapIssueList((IssueListTO) obj);
            case 18:
                TitleTransferListTO titleTransferListTO = (TitleTransferListTO) obj;
                Intrinsics.checkNotNullParameter(titleTransferListTO, "response");
                // The previous and current title id lists are handed to the domain object as
                // returned.
                return new FavoriteTransferList(titleTransferListTO.getPreviousTitleIds(), titleTransferListTO.getCurrentTitleIds());
            case 19:
                AvailableTitlesListResponseTO availableTitlesListResponseTO = (AvailableTitlesListResponseTO) obj;
                Intrinsics.checkNotNullParameter(availableTitlesListResponseTO, "response");
                Iterable<AvailableTitlesTO> titles = availableTitlesListResponseTO.getTitles();
                Intrinsics.checkNotNullExpressionValue(titles, "getTitles(...)");
                // No presizing here, since null entries are dropped and the final size may be
                // smaller than the input.
                ArrayList titleList = new ArrayList();
                for (AvailableTitlesTO availableTitlesTO : titles) {
                    Title title = null;
                    // A null entry leaves title null and is skipped below, so the output keeps the
                    // server order minus the nulls.
                    if (availableTitlesTO != null) {
                        // Every Title starts with an empty, mutable issue list; no issues come
                        // from this response.
                        ArrayList<Issue> issueList = new ArrayList<>();
                        int id = availableTitlesTO.getId();
                        String name = availableTitlesTO.getName();
                        String locale = availableTitlesTO.getLocale();
                        String defaultTemplateId = availableTitlesTO.getDefaultTemplateId();
                        String type = availableTitlesTO.getType();
                        String slug = availableTitlesTO.getSlug();
                        String description = availableTitlesTO.getDescription();
                        int sortorder = availableTitlesTO.getSortorder();
                        boolean isUserSearchable = availableTitlesTO.isUserSearchable();
                        boolean isPreselectedInArchive = availableTitlesTO.isPreselectedInArchive();
                        boolean isPreselectedInAutomaticDownloads = availableTitlesTO.isPreselectedInAutomaticDownloads();
                        boolean isVisibleInArchive = availableTitlesTO.isVisibleInArchive();
                        boolean isUserPreferredOption = availableTitlesTO.isUserPreferredOption();
                        boolean isVisibleInAutomaticDownloads = availableTitlesTO.isVisibleInAutomaticDownloads();
                        boolean isEnabledInTitlePages = availableTitlesTO.isEnabledInTitlePages();
                        // The thumbnail and sharing objects are dereferenced without a null check,
                        // so an entry that lacks either throws NullPointerException and aborts the
                        // mapping. The media type passed is null.
                        Media media = new Media(availableTitlesTO.getThumbnail().getChecksum(), availableTitlesTO.getThumbnail().getThumbnailUrl(), availableTitlesTO.getThumbnail().getThumbnailUrlFingerprint(), availableTitlesTO.getThumbnail().getUrl(), availableTitlesTO.getThumbnail().getUrlFingerprint(), null, 0L);
                        boolean articleSharingEnabled = availableTitlesTO.getSharing().getArticleSharingEnabled();
                        boolean spreadSharingEnabled = availableTitlesTO.getSharing().getSpreadSharingEnabled();
                        title = new Title(issueList, id, name, locale, defaultTemplateId, type, slug, description, sortorder, isUserSearchable, isPreselectedInArchive, isPreselectedInAutomaticDownloads, isVisibleInArchive, isUserPreferredOption, isVisibleInAutomaticDownloads, isEnabledInTitlePages, media, new TitleSharing(articleSharingEnabled, spreadSharingEnabled));
                    }
                    if (title != null) {
                        titleList.add(title);
                    }
                }
                return titleList;
            case 20:
                ArchiveSearchResultTO archiveSearchResultTO = (ArchiveSearchResultTO) obj;
                Intrinsics.checkNotNullParameter(archiveSearchResultTO, "response");
                Iterable<ArchiveSearchEntryTO> searchResults = archiveSearchResultTO.getSearchResults();
                Intrinsics.checkNotNullExpressionValue(searchResults, "getSearchResults(...)");
                // Null search entries are dropped below, so the list is not presized.
                ArrayList<ArchiveSearchEntry> searchEntries = new ArrayList<>();
                for (ArchiveSearchEntryTO archiveSearchEntryTO : searchResults) {
                    ArchiveSearchEntry archiveSearchEntry = null;
                    if (archiveSearchEntryTO != null) {
                        String description = archiveSearchEntryTO.getDescription();
                        String excerpt = archiveSearchEntryTO.getExcerpt();
                        String headline = archiveSearchEntryTO.getHeadline();
                        String type = archiveSearchEntryTO.getType();
                        SearchIssueTO issue = archiveSearchEntryTO.getIssue();
                        // Issue, section, replica, article and title are each optional: a missing
                        // part becomes null instead of failing the entry.
                        SearchIssue searchIssue = issue != null ? new SearchIssue(issue.getId(), issue.getPublicationDate(), issue.getDefaultView()) : null;
                        SearchSectionTO section = archiveSearchEntryTO.getSection();
                        // The section transfer object exposes id and name as fields, not as
                        // getters.
                        SearchSection searchSection = section != null ? new SearchSection(section.id, section.name) : null;
                        SearchReplicaTO replica = archiveSearchEntryTO.getReplica();
                        SearchReplica searchReplica = replica != null ? new SearchReplica(replica.getSpreadId(), replica.getSpreadNo(), replica.getPageNo()) : null;
                        SearchArticleTO article = archiveSearchEntryTO.getArticle();
                        SearchArticle searchArticle = article != null ? new SearchArticle(article.getId(), article.getArticleVersionId(), article.getSpreadNo(), article.getPageNo(), article.getAuthors()) : null;
                        SearchTitleTO searchTitleTO = archiveSearchEntryTO.getTitle();
                        SearchTitle searchTitle = searchTitleTO != null ? new SearchTitle(searchTitleTO.getId(), searchTitleTO.getName()) : null;
                        Iterable<HitBoxTO> hitBoxes = archiveSearchEntryTO.getHitBoxes();
                        Intrinsics.checkNotNullExpressionValue(hitBoxes, "getHitBoxes(...)");
                        // Unlike the entry list, the hit box list is presized, and each hit box is
                        // assumed non-null because its getters are called directly.
                        ArrayList<ReplicaPageBox> pageBoxes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(hitBoxes, 10));
                        for (HitBoxTO hitBoxTO : hitBoxes) {
                            String hitBoxType = hitBoxTO.getType();
                            // Lowercasing with a fixed English locale makes the match below
                            // case-insensitive no matter which locale the device uses, so a type
                            // of WORD or Word still counts.
                            String lowerCase = hitBoxType != null ? hitBoxType.toLowerCase(Locale.ENGLISH) : null;
                            ReplicaPageBoxType boxType;
                            // areEqual accepts null, so a hit box with no type falls into the
                            // Unknown branch instead of throwing.
                            if (Intrinsics.areEqual(lowerCase, "word")) {
                                String word = hitBoxTO.getWord();
                                if (word == null) {
                                    // A word box with no word text still becomes a SearchWord,
                                    // holding an empty word.
                                    word = "";
                                }
                                boxType = new ReplicaPageBoxType.SearchWord(word);
                            } else {
                                boxType = ReplicaPageBoxType.Unknown.INSTANCE;
                            }
                            // The position and size are copied as given, with no scaling or
                            // checks.
                            pageBoxes.add(new ReplicaPageBox(hitBoxTO.getLeft(), hitBoxTO.getTop(), hitBoxTO.getWidth(), hitBoxTO.getHeight(), boxType));
                        }
                        MediaTO mediaTO = archiveSearchEntryTO.getMedia();
                        // The media for an entry is optional, like the other parts, and its type
                        // is passed as null.
                        archiveSearchEntry = new ArchiveSearchEntry(description, excerpt, headline, type, searchIssue, searchSection, searchReplica, searchArticle, searchTitle, pageBoxes, mediaTO != null ? new Media(mediaTO.getChecksum(), mediaTO.getThumbnailUrl(), mediaTO.getThumbnailUrlFingerprint(), mediaTO.getUrl(), mediaTO.getUrlFingerprint(), null, 0L) : null);
                    }
                    if (archiveSearchEntry != null) {
                        searchEntries.add(archiveSearchEntry);
                    }
                }
                // The total count comes from the response, not from the mapped list, so it can
                // differ from searchEntries.size() when entries were null.
                return new ArchiveSearchResult(searchEntries, archiveSearchResultTO.getTotalCount());
            default:
                TransferredFavoritesTO transferredFavoritesTO = (TransferredFavoritesTO) obj;
                Intrinsics.checkNotNullParameter(transferredFavoritesTO, "response");
                // Kind 21 and any unknown kind end here and wrap the transferred title ids.
                return new TransferredFavorites(transferredFavoritesTO.getTitleIds());
        }
    }

    /**
     * Only kind 6 maps episodes. Every other kind, including any that reaches here by mistake,
     * treats the elements as PodcastTO. The items are raw objects, so an item of the wrong type
     * throws ClassCastException while the loop runs.
     */
    public final List mapList(List list) {
        switch (this.kind) {
            case 6:
                Intrinsics.checkNotNullParameter(list, "episodes");
                ArrayList episodeList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                Iterator episodeIterator = list.iterator();
                while (episodeIterator.hasNext()) {
                    // Each element is converted on its own and the input order is kept; the input
                    // list itself is not changed.
                    episodeList.add(ListHelper.toPodcastEpisode((PodcastEpisodeTO) episodeIterator.next()));
                }
                return episodeList;
            default:
                Intrinsics.checkNotNullParameter(list, "podcasts");
                ArrayList podcastList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
                Iterator podcastIterator = list.iterator();
                while (podcastIterator.hasNext()) {
                    podcastList.add(ApiModelMappers.toPodcast((PodcastTO) podcastIterator.next()));
                }
                return podcastList;
        }
    }

    /**
     * Kind 13 builds IssueInfo items one by one, and the other kinds all delegate to
     * ApiModelMappers.toIssueList. That means kind 17 and any unknown kind behave like kinds 12
     * and 16.
     */
    public final List mapIssueList(IssueListTO issueListTO) {
        switch (this.kind) {
            case 12:
                Intrinsics.checkNotNullParameter(issueListTO, "issueListResponse");
                // getIssues is passed straight through here, with no expression check of its own,
                // unlike the kind 13 branch.
                return ApiModelMappers.toIssueList(issueListTO.getIssues());
            case 13:
                Intrinsics.checkNotNullParameter(issueListTO, "issueListResponse");
                Iterable<IssueTO> issues = issueListTO.getIssues();
                Intrinsics.checkNotNullExpressionValue(issues, "getIssues(...)");
                // An unsized ArrayList is used here, while kind 14 in apply presizes the same kind
                // of conversion.
                ArrayList issueInfos = new ArrayList();
                for (IssueTO issueTO : issues) {
                    issueInfos.add(IssueMappers.toIssueInfo(issueTO));
                }
                return issueInfos;
            case 16:
                Intrinsics.checkNotNullParameter(issueListTO, "issueListResponse");
                return ApiModelMappers.toIssueList(issueListTO.getIssues());
            default:
                Intrinsics.checkNotNullParameter(issueListTO, "issueListResponse");
                return ApiModelMappers.toIssueList(issueListTO.getIssues());
        }
    }

    /**
     * All branches do the same thing: reject a null Unit and return the one shared EmptyResponse
     * instance. The kind only affects which branch runs.
     */
    public final EmptyResponse emptyResponse(Unit unitValue) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(unitValue, "it");
                return EmptyResponse.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter(unitValue, "it");
                return EmptyResponse.INSTANCE;
            case 10:
                Intrinsics.checkNotNullParameter(unitValue, "it");
                return EmptyResponse.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(unitValue, "it");
                return EmptyResponse.INSTANCE;
        }
    }
}
