/*
 * Reads a logged-in flag, a string-to-string map of event data, favorites, basic user info and a
 * subscriber key from JSON. Fields bind from snake_case keys, and favorites is the only one
 * needing an explicit name.
 */
package se.synenia.prenlyapi.api.model;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class MeTO {
    private boolean loggedIn;
    private Map<String, String> globalEventData;
    private FavoritesTO favoritesTO;
    private BasicUserInfoTO basicUserInfo;
    private String marketingCloudSubscriberKey;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public Map<String, String> getGlobalEventData() {
        return globalEventData;
    }

    public BasicUserInfoTO getBasicUserInfo() {
        return basicUserInfo;
    }

    public String getMarketingCloudSubscriberKey() {
        return marketingCloudSubscriberKey;
    }

    /**
     * Without this name the snake_case rule would turn the getter into favorites_to; with it, the
     * JSON key favorites fills favoritesTO.
     */
    @JsonProperty("favorites")
    public FavoritesTO getFavoritesTO() {
        return favoritesTO;
    }
}
