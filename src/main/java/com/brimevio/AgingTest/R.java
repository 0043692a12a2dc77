package com.brimevio.AgingTest;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int clock_white = 2131034115;
        public static final int mediacontroller_bg = 2131034114;
        public static final int mediacontroller_bg_pressed = 2131034113;
        public static final int transparent = 2131034112;
    }

    public static final class dimen {
        public static final int body_font_size = 2131099648;
        public static final int chronometer_height = 2131099654;
        public static final int chronometer_text_size = 2131099651;
        public static final int chronometer_width = 2131099653;
        public static final int grid_text_size = 2131099650;
        public static final int info_text_size = 2131099649;
        public static final int time_edit_width = 2131099652;
    }

    public static final class drawable {
        public static final int button_selector = 2130837504;
        public static final int focused_application_background = 2130837505;
        public static final int grid_selector = 2130837506;
        public static final int icon = 2130837507;
        public static final int mediacontroller_bg = 2130837508;
        public static final int mediacontroller_button = 2130837509;
        public static final int mediacontroller_pause = 2130837510;
        public static final int mediacontroller_pause01 = 2130837511;
        public static final int mediacontroller_pause02 = 2130837512;
        public static final int mediacontroller_pause_button = 2130837513;
        public static final int mediacontroller_play = 2130837514;
        public static final int mediacontroller_play01 = 2130837515;
        public static final int mediacontroller_play02 = 2130837516;
        public static final int mediacontroller_play_button = 2130837517;
        public static final int mediacontroller_seekbar = 2130837518;
        public static final int mediacontroller_seekbar01 = 2130837519;
        public static final int mediacontroller_seekbar02 = 2130837520;
        public static final int mediacontroller_seekbar_thumb = 2130837521;
        public static final int pressed = 2130837532;
        public static final int pressed_application_background = 2130837522;
        public static final int scrubber_control_disabled_holo = 2130837523;
        public static final int scrubber_control_focused_holo = 2130837524;
        public static final int scrubber_control_normal_holo = 2130837525;
        public static final int scrubber_control_pressed_holo = 2130837526;
        public static final int scrubber_control_selector_holo = 2130837527;
        public static final int scrubber_primary_holo = 2130837528;
        public static final int scrubber_progress_horizontal_holo_dark = 2130837529;
        public static final int scrubber_secondary_holo = 2130837530;
        public static final int scrubber_track_holo_dark = 2130837531;
        public static final int unpressed = 2130837533;
    }

    public static final class id {
        public static final int bt_history_item_1 = 2131361815;
        public static final int bt_history_item_10 = 2131361824;
        public static final int bt_history_item_2 = 2131361816;
        public static final int bt_history_item_3 = 2131361817;
        public static final int bt_history_item_4 = 2131361818;
        public static final int bt_history_item_5 = 2131361819;
        public static final int bt_history_item_6 = 2131361820;
        public static final int bt_history_item_7 = 2131361821;
        public static final int bt_history_item_8 = 2131361822;
        public static final int bt_history_item_9 = 2131361823;
        public static final int chronometer = 2131361800;
        public static final int freq_text = 2131361826;
        public static final int goto_test = 2131361794;
        public static final int history_menu_id = 2131361827;
        public static final int history_tag = 2131361802;
        public static final int history_tv = 2131361814;
        public static final int hold_time = 2131361799;
        public static final int id_default_hours = 2131361796;
        public static final int id_default_minutes = 2131361797;
        public static final int items = 2131361801;
        public static final int main_frame = 2131361803;
        public static final int mediacontroller_file_name = 2131361813;
        public static final int mediacontroller_play_pause = 2131361809;
        public static final int mediacontroller_seekbar = 2131361812;
        public static final int mediacontroller_time_current = 2131361810;
        public static final int mediacontroller_time_total = 2131361811;
        public static final int preview_view = 2131361804;
        public static final int result_container = 2131361798;
        public static final int songProgressBar = 2131361825;
        public static final int test_exit_id = 2131361808;
        public static final int test_info_id = 2131361807;
        public static final int test_item = 2131361795;
        public static final int text_background = 2131361792;
        public static final int tv_test_result_text = 2131361793;
        public static final int video_view = 2131361806;
        public static final int video_view_l = 2131361805;
    }

    public static final class layout {
        public static final int activity_result_dialog = 2130903040;
        public static final int check_items = 2130903041;
        public static final int chronometer_view = 2130903042;
        public static final int grid_item = 2130903043;
        public static final int history_item_activity = 2130903044;
        public static final int main = 2130903045;
        public static final int media_view = 2130903046;
        public static final int mediacontroller = 2130903047;
        public static final int show_history = 2130903048;
        public static final int speaker_aging_test = 2130903049;
    }

    public static final class menu {
        public static final int history_menu = 2131296256;
    }

    public static final class raw {
        public static final int test_video = 2130968576;
        public static final int track11 = 2130968577;
    }

    public static final class string {
        public static final int Video_test_info = 2131165223;
        public static final int VideoView_error_button = 2131165211;
        public static final int VideoView_error_text_invalid_progressive_playback = 2131165208;
        public static final int VideoView_error_text_unknown = 2131165209;
        public static final int VideoView_error_title = 2131165210;
        public static final int all_test_close = 2131165186;
        public static final int all_test_open = 2131165185;
        public static final int app_name = 2131165184;
        public static final int atuopoweronoff_test_end_time = 2131165240;
        public static final int atuopoweronoff_test_start_time = 2131165239;
        public static final int autopoweronOff_in_fact_test_loop = 2131165245;
        public static final int autopoweronOff_need_test_loop = 2131165244;
        public static final int autopoweronOff_test = 2131165238;
        public static final int autopoweronOff_test_result = 2131165241;
        public static final int autoshutdownboot_in_fact_test_loop = 2131165243;
        public static final int autoshutdownboot_need_test_loop = 2131165242;
        public static final int begin = 2131165206;
        public static final int button_ok = 2131165214;
        public static final int camera_test = 2131165202;
        public static final int camera_test_close = 2131165196;
        public static final int camera_test_info = 2131165222;
        public static final int camera_test_open = 2131165195;
        public static final int default_hours = 2131165217;
        public static final int default_minutes = 2131165219;
        public static final int dialog_result_fail = 2131165254;
        public static final int dialog_result_pass = 2131165253;
        public static final int duration_error = 2131165220;
        public static final int duration_text = 2131165215;
        public static final int emmc_test = 2131165205;
        public static final int emmc_test_result_string = 2131165257;
        public static final int explain = 2131165207;
        public static final int final_ram_test_result = 2131165237;
        public static final int history_menu_title = 2131165247;
        public static final int hours_text = 2131165216;
        public static final int main_camera_test = 2131165203;
        public static final int mediacontroller_play_pause = 2131165212;
        public static final int mic_and_receiver_test = 2131165201;
        public static final int mic_and_receiver_test_close = 2131165194;
        public static final int mic_and_receiver_test_open = 2131165193;
        public static final int mic_receiver_test_info = 2131165225;
        public static final int minutes_text = 2131165218;
        public static final int no_record = 2131165248;
        public static final int open_back_camera_error = 2131165213;
        public static final int ram_available_size = 2131165233;
        public static final int ram_in_fact_test_loop = 2131165236;
        public static final int ram_need_test_loop = 2131165235;
        public static final int ram_test = 2131165228;
        public static final int ram_test_end_time = 2131165231;
        public static final int ram_test_result = 2131165229;
        public static final int ram_test_size = 2131165234;
        public static final int ram_test_start_time = 2131165230;
        public static final int ram_total_size = 2131165232;
        public static final int recod_details_item_title = 2131165249;
        public static final int speaker_aging_test_freq_text = 2131165227;
        public static final int speaker_aging_test_title = 2131165226;
        public static final int sub_camera_test = 2131165204;
        public static final int test_ir_remote = 2131165260;
        public static final int test_tag_untested = 2131165246;
        public static final int the_last_time_duration = 2131165221;
        public static final int time_no_record = 2131165250;
        public static final int unlock_title = 2131165252;
        public static final int vibrator_test = 2131165200;
        public static final int vibrator_test_close = 2131165192;
        public static final int vibrator_test_info = 2131165224;
        public static final int vibrator_test_open = 2131165191;
        public static final int video_receiver_test = 2131165199;
        public static final int video_receiver_test_close = 2131165190;
        public static final int video_receiver_test_open = 2131165189;
        public static final int video_test = 2131165198;
        public static final int video_test_close = 2131165188;
        public static final int video_test_open = 2131165187;
        public static final int aging_test_start_time = 2131165197;
        public static final int aging_test_item_time = 2131165251;
        public static final int agintg_test_result = 2131165255;
        public static final int agintg_emmc_test_result = 2131165256;
        public static final int agintg_exit_ps_title = 2131165258;
        public static final int agintg_exit_ps_dialog_title = 2131165259;
    }

    public static final class style {
        public static final int MediaController_SeekBar = 2131230720;
        public static final int MediaController_Text = 2131230721;
        public static final int body = 2131230722;
    }
}
