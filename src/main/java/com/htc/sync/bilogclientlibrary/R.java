package com.htc.sync.bilogclientlibrary;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 2130771969;
        public static final int colorPrimary = 2130771970;
        public static final int colorPrimaryDark = 2130771971;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 2130837505;
        public static final int ic_launcher_foreground = 2130837506;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131034117;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130968578;
        public static final int ic_launcher_round = 2130968581;

        private mipmap() {
        }
    }
}
