package com.sollazo.skyview;

/**
 * Items exposing title and description as resource ids.
 */
public interface TitledItem {

    /**
     * Gets the resource id for the item's title
     * @return resource id
     */
    public int getTitleResId();

    /**
     * Gets the resource id for the item's description
     * @return resource id
     */
    public int getDescriptionResId();

}
