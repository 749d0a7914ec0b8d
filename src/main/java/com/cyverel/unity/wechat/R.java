package com.cyverel.unity.wechat;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int unregister_from_weixin = 2131493060;
        public static final int target_scene = 2131493021;
        public static final int share_pic_to_weixin = 2131493011;
        public static final int applet_seccode_fail_tip = 2131492913;
        public static final int share_music_to_weixin = 2131493010;
        public static final int share_appdata_to_weixin = 2131493009;
        public static final int errcode_success = 2131492943;
        public static final int send_text = 2131493002;
        public static final int subscribe_message = 2131493019;
        public static final int app_share = 2131492879;
        public static final int app_nextstep = 2131492873;
        public static final int app_edit = 2131492869;
        public static final int result_timeout_err = 2131492989;
        public static final int applet_seccode_tip = 2131492914;
        public static final int cancel_auth = 2131492918;
        public static final int auth = 2131492917;
        public static final int input_mini_program_appid = 2131492968;
        public static final int verify_password_null_tip = 2131493061;
        public static final int fmt_dawn = 2131492950;
        public static final int target_scene_session = 2131493023;
        public static final int fmt_justnow = 2131492954;
        public static final int result_user_cancel = 2131492990;
        public static final int send_webpage = 2131493006;
        public static final int fmt_evening = 2131492951;
        public static final int hello = 2131492967;
        public static final int jump_to_offline_pay = 2131492971;
        public static final int app_prevstep = 2131492875;
        public static final int app_name = 2131492872;
        public static final int check_subscribe_message = 2131492919;
        public static final int app_ok = 2131492874;
        public static final int send_video = 2131493005;
        public static final int enter = 2131492940;
        public static final int fmt_iap_err = 2131492952;
        public static final int get_from_wx_title = 2131492962;
        public static final int share_url_to_weixin = 2131493014;
        public static final int errcode_cancel = 2131492941;
        public static final int register_as_weixin_app_sender = 2131492984;
        public static final int fmt_morning = 2131492957;
        public static final int launch_wx = 2131492972;
        public static final int result_network_err = 2131492986;
        public static final int app_finish = 2131492871;
        public static final int send_img = 2131492998;
        public static final int fmt_longdate = 2131492955;
        public static final int subscribe_mini_program = 2131493020;
        public static final int show_from_wx_tip = 2131493016;
        public static final int get_userInfo_from_weixin = 2131492964;
        public static final int send_img_file_not_exist = 2131492999;
        public static final int share_video_to_weixin = 2131493015;
        public static final int share_text_default = 2131493012;
        public static final int fmt_datetime = 2131492949;
        public static final int fmt_pre_yesterday = 2131492960;
        public static final int target_scene_timeline = 2131493024;
        public static final int app_back = 2131492865;
        public static final int app_continue = 2131492867;
        public static final int goto_send = 2131492965;
        public static final int send_text_default = 2131493003;
        public static final int result_json_decode_err = 2131492985;
        public static final int share_text_to_weixin = 2131493013;
        public static final int send_music = 2131493000;
        public static final int fmt_patime = 2131492959;
        public static final int app_cancel = 2131492866;
        public static final int app_send = 2131492877;
        public static final int app_tip = 2131492880;
        public static final int errcode_deny = 2131492942;
        public static final int target_scene_favorite = 2131493022;
        public static final int errcode_unsupported = 2131492945;
        public static final int receive = 2131492982;
        public static final int is_timeline = 2131492970;
        public static final int errcode_unknown = 2131492944;
        public static final int app_save = 2131492876;
        public static final int headimg = 2131492966;
        public static final int qrcode_scanned = 2131492980;
        public static final int app_find = 2131492870;
        public static final int fmt_afternoon = 2131492947;
        public static final int reg = 2131492983;
        public static final int fmt_noon = 2131492958;
        public static final int get_token_from_weixin = 2131492963;
        public static final int qrcode_wait_for_scan = 2131492981;
        public static final int fmt_in60min = 2131492953;
        public static final int result_normal_err = 2131492987;
        public static final int app_delete = 2131492868;
        public static final int send_to_wx_title = 2131493004;
        public static final int fmt_longtime = 2131492956;
        public static final int check_timeline_supported = 2131492920;
        public static final int app_set = 2131492878;
        public static final int fmt_date = 2131492948;
        public static final int send_pic = 2131493001;
        public static final int result_succ = 2131492988;
        public static final int show_from_wx_title = 2131493017;
    }

    public static final class array {
        private array() {}
        public static final int send_img_item = 2130837505;
        public static final int send_webpage_item = 2130837508;
        public static final int send_video_item = 2130837507;
        public static final int send_emoji_item_format = 2130837504;
        public static final int send_music_item = 2130837506;
    }
}
