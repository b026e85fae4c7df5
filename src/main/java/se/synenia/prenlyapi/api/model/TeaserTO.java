/*
 * Pairs an article_id with its headline for an issue's teaser list. Unknown keys are ignored, a
 * missing id reads 0 and a missing headline null.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class TeaserTO {
    private int articleId;
    private String headline;

    public int getArticleId() {
        return articleId;
    }

    public String getHeadline() {
        return headline;
    }
}
