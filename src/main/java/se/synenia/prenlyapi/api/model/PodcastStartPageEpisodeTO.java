/*
 * Holds one start-page podcast episode read from JSON. Next to the fields PodcastEpisodeTO also
 * carries, it adds channel slug and title, category, episode number and a premium flag. Keys bind
 * in snake_case, such as channel_slug. The publish date goes through a string setter that parses
 * it into a Joda LocalDate.
 */
package se.synenia.prenlyapi.api.model;

import org.joda.time.LocalDate;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PodcastStartPageEpisodeTO {
    private String slug;
    private String guid;
    private String channelSlug;
    private String channelTitle;
    private String coverImageUrl;
    private String title;
    private String description;
    private String category;
    private LocalDate publishDate;
    /**
     * A boxed Integer, so an absent or null episode_number stays null instead of turning into 0.
     */
    private Integer episodeNumber;
    /**
     * premium and showPremiumLabel are read from separate keys, premium and show_premium_label;
     * one never sets the other.
     */
    private boolean premium;
    private boolean showPremiumLabel;
    private AudioTO audio;
    private String audioUrl;

    public String getSlug() {
        return slug;
    }

    public String getGuid() {
        return guid;
    }

    public String getChannelSlug() {
        return channelSlug;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public LocalDate getPublishDate() {
        return publishDate;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean getShowPremiumLabel() {
        return showPremiumLabel;
    }

    public AudioTO getAudio() {
        return audio;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * Same rule as the other publish_date setters: null gives null, and a non-ISO string throws.
     */
    @JsonProperty("publish_date")
    private void setPublishDate(String value) {
        publishDate = value == null ? null : LocalDate.parse(value);
    }
}
