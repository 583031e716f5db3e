/*
 * Plain holder for one row in a filter list, with a title, an icon resource id, a selection flag
 * and an id.
 */
package com.teldelor.demo.models;

public class FiltersListItem {
    public String title;
    public int iconRes;
    public boolean isSelectedParam;
    public long id;

    /**
     * The id parameter is an int widened into the long field.
     */
    public FiltersListItem(String title, int iconId, boolean isSelectedParam, int id) {
        this.title = title;
        this.iconRes = iconId;
        this.isSelectedParam = isSelectedParam;
        this.id = id;
    }
}
