package com.privaria.project.imeskin.skin070402;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int btn_bg_normal=0x7f020000;
        public static final int btn_bg_press=0x7f020001;
        public static final int btn_bg_unenable=0x7f020002;
        public static final int btn_selector=0x7f020003;
        public static final int ic_action_search=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int skb_bg=0x7f020006;
        public static final int skin_main_bg=0x7f020007;
        public static final int splash=0x7f020008;
        public static final int wall=0x7f020009;
    }
    public static final class id {
        public static final int enableIME=0x7f080000;
        public static final int setSkin2wall=0x7f080002;
        public static final int toSkinMananer=0x7f080001;
    }
    public static final class layout {
        public static final int skin_main=0x7f030000;
        public static final int splash=0x7f030001;
    }
    public static final class raw {
        public static final int foxime=0x7f040000;
        public static final int foximeskin_skin070402=0x7f040001;
        public static final int skin070402=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int dialog_msg=0x7f060008;
        public static final int dialog_title=0x7f060007;
        public static final int ensure=0x7f06000a;
        public static final int noimeMsg=0x7f06000c;
        public static final int sdcard_full=0x7f060005;
        public static final int sdcard_nomounted=0x7f060006;
        public static final int skinIconName=0x7f060003;
        public static final int skinManagerMsg=0x7f060009;
        public static final int skinName=0x7f060002;
        public static final int skinZipName=0x7f060001;
        public static final int title_activity_main=0x7f060004;
        public static final int version2lowMsg=0x7f06000b;
    }
    public static final class style {
        public static final int AppTheme=0x7f070000;
    }
}
