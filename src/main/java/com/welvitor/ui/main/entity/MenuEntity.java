/*
 * Describes one tab with an id, a label and two drawable resource ids; it is Serializable so a
 * list of them can go in a Bundle.
 */
package com.welvitor.ui.main.entity;

import java.io.Serializable;

/**
 * One bottom tab of the main screen, passed to MainActivity in the "menu" list.
 */
public class MenuEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Also serves as the fragment tag in MainActivity, and the value "my" picks MyFragment.
     */
    private String menuId;
    private String menuName;
    /**
     * Drawable resource ids drawn above the tab text; 0 shows no icon.
     */
    private int menuIcon;
    private int menuIconSelected;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(int menuIcon) {
        this.menuIcon = menuIcon;
    }

    public int getMenuIconSelected() {
        return menuIconSelected;
    }

    public void setMenuIconSelected(int menuIconSelected) {
        this.menuIconSelected = menuIconSelected;
    }
}
