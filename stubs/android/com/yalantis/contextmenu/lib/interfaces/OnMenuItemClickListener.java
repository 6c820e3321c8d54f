package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

/*
 * Stand-in for the Yalantis context menu as the app uses it (stubs/android, see README): the
 * library is not served and the app uses a modified MenuObject (setMethed/getMethed). A dialog
 * lists the menu objects; a click reports the position.
 */
public interface OnMenuItemClickListener {

    void onMenuItemClick(View clickedView, int position);
}
