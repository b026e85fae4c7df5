/*
 * Reads only the audio_url key of an episode's audio JSON and ignores every other key; getAudioUrl
 * returns null if it is absent.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PodcastEpisodeAudioTO {
    private String audioUrl;

    public String getAudioUrl() {
        return audioUrl;
    }
}
