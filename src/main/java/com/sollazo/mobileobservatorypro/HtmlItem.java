/*
 * Immutable pair of a link-name resource id and an HTML resource id, compared and hashed by both
 * values.
 */
package com.sollazo.mobileobservatorypro;

public final class HtmlItem {
    private final int linkNameResId;

    private final int htmlResId;

    public HtmlItem(int linkNameResId, int htmlResId) {
        this.linkNameResId = linkNameResId;
        this.htmlResId = htmlResId;
    }

    public final int getHtmlResId() {
        return this.htmlResId;
    }

    public final int getLinkNameResId() {
        return this.linkNameResId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof HtmlItem))
            return false;
        HtmlItem htmlItem = (HtmlItem) other;
        return (linkNameResId == htmlItem.linkNameResId && htmlResId == htmlItem.htmlResId);
    }

    @Override
    public int hashCode() {
        // E.g. ids 2 and 3 hash to 2*31+3 = 65; equal pairs always hash alike.
        return linkNameResId * 31 + htmlResId;
    }

    @Override
    public String toString() {
        return "HtmlItem(linkNameResId=" + linkNameResId + ", htmlResId=" + htmlResId + ")";
    }
}
