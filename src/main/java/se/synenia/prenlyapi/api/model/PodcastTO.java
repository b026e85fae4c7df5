/*
 * Describes a podcast channel read from JSON: slug, title, author, description, cover image URL
 * and a show_premium_label flag. Unknown keys are skipped; missing strings stay null and the flag
 * stays false.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PodcastTO {
    private String slug;
    private String title;
    private String author;
    private String description;
    private boolean showPremiumLabel;
    private String coverImageUrl;

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Named get rather than is, yet it still maps to show_premium_label.
     */
    public boolean getShowPremiumLabel() {
        return showPremiumLabel;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }
}
