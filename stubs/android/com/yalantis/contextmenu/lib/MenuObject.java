package com.yalantis.contextmenu.lib;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/*
 * Stand-in for the Yalantis context menu as the app uses it (stubs/android, see README): the
 * library is not served and the app uses a modified MenuObject (setMethed/getMethed). A dialog
 * lists the menu objects; a click reports the position.
 */
public class MenuObject {

    private String title;
    private int resource;
    private Bitmap bitmap;
    private Drawable drawable;
    private int bgColor;
    private String methed;

    public MenuObject() {
    }

    public MenuObject(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /** A colour resource id, as the app passes it. */
    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /** The action this item stands for. */
    public String getMethed() {
        return methed;
    }

    public void setMethed(String methed) {
        this.methed = methed;
    }
}
