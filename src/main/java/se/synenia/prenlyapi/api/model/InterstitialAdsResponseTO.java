/*
 * Maps the ads response: ads holds the interstitial ads, each with an id, a portrait script, a
 * landscape script, a part name and a page number. Keys are snake_case, so script_portrait fills
 * scriptPortrait. A missing page_number reads 0, and a missing script stays null.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class InterstitialAdsResponseTO {
    private List<InterstitialAdTO> ads;

    public List<InterstitialAdTO> getAds() {
        return ads;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class InterstitialAdTO {
        private String id;
        private String scriptPortrait;
        private String scriptLandscape;
        private String partName;
        private int pageNumber;

        public String getId() {
            return id;
        }

        public String getScriptPortrait() {
            return scriptPortrait;
        }

        public String getScriptLandscape() {
            return scriptLandscape;
        }

        public String getPartName() {
            return partName;
        }

        public int getPageNumber() {
            return pageNumber;
        }
    }
}
