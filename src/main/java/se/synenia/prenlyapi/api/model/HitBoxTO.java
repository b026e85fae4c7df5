/*
 * Maps one highlighted word's box on a page from type, word, left, top, width and height. With
 * fractions, left 0.25 and width 0.5 on a page 800 pixels wide give a box from 200 to 600 pixels.
 */
package se.synenia.prenlyapi.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** A hit on a page, in fractions of the page size. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class HitBoxTO {
    private String type;
    private String word;
    private double left;
    private double top;
    private double width;
    private double height;

    public String getType() {
        return type;
    }

    public String getWord() {
        return word;
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
