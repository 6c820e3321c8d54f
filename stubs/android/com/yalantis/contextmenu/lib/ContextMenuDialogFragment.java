/*
 * Shows the menu as a plain dialog with one row per menu object, holding its icon and title, where
 * the Yalantis library animates its items in and out; a click or long click reports the row's
 * position to the matching listener and dismisses the dialog at once.
 */
package com.yalantis.contextmenu.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

/*
 * Stand-in for the Yalantis context menu as the app uses it (stubs/android, see README): the
 * library is not served and the app uses a modified MenuObject (setMethed/getMethed). A dialog
 * lists the menu objects; a click reports the position.
 */
public class ContextMenuDialogFragment extends DialogFragment {

    public static final String TAG = ContextMenuDialogFragment.class.getSimpleName();

    private MenuParams menuParams;
    private OnMenuItemClickListener itemClickListener;
    private OnMenuItemLongClickListener itemLongClickListener;

    public static ContextMenuDialogFragment newInstance(MenuParams menuParams) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.menuParams = menuParams;
        return fragment;
    }

    public void setItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(OnMenuItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(menuParams == null || menuParams.isClosableOutside());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        int height = menuParams.getActionBarSize() > 0 ? menuParams.getActionBarSize()
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < menuParams.getMenuObjects().size(); i++) {
            final int position = i;
            MenuObject item = menuParams.getMenuObjects().get(i);
            LinearLayout row = new LinearLayout(getActivity());
            row.setGravity(Gravity.CENTER_VERTICAL);
            if (item.getBgColor() != 0) {
                row.setBackgroundColor(getResources().getColor(item.getBgColor()));
            }
            ImageView icon = new ImageView(getActivity());
            if (item.getResource() != 0) {
                icon.setImageResource(item.getResource());
            } else if (item.getBitmap() != null) {
                icon.setImageBitmap(item.getBitmap());
            } else if (item.getDrawable() != null) {
                icon.setImageDrawable(item.getDrawable());
            }
            row.addView(icon, new LinearLayout.LayoutParams(height, height));
            TextView title = new TextView(getActivity());
            title.setText(item.getTitle());
            title.setTextColor(Color.WHITE);
            row.addView(title);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onMenuItemClick(v, position);
                    }
                    dismiss();
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onMenuItemLongClick(v, position);
                    }
                    dismiss();
                    return true;
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return list;
    }
}
