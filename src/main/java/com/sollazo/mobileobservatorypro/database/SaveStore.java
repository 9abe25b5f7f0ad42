package com.sollazo.mobileobservatorypro.database;

import com.sollazo.mobileobservatorypro.EventItem;

import java.util.ArrayList;

/**
 * A source of sky view saves that a list can show and, when editable, change.
 */
public interface SaveStore {

    /**
     * @return list of all saves contained in this store
     */
    ArrayList<EventItem> getSaves();

    /**
     * @param save save to add, the id might be changed
     */
    void addSave(EventItem save);

    /**
     * @param id id of save to remove
     */
    void remove(int id);

    /**
     * @return true if the saves of this store can be edited/removed else false
     */
    boolean isEditable();

}
