package com.android.cheyooh.Models;

/**
 * One used-car filter option: the text shown (title), the value sent to the server and the filter
 * it belongs to (type). Value "-1" means no choice ("不限").
 */
public class FilterData {
    /**
     * Shown for a filter that has no choice made; the constructor with a type and resetValue both
     * set it.
     */
    private static final String DEFAULT_TITLE = "不限";
    /**
     * The value sent for "no choice". Set it together with DEFAULT_TITLE so the text and the value
     * agree.
     */
    private static final String DEFAULT_VALUE = "-1";

    private String title;
    private String value;
    private String type;

    /**
     * Leaves title, value and type null, unlike FilterData(String), which starts at no choice.
     */
    public FilterData() {
    }

    /** A rule of the given filter with no choice made. */
    public FilterData(String type) {
        this.type = type;
        resetValue();
    }

    /** Back to no choice. */
    public void resetValue() {
        title = DEFAULT_TITLE;
        value = DEFAULT_VALUE;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
