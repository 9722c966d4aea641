package com.gr.buirai;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int backg = 2131034114;
        public static int ic_launcher_background = 2131034202;
        public static int ic_launcher_foreground = 2131034203;
        public static int ic_launcher_foreground_art = 2131034204;
        public static int identy = 2131034205;
        public static int support = 2131034219;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131492865;
    }
}
