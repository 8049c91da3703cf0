package com.htc.focusaudiomanager;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int colorAccent = 2130771969;
        public static final int colorPrimary = 2130771970;
        public static final int colorPrimaryDark = 2130771971;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher_background = 2130837505;
        public static final int ic_launcher_foreground = 2130837506;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 2130968578;
        public static final int ic_launcher_round = 2130968581;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131034117;
    }
}
