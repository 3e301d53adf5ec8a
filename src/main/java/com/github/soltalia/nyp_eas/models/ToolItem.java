/*
 * Holds one tool entry's ID, title, description, icon resource ID and action string; all fields
 * are set once in the constructor and only read through getters, so an item does not change after
 * creation.
 */
package com.github.soltalia.nyp_eas.models;

public class ToolItem {
    private int id;
    private String title;
    private String description;
    private int iconResourceId;
    private String action;

    public ToolItem(int id, String title, String description, int iconResourceId, String action) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.iconResourceId = iconResourceId;
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public String getAction() {
        return action;
    }
}
