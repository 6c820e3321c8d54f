package dlxx.framework.suger.ui;

import android.widget.PopupWindow;

/**
 * 弹出菜单窗口
 */
public class PopupWindowView extends PopupWindow {
}
