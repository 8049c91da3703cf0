package com.htc.unityreadpixel;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131034117;

        private string() {
        }
    }
}
