/*
 * Maps an audio file's length and size, read from duration and file_size. A value of 0 can mean
 * the key was absent; a duration of 125 is 2 min 5 s.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** Duration in seconds, file size in bytes. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class AudioTO {
    private int duration;
    private long fileSize;

    public int getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }
}
