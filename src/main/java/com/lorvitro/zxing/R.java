package com.lorvitro.zxing;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0001;
        public static final int activity_vertical_margin = 0x7f0a0002;
        public static final int view_viewfindview_msg_margin_left = 0x7f0a0003;
    }

    public static final class string {
        public static final int action_settings = 0x7f08006d;
        public static final int app_name = 0x7f08006e;
        public static final int hello_world = 0x7f080085;

        public static final int toast_info = 0x7f0800d2;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0b008d;

        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f0b008f;
    }

    public static final class id {
        public static final int action_settings = 0x7f0e010c;
    }

    public static final class color {
        public static final int possible_result_points = 0x7f0d0059;
        public static final int result_view = 0x7f0d0063;
        public static final int viewfinder_mask = 0x7f0d0074;
    }

    public static final class menu {
        public static final int main = 0x7f0f0000;
    }
}
