/*
 * Maps a search response: search_results becomes the hit list and total_count becomes totalCount.
 * An absent list stays null, while an absent count reads 0.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class ArchiveSearchResultTO {
    private List<ArchiveSearchEntryTO> searchResults;
    private int totalCount;

    public List<ArchiveSearchEntryTO> getSearchResults() {
        return searchResults;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
