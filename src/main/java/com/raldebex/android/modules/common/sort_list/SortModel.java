package com.raldebex.android.modules.common.sort_list;

/**
 * A row of an A-Z sorted list: the name it sorts by and its section letter. Not stored.
 */
public class SortModel {
    private String sortName;
    private String sortLetters;

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
