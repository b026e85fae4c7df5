/*
 * Holds one issue's articles for a start page as read from JSON, with snake_case keys mapped to
 * the fields and unknown keys skipped. The publication date arrives as a string, and the private
 * setter parses it into a Joda LocalDate; the other fields are filled directly.
 */
package se.synenia.prenlyapi.api.model.startpage;

import java.util.List;
import org.joda.time.LocalDate;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class StartPageArticleDataTO {
    private int titleId;
    private String issueId;
    private String issueName;
    private LocalDate publicationDate;
    private List<StartPageArticleTO> articles;

    public int getTitleId() {
        return titleId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getIssueName() {
        return issueName;
    }

    public LocalDate getPublicationDate() {
        return publicationDate;
    }

    public List<StartPageArticleTO> getArticles() {
        return articles;
    }

    @JsonProperty("publication_date")
    private void setPublicationDate(String value) {
        // A null value stays null. A string that Joda cannot parse as a local date throws, and the
        // whole read fails.
        publicationDate = value == null ? null : LocalDate.parse(value);
    }
}
