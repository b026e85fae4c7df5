/*
 * Search section read straight into public fields id and name.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchSectionTO {
    public int id;
    public String name;
}
