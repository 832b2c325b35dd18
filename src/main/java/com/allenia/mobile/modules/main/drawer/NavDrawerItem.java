package com.allenia.mobile.modules.main.drawer;

/**
 * Drawer entry that holds only a title, set through setTitle.
 */
public class NavDrawerItem {
    private String title;

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }
}
