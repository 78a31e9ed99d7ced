package com.renrovan.framework.channel.global;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int loginName = 0x7f0600d1;
        public static final int loginPlatformItemsBg = 0x7f0600d2;
        public static final int loginSelectTitleBg = 0x7f0600d3;

        private color() {
        }

    }

    public static final class dimen {
        public static final int loginSelectItemBgRadius = 0x7f070147;

        private dimen() {
        }

    }

    public static final class drawable {
        public static final int tgs_bg_icon1 = 0x7f080286;
        public static final int tgs_bg_icon2 = 0x7f080287;
        public static final int tgs_bg_icon3 = 0x7f080288;
        public static final int tgs_button_disable_style = 0x7f080289;
        public static final int tgs_button_enable_style = 0x7f08028a;
        public static final int tgs_icon_account_bind = 0x7f08028b;
        public static final int tgs_icon_back = 0x7f08028c;
        public static final int tgs_icon_close = 0x7f08028d;
        public static final int tgs_icon_discord = 0x7f08028e;
        public static final int tgs_icon_email = 0x7f08028f;
        public static final int tgs_icon_facebook = 0x7f080290;
        public static final int tgs_icon_funtap = 0x7f080291;
        public static final int tgs_icon_google_play_game = 0x7f080292;
        public static final int tgs_icon_googleplay = 0x7f080293;
        public static final int tgs_icon_huawei = 0x7f080294;
        public static final int tgs_icon_line = 0x7f080295;
        public static final int tgs_icon_twitter = 0x7f080297;
        public static final int tgs_icon_vk = 0x7f080298;
        public static final int tgs_k1d23_close = 0x7f080299;
        public static final int tgs_k1d23_get_verify_code_bg = 0x7f08029a;
        public static final int tgs_k1d23_icon_bind_email = 0x7f08029b;
        public static final int tgs_k1d23_icon_email = 0x7f08029c;
        public static final int tgs_k1d23_icon_facebook = 0x7f08029d;
        public static final int tgs_k1d23_icon_google = 0x7f08029e;
        public static final int tgs_k1d23_icon_phone = 0x7f08029f;
        public static final int tgs_k1d23_icon_verify_code = 0x7f0802a0;
        public static final int tgs_k1d23_input_style = 0x7f0802a1;
        public static final int tgs_k1d23_login_common_bg = 0x7f0802a2;
        public static final int tgs_k1d23_login_item_bg = 0x7f0802a3;
        public static final int tgs_k1d23_yellow_button_bg = 0x7f0802a4;
        public static final int tgs_k1d2_button_bg = 0x7f0802a5;
        public static final int tgs_k1d2_close = 0x7f0802a6;
        public static final int tgs_k1d2_get_code_button_bg = 0x7f0802a7;
        public static final int tgs_k1d2_icon_email = 0x7f0802a8;
        public static final int tgs_k1d2_icon_email_bind = 0x7f0802a9;
        public static final int tgs_k1d2_icon_facebook = 0x7f0802aa;
        public static final int tgs_k1d2_icon_facebook_bind = 0x7f0802ab;
        public static final int tgs_k1d2_icon_google = 0x7f0802ac;
        public static final int tgs_k1d2_icon_google_bind = 0x7f0802ad;
        public static final int tgs_k1d2_icon_input = 0x7f0802ae;
        public static final int tgs_k1d2_icon_line = 0x7f0802af;
        public static final int tgs_k1d2_icon_line_bind = 0x7f0802b0;
        public static final int tgs_k1d2_icon_twitter = 0x7f0802b1;
        public static final int tgs_k1d2_icon_twitter_bind = 0x7f0802b2;
        public static final int tgs_k1d2_icon_verify_code = 0x7f0802b3;
        public static final int tgs_k1d2_icon_vk = 0x7f0802b4;
        public static final int tgs_k1d2_icon_vk_bind = 0x7f0802b5;
        public static final int tgs_k1d2_input_style = 0x7f0802b6;
        public static final int tgs_k1d2_login_common_bg = 0x7f0802b7;
        public static final int tgs_login_button_blue_bg = 0x7f0802b8;
        public static final int tgs_login_button_green_bg = 0x7f0802b9;
        public static final int tgs_login_close = 0x7f0802ba;
        public static final int tgs_login_dialog_bg = 0x7f0802bb;
        public static final int tgs_login_input_bg = 0x7f0802bc;
        public static final int tgs_login_top_bg = 0x7f0802bd;
        public static final int tgs_selector_text = 0x7f0802be;

        private drawable() {
        }

    }

    public static final class id {
        public static final int email_login_dialog_close_back = 0x7f0a0176;
        public static final int email_login_dialog_rootFL = 0x7f0a0177;
        public static final int email_login_dialog_titleTV = 0x7f0a0178;
        public static final int itemLogin_bindIconIV = 0x7f0a020f;
        public static final int itemLogin_iconIV = 0x7f0a0210;
        public static final int itemLogin_itemLL = 0x7f0a0211;
        public static final int itemLogin_nameTV = 0x7f0a0212;
        public static final int loginDialogContainer = 0x7f0a024e;
        public static final int login_dialog_closeIV = 0x7f0a024f;
        public static final int login_dialog_rootFL = 0x7f0a0250;
        public static final int login_dialog_titleTV = 0x7f0a0251;
        public static final int tgs_back_to_login_page = 0x7f0a0489;
        public static final int tgs_clear_phone_no_btn = 0x7f0a048a;
        public static final int tgs_email_code_et = 0x7f0a0490;
        public static final int tgs_email_et = 0x7f0a0491;
        public static final int tgs_email_login_btn = 0x7f0a0492;
        public static final int tgs_get_email_code_btn = 0x7f0a0493;

        private id() {
        }


    }

    public static final class layout {
        public static final int tgs_email_login_dialog = 0x7f0d0177;
        public static final int tgs_email_login_dialog_k1d2 = 0x7f0d0178;
        public static final int tgs_email_login_dialog_k1d23 = 0x7f0d0179;
        public static final int tgs_item_login = 0x7f0d017a;
        public static final int tgs_item_login_k1d2 = 0x7f0d017b;
        public static final int tgs_item_login_k1d23 = 0x7f0d017c;
        public static final int tgs_login_dialog = 0x7f0d017d;
        public static final int tgs_login_dialog_k1d2 = 0x7f0d017e;
        public static final int tgs_login_dialog_k1d23 = 0x7f0d017f;

        private layout() {
        }
    }

    public static final class string {
        public static final int FunTap = 0x7f120006;
        public static final int HuaweiHms = 0x7f120007;
        public static final int anonymous = 0x7f12005f;
        public static final int bind = 0x7f120072;
        public static final int discord = 0x7f1200ca;
        public static final int email = 0x7f1200d0;
        public static final int email_input_code_hint = 0x7f1200d1;
        public static final int email_input_hint = 0x7f1200d2;
        public static final int facebook = 0x7f12012c;
        public static final int get_code = 0x7f120135;
        public static final int get_code_after_seconds = 0x7f120136;
        public static final int googlePlay = 0x7f120138;
        public static final int googlePlayGames = 0x7f120139;
        public static final int line = 0x7f120167;
        public static final int login = 0x7f120169;
        public static final int loginFailed = 0x7f12016a;
        public static final int switchAccount = 0x7f1202ae;
        public static final int tgs_email_login_or_register = 0x7f120359;
        public static final int tgs_get_code_fail = 0x7f12035a;
        public static final int tgs_get_code_success = 0x7f12035b;
        public static final int tgs_switch_account = 0x7f120370;
        public static final int twitter = 0x7f120374;
        public static final int vk = 0x7f12037b;

        private string() {
        }

    }

    public static final class xml {
        public static final int flexion_backup_rules = 0x7f150003;

        private xml() {
        }
    }

}
