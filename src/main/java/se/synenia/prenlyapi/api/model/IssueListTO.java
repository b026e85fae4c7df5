/*
 * Holds one page of issues read from JSON, binding the snake_case keys issues and total_count and
 * skipping any other key.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class IssueListTO {
    private List<IssueTO> issues;
    /**
     * Read on its own from total_count rather than counted from issues; 0 when the key is absent.
     */
    private int totalCount;

    public List<IssueTO> getIssues() {
        return issues;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
