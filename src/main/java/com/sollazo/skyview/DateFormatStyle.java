/*
 * Holds four date layouts, each as a long and a short pattern string given to the constructor and
 * returned unchanged by getPattern and getShortPattern.
 */
package com.sollazo.skyview;

public enum DateFormatStyle {
    /**
     * Each short pattern has one fewer year letter than the long one.
     */
    DayDotMonthDotYear("dd.MM.YYY", "dd.MM.YY"),
    DaySlashMonthSlashYear("dd/MM/YYY", "dd/MM/YY"),
    MonthSlashDaySlashYear("MM/dd/YYY", "MM/dd/YY"),
    YearSlashMonthSlashDay("YYY/MM/dd", "YY/MM/dd");

    private DateFormatStyle(String longDescription, String shortDescription) {
        this.pattern = longDescription;
        this.shortPattern = shortDescription;
    }

    private String pattern;
    private String shortPattern;

    public final String getPattern() {
        return pattern;
    }

    public final String getShortPattern() {
        return shortPattern;
    }
}
