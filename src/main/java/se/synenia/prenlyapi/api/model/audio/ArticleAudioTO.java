/*
 * Holds an article's audio file data as read from JSON. Snake_case keys map to the fields
 * ("file_size" fills fileSize), unknown keys are skipped, and the values are exposed only through
 * getters.
 */
package se.synenia.prenlyapi.api.model.audio;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** Duration in seconds, file size in bytes. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class ArticleAudioTO {
    private String hash;
    private long fileSize;
    private int duration;
    private String url;

    public String getHash() {
        return hash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }
}
