/*
 * Reads the user token from an access-token authentication response: "prenly_user_token" fills the
 * single field, and every other key is ignored.
 */
package se.synenia.prenlyapi.api.model.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class AuthenticateAccessTokenResponseTO {
    private String prenlyUserToken;

    public String getPrenlyUserToken() {
        return prenlyUserToken;
    }
}
