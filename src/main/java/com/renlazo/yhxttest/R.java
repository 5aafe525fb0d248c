package com.renlazo.yhxttest;

public final class R {
    public final static class attr {
    }

    public final static class drawable {
        public final static int app_banner = 0x7f020000;
        public final static int app_icon = 0x7f020001;
        public final static int app_icon_round = 0x7f020002;
        public final static int ic_launcher = 0x7f020003;
        public final static int qk_game_load01 = 0x7f020004;
        public final static int qk_game_load02 = 0x7f020005;
        public final static int qk_game_load03 = 0x7f020006;
        public final static int qk_game_load04 = 0x7f020007;
        public final static int qk_game_load05 = 0x7f020008;
        public final static int qk_game_load06 = 0x7f020009;
        public final static int qk_game_load07 = 0x7f02000a;
        public final static int qk_game_load08 = 0x7f02000b;
        public final static int qk_game_loadbg = 0x7f02000c;
        public final static int qk_game_loading = 0x7f02000d;
        public final static int unity_static_splash = 0x7f02000e;
    }

    public final static class id {
        public final static int qk_img_loading = 0x7f060000;
    }

    public final static class layout {
        public final static int qk_game_view_loading = 0x7f030000;
    }

    public final static class string {
        public final static int app_name = 0x7f050000;
    }

    public final static class style {
        public final static int BaseUnityTheme = 0x7f040002;
        public final static int UnityThemeSelector = 0x7f040001;
        public final static int UnityThemeSelector_Translucent = 0x7f040003;
        public final static int qk_game_style_loading = 0x7f040000;
    }
}
