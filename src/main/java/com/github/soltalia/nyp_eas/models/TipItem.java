package com.github.soltalia.nyp_eas.models;

/**
 * One prepping tip. Only Gson creates these, filling the fields from the JSON keys id, title,
 * description, category and url.
 */
public class TipItem {
    private int id;
    private String title;
    private String description;
    private String category;
    private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True only for a non-null, non-empty url.
     */
    public boolean hasUrl() {
        return url != null && !url.isEmpty();
    }
}
