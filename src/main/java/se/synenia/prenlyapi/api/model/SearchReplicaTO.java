/*
 * Locates a replica hit in a search result by spread id, spread number and page number, read from
 * spread_id, spread_no and page_no. Each absent key reads 0.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class SearchReplicaTO {
    private int spreadId;
    private int spreadNo;
    private int pageNo;

    public int getSpreadId() {
        return spreadId;
    }

    public int getSpreadNo() {
        return spreadNo;
    }

    public int getPageNo() {
        return pageNo;
    }
}
