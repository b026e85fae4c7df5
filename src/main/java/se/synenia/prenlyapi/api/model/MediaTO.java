/*
 * Describes one media file from JSON: a checksum plus a full URL and a thumbnail URL, each paired
 * with its own fingerprint string. Keys are snake_case, such as thumbnail_url_fingerprint, and any
 * absent key leaves null.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class MediaTO {
    private String checksum;
    private String thumbnailUrl;
    private String thumbnailUrlFingerprint;
    private String url;
    private String urlFingerprint;

    public String getChecksum() {
        return checksum;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getThumbnailUrlFingerprint() {
        return thumbnailUrlFingerprint;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlFingerprint() {
        return urlFingerprint;
    }
}
