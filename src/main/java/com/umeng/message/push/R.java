package com.umeng.message.push;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int upush_notification_content_color = 2131100780;

        public static int upush_notification_title_color = 2131100781;

    }

    public static final class drawable {
        private drawable() {
        }

        public static int umeng_p_btn_blue = 2131231187;

        public static int umeng_p_fb_close = 2131231188;

        public static int umeng_p_fb_mark = 2131231189;

        public static int umeng_p_fi_close = 2131231190;

        public static int umeng_p_fi_mark = 2131231191;

        public static int umeng_p_interstitial_mark = 2131231192;

        public static int umeng_p_sound_off = 2131231193;

        public static int umeng_p_sound_on = 2131231194;

    }

    public static final class id {
        private id() {
        }

        public static int um_interstitial_bottom = 2131297199;

        public static int um_interstitial_btn_detail = 2131297200;

        public static int um_interstitial_content = 2131297201;

        public static int um_interstitial_frame = 2131297202;

        public static int um_interstitial_iv_close = 2131297203;

        public static int um_interstitial_iv_logo = 2131297204;

        public static int um_interstitial_mark = 2131297205;

        public static int um_interstitial_tv_content = 2131297206;

        public static int um_interstitial_tv_title = 2131297207;

        public static int umeng_fi_close = 2131297208;

        public static int umeng_fi_img = 2131297209;

        public static int umeng_fi_mark = 2131297210;

        public static int upush_notification_app_name = 2131297215;

        public static int upush_notification_banner = 2131297216;

        public static int upush_notification_content = 2131297217;

        public static int upush_notification_content_layout = 2131297218;

        public static int upush_notification_date = 2131297219;

        public static int upush_notification_large_iv = 2131297220;

        public static int upush_notification_shade_iv = 2131297221;

        public static int upush_notification_small_icon = 2131297222;

        public static int upush_notification_title = 2131297223;

        public static int upush_notification_top_layout = 2131297224;

    }

    public static final class layout {
        private layout() {
        }

        public static int umeng_p_fi_layout = 2131493118;

        public static int umeng_p_interstitial_btm_layout = 2131493119;

        public static int umeng_p_interstitial_layout = 2131493120;

        public static int upush_notification_banner_layout = 2131493121;

        public static int upush_notification_shade_layout = 2131493122;

    }

    public static final class string {
        private string() {
        }

        public static int umeng_p_btn_detail = 2131821151;

    }
}
