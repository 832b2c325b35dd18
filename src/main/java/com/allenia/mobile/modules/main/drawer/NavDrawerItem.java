package com.allenia.mobile.modules.main.drawer;

/**
 * Drawer entry that holds only a title; nothing shown here sets it, so getTitle returns null
 * unless set elsewhere.
 */
public class NavDrawerItem {
    private String title;

    public String getTitle(){
        return title;
    }
}
