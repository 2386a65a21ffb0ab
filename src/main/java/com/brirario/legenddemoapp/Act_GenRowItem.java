package com.brirario.legenddemoapp;

/**
 * One row of the general printer list: its title and description.
 */
public class Act_GenRowItem {
    private final String title;
    private final String description;

    public Act_GenRowItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
