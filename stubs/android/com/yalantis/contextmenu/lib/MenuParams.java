package com.yalantis.contextmenu.lib;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the Yalantis context menu as the app uses it (stubs/android, see README): the
 * library is not served and the app uses a modified MenuObject (setMethed/getMethed). A dialog
 * lists the menu objects; a click reports the position.
 */
public class MenuParams {

    private int actionBarSize;
    private List<MenuObject> menuObjects = new ArrayList<MenuObject>();
    private boolean closableOutside;

    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public int getActionBarSize() {
        return actionBarSize;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }

    public List<MenuObject> getMenuObjects() {
        return menuObjects;
    }

    public void setClosableOutside(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }

    public boolean isClosableOutside() {
        return closableOutside;
    }
}
