/*
 * Holds two lists of title ids read from previous_title_ids and current_title_ids. Each is a list
 * of boxed Integers and is null when its key is absent.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class TitleTransferListTO {
    private List<Integer> previousTitleIds;
    private List<Integer> currentTitleIds;

    public List<Integer> getPreviousTitleIds() {
        return previousTitleIds;
    }

    public List<Integer> getCurrentTitleIds() {
        return currentTitleIds;
    }
}
