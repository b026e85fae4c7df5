/*
 * Carries an issue's metadata read from JSON: teasers, a label, an article count and a
 * description, bound from snake_case keys such as issue_label and article_count.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class IssueMetaDataTO {
    private List<TeaserTO> teasers;
    private String issueLabel;
    /**
     * Taken as given, not counted from teasers; 0 when the key is missing.
     */
    private int articleCount;
    private String issueDescription;

    public List<TeaserTO> getTeasers() {
        return teasers;
    }

    public String getIssueLabel() {
        return issueLabel;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public String getIssueDescription() {
        return issueDescription;
    }
}
