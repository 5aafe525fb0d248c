package com.renlazo.yhxttest.resources;

public final class R {
    public final static class attr {
    }

    public final static class drawable {
        public final static int app_banner = 2130837504;
        public final static int app_icon = 2130837505;
        public final static int app_icon_round = 2130837506;
        public final static int ic_launcher = 2130837507;
        public final static int qk_game_load01 = 2130837508;
        public final static int qk_game_load02 = 2130837509;
        public final static int qk_game_load03 = 2130837510;
        public final static int qk_game_load04 = 2130837511;
        public final static int qk_game_load05 = 2130837512;
        public final static int qk_game_load06 = 2130837513;
        public final static int qk_game_load07 = 2130837514;
        public final static int qk_game_load08 = 2130837515;
        public final static int qk_game_loadbg = 2130837516;
        public final static int qk_game_loading = 2130837517;
        public final static int unity_static_splash = 2130837518;
    }

    public final static class id {
        public final static int qk_img_loading = 2131099648;
    }

    public final static class layout {
        public final static int qk_game_view_loading = 2130903040;
    }

    public final static class string {
        public final static int app_name = 2131034112;
    }

    public final static class style {
        public final static int BaseUnityTheme = 2130968578;
        public final static int UnityThemeSelector = 2130968577;
        public final static int UnityThemeSelector_Translucent = 2130968579;
        public final static int qk_game_style_loading = 2130968576;
    }
}
