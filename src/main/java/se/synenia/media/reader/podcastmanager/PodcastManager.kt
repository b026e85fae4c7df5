/*
 * Turns the repository's podcast Observables into suspend calls that return the first DataResult
 * each one emits. Every public method forwards its arguments unchanged and goes through the
 * private await, so each one subscribes on the IO scheduler and suspends the caller until that
 * first item arrives.
 */
package se.synenia.media.reader.podcastmanager

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.rx3.awaitFirst
import se.synenia.domain.model.Podcast
import se.synenia.domain.model.PodcastEpisode
import se.synenia.domain.model.PodcastEpisodeAudio
import se.synenia.domain.model.PodcastStartPageEpisode
import se.synenia.domain.model.Repository
import se.synenia.domain.model.net.DataResult

/** The podcast screens' way to the repository: each call waits for its answer off the main thread. */
class PodcastManager(private val repository: Repository) {

    suspend fun getPodcasts(): DataResult<List<Podcast>> = repository.getPodcasts().await()

    suspend fun getPodcast(podcastSlug: String): DataResult<Podcast> = repository.getPodcast(podcastSlug).await()

    suspend fun getPodcastEpisodes(podcastSlug: String, limit: Int, offset: Int): DataResult<List<PodcastEpisode>> =
        repository.getPodcastEpisodes(podcastSlug, limit, offset).await()

    suspend fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): DataResult<PodcastEpisode> =
        repository.getPodcastEpisode(podcastSlug, episodeSlug).await()

    suspend fun getPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String): DataResult<PodcastEpisodeAudio> =
        repository.getPodcastEpisodeAudio(podcastSlug, episodeSlug).await()

    /** The episodes of the start page's podcast part [componentId]. */
    suspend fun startPageEpisodes(componentId: Int): DataResult<List<PodcastStartPageEpisode>> =
        repository.getStartPagePodcastEpisodes(componentId).await()

    /**
     * Subscribes on Schedulers.io() and suspends until the first item arrives. awaitFirst throws
     * NoSuchElementException if the stream completes empty and rethrows any stream error.
     * Cancelling the coroutine disposes the subscription.
     */
    private suspend fun <T : Any> Observable<T>.await(): T = subscribeOn(Schedulers.io()).awaitFirst()
}
