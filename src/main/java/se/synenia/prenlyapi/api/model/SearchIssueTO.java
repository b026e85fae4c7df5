/*
 * Holds the issue part of a search hit: id, publication date and default view, all plain strings.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class SearchIssueTO {
    private String id;
    /**
     * Kept as the raw JSON string, unlike IssueTO, which parses publication_date into a LocalDate.
     */
    private String publicationDate;
    private String defaultView;

    public String getId() {
        return id;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    public String getDefaultView() {
        return defaultView;
    }
}
