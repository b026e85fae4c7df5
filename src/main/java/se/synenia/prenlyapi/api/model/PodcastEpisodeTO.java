/*
 * Holds one podcast episode read from JSON: identifiers, texts, a cover image, a premium-label
 * flag, and audio given both as a plain URL and as a nested AudioTO. Keys are snake_case, and the
 * publish date is parsed from its string by a private setter.
 */
package se.synenia.prenlyapi.api.model;

import org.joda.time.LocalDate;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PodcastEpisodeTO {
    private String slug;
    private String guid;
    private LocalDate publishDate;
    private String title;
    private String description;
    private String coverImageUrl;
    private String audioUrl;
    private boolean showPremiumLabel;
    private AudioTO audio;

    public String getSlug() {
        return slug;
    }

    public String getGuid() {
        return guid;
    }

    public LocalDate getPublishDate() {
        return publishDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean getShowPremiumLabel() {
        return showPremiumLabel;
    }

    public AudioTO getAudio() {
        return audio;
    }

    /**
     * Receives publish_date as text. Null stays null; a string that is not an ISO date such as
     * yyyy-MM-dd makes LocalDate.parse throw and fails the read.
     */
    @JsonProperty("publish_date")
    private void setPublishDate(String value) {
        publishDate = value == null ? null : LocalDate.parse(value);
    }
}
