/*
 * Maps one issue's JSON into a tree of nested types. The issue holds lists of parts, spreads,
 * articles, sections and inserted issues; spreads hold a left and a right page, articles hold
 * boxes, and pages and thumbnails point to MediaTO. Every class binds snake_case keys and skips
 * keys it does not declare. Only getters are public, so under Jackson's default settings the
 * private fields are written directly. The publication date alone goes through a private setter
 * that turns the string into a Joda LocalDate.
 */
package se.synenia.prenlyapi.api.model;

import java.util.List;
import org.joda.time.LocalDate;

import com.fasterxml.jackson.annotation.JsonProperty;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

/** An issue with its parts, replica spreads, articles, sections and inserted issues; every list may be missing. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class IssueTO {
    /**
     * A String, while titleId and the ids in the nested types are ints; an absent int key leaves
     * 0.
     */
    private String id;
    private int titleId;
    private String name;
    private String slug;
    /**
     * Set only by setPublicationDate; null when the key is missing or null.
     */
    private LocalDate publicationDate;
    private MediaTO thumbnail;
    private List<PartTO> parts;
    private List<SpreadTO> spreads;
    private List<ArticleTO> articles;
    private List<SectionTO> sections;
    private List<InsertIssueTO> insertIssues;

    public String getId() {
        return id;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public LocalDate getPublicationDate() {
        return publicationDate;
    }

    public MediaTO getThumbnail() {
        return thumbnail;
    }

    public List<PartTO> getParts() {
        return parts;
    }

    public List<SpreadTO> getSpreads() {
        return spreads;
    }

    public List<ArticleTO> getArticles() {
        return articles;
    }

    public List<SectionTO> getSections() {
        return sections;
    }

    public List<InsertIssueTO> getInsertIssues() {
        return insertIssues;
    }

    /**
     * Jackson passes the raw string to this private setter, so the mapper needs no Joda type
     * support for this field. A null value gives a null date. A string LocalDate.parse rejects,
     * one not in ISO form such as yyyy-MM-dd, throws and fails reading the whole issue.
     */
    @JsonProperty("publication_date")
    private void setPublicationDate(String value) {
        publicationDate = value == null ? null : LocalDate.parse(value);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class PartTO {
        private int id;
        private String name;
        private int firstArticleId;
        private int firstSpreadId;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getFirstArticleId() {
            return firstArticleId;
        }

        public int getFirstSpreadId() {
            return firstSpreadId;
        }

        {
            // Runs before Jackson sets any key, so a part whose JSON lacks first_article_id or
            // first_spread_id reports -1 instead of the int default 0.
            firstArticleId = -1;
            firstSpreadId = -1;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class PageTO {
        private int pageNumber;
        private MediaTO image;

        public int getPageNumber() {
            return pageNumber;
        }

        public MediaTO getImage() {
            return image;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class SpreadTO {
        private int id;
        private String part;
        /**
         * Either page is null when its key is missing.
         */
        private PageTO leftPage;
        private PageTO rightPage;

        public int getId() {
            return id;
        }

        public String getPart() {
            return part;
        }

        public PageTO getLeftPage() {
            return leftPage;
        }

        public PageTO getRightPage() {
            return rightPage;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class ArticleTO {
        private int id;
        private String headline;
        private String imageHash;
        /**
         * One page number for the article, while each BoxTO carries its own pageNo, so one
         * article's boxes can sit on several pages.
         */
        private int pageNo;
        private List<BoxTO> boxes;

        public int getId() {
            return id;
        }

        public String getHeadline() {
            return headline;
        }

        public String getImageHash() {
            return imageHash;
        }

        public int getPageNo() {
            return pageNo;
        }

        public List<BoxTO> getBoxes() {
            return boxes;
        }
    }

    /** Where an article lies on a page, in fractions of the page size. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class BoxTO {
        private int pageNo;
        /**
         * left and top place the box's corner and width and height give its size; all are doubles
         * that stay 0.0 when absent.
         */
        private double left;
        private double top;
        private double width;
        private double height;

        public int getPageNo() {
            return pageNo;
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class SectionTO {
        private String name;
        /**
         * Boxed Integer ids from a plain JSON array; null when the key is absent.
         */
        private List<Integer> articleIds;

        public String getName() {
            return name;
        }

        public List<Integer> getArticleIds() {
            return articleIds;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class InsertIssueTO {
        /**
         * Same types as the enclosing issue's titleId (int) and id (String).
         */
        private int titleId;
        private String issueId;
        private MediaTO thumbnail;

        public int getTitleId() {
            return titleId;
        }

        public String getIssueId() {
            return issueId;
        }

        public MediaTO getThumbnail() {
            return thumbnail;
        }
    }
}
