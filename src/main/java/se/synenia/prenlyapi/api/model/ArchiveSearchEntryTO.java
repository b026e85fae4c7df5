/*
 * Maps one search hit from the JSON of a search response, using snake_case keys such as hit_boxes
 * for hitBoxes. Jackson fills the private fields under their getters' property names, and unknown
 * keys are skipped. An absent key leaves its field null, so each nested issue, section, replica,
 * article, title and media object needs a null check.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class ArchiveSearchEntryTO {
    private String description;
    private String excerpt;
    private String headline;
    private String type;
    private SearchIssueTO issue;
    private SearchSectionTO section;
    private SearchReplicaTO replica;
    private SearchArticleTO article;
    private SearchTitleTO title;
    /**
     * Null, not empty, when the response has no hit_boxes key.
     */
    private List<HitBoxTO> hitBoxes;
    private MediaTO media;

    public String getDescription() {
        return description;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getHeadline() {
        return headline;
    }

    public String getType() {
        return type;
    }

    public SearchIssueTO getIssue() {
        return issue;
    }

    public SearchSectionTO getSection() {
        return section;
    }

    public SearchReplicaTO getReplica() {
        return replica;
    }

    public SearchArticleTO getArticle() {
        return article;
    }

    public SearchTitleTO getTitle() {
        return title;
    }

    public List<HitBoxTO> getHitBoxes() {
        return hitBoxes;
    }

    public MediaTO getMedia() {
        return media;
    }
}
