package com.taltetro.data;

/**
 * One entry of a navigation or menu list. An id of -1 marks a group separator in the lists that
 * use one, and a resId of 0 means no icon.
 */
public class NavigationItem {
    private int id;
    private String name;
    private int resId;

    public NavigationItem(int id, String name, int resId) {
        this.id = id;
        this.name = name;
        this.resId = resId;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getResID() {
        return resId;
    }
}
