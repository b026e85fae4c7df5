/*
 * Holds one article teaser for the start page as read from JSON. Snake_case keys such as
 * "section_name" map to the fields, unknown keys are skipped, and thumbnail and audio are nested
 * objects read into their own types.
 */
package se.synenia.prenlyapi.api.model.startpage;

import se.synenia.prenlyapi.api.model.ArticleAudioInfoTO;
import se.synenia.prenlyapi.api.model.MediaTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class StartPageArticleTO {
    private long id;
    private int titleId;
    private String issueId;
    private String headline;
    private String excerpt;
    /**
     * Boxed, so an absent or null "page_no" stays null; id and titleId are primitives and fall
     * back to 0.
     */
    private Integer pageNo;
    private String sectionName;
    private MediaTO thumbnail;
    private ArticleAudioInfoTO audio;

    public long getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getHeadline() {
        return headline;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public String getSectionName() {
        return sectionName;
    }

    public MediaTO getThumbnail() {
        return thumbnail;
    }

    public ArticleAudioInfoTO getAudio() {
        return audio;
    }
}
