package com.vallalin.preference.colorpicker;

public final class R {
    public static final class drawable {
        public static final int icon = 2130837598;
    }
    public static final class id {
        public static final int text_hex_wrapper = 2131492966;
        public static final int color_picker_view = 2131492965;
        public static final int hex_val = 2131492967;
        public static final int old_color_panel = 2131492968;
        public static final int new_color_panel = 2131492969;
    }
    public static final class integer {
        public static final int COLOR_BLACK = 2131558400;
        public static final int COLOR_GREEN = 2131558401;
    }
    public static final class layout {
        public static final int dialog_color_picker = 2130968602;
    }
    public static final class string {
        public static final int app_name = 2131623961;
        public static final int dialog_color_picker = 2131624014;
        public static final int hello = 2131624024;
        public static final int pref_category = 2131624050;
        public static final int color1_title = 2131623968;
        public static final int press_color_to_apply = 2131624065;
        public static final int color1_summary = 2131623967;
        public static final int color2_title = 2131623970;
        public static final int color2_summary = 2131623969;
        public static final int color3_title = 2131623972;
        public static final int color3_summary = 2131623971;
        public static final int color4_title = 2131623974;
        public static final int color4_summary = 2131623973;
    }
    public static final class xml {
        public static final int settings = 2131099648;
    }
}
