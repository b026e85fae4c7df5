/*
 * Holds one article hit from a search result, read from JSON: an int id, a string
 * article_version_id, spread and page numbers, and a list of author names.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class SearchArticleTO {
    private int id;
    private String articleVersionId;
    /**
     * spread_no and page_no are ints, so a hit without them reads 0.
     */
    private int spreadNo;
    private int pageNo;
    private List<String> authors;

    public int getId() {
        return id;
    }

    public String getArticleVersionId() {
        return articleVersionId;
    }

    public int getSpreadNo() {
        return spreadNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
