/*
 * Reads a list of templates from the JSON key templates, each TemplateTO giving a name, a URL and
 * a checksum. Both classes skip unknown keys, and the list is null when the key is missing.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class TemplateResponseTO {
    private List<TemplateTO> templates;

    public List<TemplateTO> getTemplates() {
        return templates;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class TemplateTO {
        private String name;
        private String url;
        /**
         * Carried as a plain string; nothing here compares or checks it.
         */
        private String checksum;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getChecksum() {
            return checksum;
        }
    }
}
