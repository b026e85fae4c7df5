/*
 * Maps one available title from snake_case JSON, so defaultTemplateId reads default_template_id
 * and userPreferredOption reads user_preferred_option, while sortorder and locale keep their
 * names. A missing flag reads false and a missing number reads 0, so an absent key looks the same
 * as an explicit false or 0. Strings and the thumbnail and sharing objects stay null when absent.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class AvailableTitlesTO {
    private int id;
    private String name;
    private String locale;
    private String defaultTemplateId;
    private String type;
    private String slug;
    private String description;
    /**
     * Taken as given; a missing value reads 0 and ties with any title sent 0.
     */
    private int sortorder;
    private boolean userSearchable;
    private boolean preselectedInArchive;
    private boolean preselectedInAutomaticDownloads;
    private boolean visibleInArchive;
    private boolean userPreferredOption;
    private boolean visibleInAutomaticDownloads;
    private boolean enabledInTitlePages;
    private MediaTO thumbnail;
    private Sharing sharing;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    public String getDefaultTemplateId() {
        return defaultTemplateId;
    }

    public String getType() {
        return type;
    }

    public String getSlug() {
        return slug;
    }

    public String getDescription() {
        return description;
    }

    public int getSortorder() {
        return sortorder;
    }

    public boolean isUserSearchable() {
        return userSearchable;
    }

    public boolean isPreselectedInArchive() {
        return preselectedInArchive;
    }

    public boolean isPreselectedInAutomaticDownloads() {
        return preselectedInAutomaticDownloads;
    }

    public boolean isVisibleInArchive() {
        return visibleInArchive;
    }

    public boolean isUserPreferredOption() {
        return userPreferredOption;
    }

    public boolean isVisibleInAutomaticDownloads() {
        return visibleInAutomaticDownloads;
    }

    public boolean isEnabledInTitlePages() {
        return enabledInTitlePages;
    }

    public MediaTO getThumbnail() {
        return thumbnail;
    }

    public Sharing getSharing() {
        return sharing;
    }

    /**
     * The title's sharing switches, read from article_sharing_enabled and spread_sharing_enabled;
     * each reads false when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class Sharing {
        private boolean articleSharingEnabled;
        private boolean spreadSharingEnabled;

        public boolean getArticleSharingEnabled() {
            return articleSharingEnabled;
        }

        public boolean getSpreadSharingEnabled() {
            return spreadSharingEnabled;
        }
    }
}
