package com.github.soltalia.nyp_eas;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int slide_in_left = 2130772012;
        public static int slide_in_right = 2130772013;
        public static int slide_out_left = 2130772014;
        public static int slide_out_right = 2130772015;
    }

    public static final class array {
        private array() {}

        public static int alertSoundDurationEntries = 2130903040;
        public static int alertSoundDurationEntryValues = 2130903041;
        public static int minimumAlertLevelDescriptions = 2130903042;
        public static int minimumAlertLevelEntries = 2130903043;
        public static int minimumAlertLevelEntryValues = 2130903044;
    }

    public static final class color {
        private color() {}

        public static int colorAccent = 2131099695;

        public static int colorBackground = 2131099696;

        public static int colorCountdownPostImpact = 2131099697;

        public static int colorCountdownPostImpactSafe = 2131099698;

        public static int colorCountdownPreImpact = 2131099699;

        public static int colorMapBackground = 2131099700;

        public static int colorPrimary = 2131099701;

        public static int colorPrimaryDark = 2131099702;

        public static int colorTextAccent = 2131099703;

        public static int colorTextPrimary = 2131099704;

        public static int colorTooltipBackground = 2131099705;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131165265;

        public static int activity_vertical_margin = 2131165266;

        public static int button_margin = 2131165268;

        public static int button_padding = 2131165269;

        public static int card_margin_normal = 2131165270;

        public static int card_margin_small = 2131165271;

        public static int fab_margin = 2131165334;

        public static int text_margin = 2131165985;
    }

    public static final class drawable {
        private drawable() {}

        public static int button_active = 2131230850;
        public static int button_inactive = 2131230851;
        public static int ic_audio = 2131230880;
        public static int ic_compass = 2131230889;
        public static int ic_compass_northsouth = 2131230890;
        public static int ic_disabled = 2131230891;
        public static int ic_drinking_water_tool = 2131230892;
        public static int ic_email = 2131230893;
        public static int ic_emergency_alert = 2131230894;
        public static int ic_home = 2131230895;
        public static int ic_iodide = 2131230896;
        public static int ic_launcher = 2131230898;
        public static int ic_launcher_background = 2131230899;
        public static int ic_launcher_foreground = 2131230900;
        public static int ic_material_question_mark = 2131230904;
        public static int ic_nypalert_logo = 2131230909;
        public static int ic_play = 2131230910;
        public static int ic_radiological_event = 2131230911;
        public static int ic_settings = 2131230913;
        public static int ic_share = 2131230914;
        public static int ic_sos = 2131230915;
        public static int ic_stop_alarm = 2131230916;
        public static int ic_threat_black = 2131230917;
        public static int ic_threat_green = 2131230918;
        public static int ic_threat_orange = 2131230919;
        public static int ic_threat_red = 2131230920;
        public static int ic_threat_yellow = 2131230921;
        public static int ic_tips = 2131230922;
        public static int ic_version = 2131230923;
        public static int ic_vibration = 2131230924;
        public static int ic_wrench = 2131230925;
    }

    public static final class id {
        private id() {}

        public static int action_settings = 2131296323;
        public static int alertDesc = 2131296330;
        public static int alertTitle = 2131296331;
        public static int alerts = 2131296332;
        public static int bottomContainer = 2131296356;
        public static int bottom_navigation = 2131296357;
        public static int btn_close_compass = 2131296362;
        public static int btn_stop_sos = 2131296363;
        public static int category_button_container = 2131296369;
        public static int compass_degrees = 2131296388;
        public static int compass_direction = 2131296389;
        public static int compass_image = 2131296390;
        public static int dialog_subtitle = 2131296421;
        public static int dialog_title = 2131296422;
        public static int donate_button = 2131296430;
        public static int empty_view = 2131296449;
        public static int faq_answer = 2131296458;
        public static int faq_card_view = 2131296459;
        public static int faq_list = 2131296460;
        public static int faq_question = 2131296461;
        public static int faq_watch_video = 2131296462;
        public static int go_to_livestream = 2131296481;
        public static int icon = 2131296495;
        public static int image = 2131296502;
        public static int nav_faq = 2131296586;
        public static int nav_home = 2131296587;
        public static int nav_settings = 2131296588;
        public static int nav_tips = 2131296589;
        public static int nav_tools = 2131296590;
        public static int noAlerts = 2131296601;
        public static int placeholder_text = 2131296642;
        public static int settings = 2131296689;
        public static int time = 2131296760;
        public static int tip_description = 2131296761;
        public static int tip_read_more = 2131296762;
        public static int tip_title = 2131296763;
        public static int tips_list = 2131296764;
        public static int tool_card_view = 2131296769;
        public static int tool_description = 2131296770;
        public static int tool_icon = 2131296771;
        public static int tool_title = 2131296772;
        public static int tools_recycler_view = 2131296773;
    }

    public static final class layout {
        private layout() {}

        public static int activity_faq = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_prepping_tips = 2131492894;
        public static int activity_tools = 2131492895;
        public static int alert_view = 2131492896;
        public static int dialog_compass = 2131492913;
        public static int dialog_sos_light = 2131492914;
        public static int dialog_title_with_subtitle = 2131492915;
        public static int faq_list_item = 2131492917;
        public static int list_preference_with_preference_description = 2131492921;
        public static int loading_menu_item_layout = 2131492922;
        public static int settings_activity = 2131492999;
        public static int tips_list_item = 2131493001;
        public static int tool_card_item = 2131493002;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_navigation_menu = 2131623936;
        public static int menu_scrolling = 2131623937;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;
    }

    public static final class raw {
        private raw() {}

        public static int default_alarm = 2131820544;
        public static int faq_data = 2131820545;
        public static int pager_alert = 2131820547;
        public static int tips_data = 2131820548;
    }

    public static final class string {
        private string() {}

        public static int action_settings = 2131886107;

        public static int app_name = 2131886109;

        public static int gcm_defaultSenderId = 2131886154;

        public static int google_api_key = 2131886155;

        public static int google_app_id = 2131886156;

        public static int google_crash_reporting_api_key = 2131886157;

        public static int google_storage_bucket = 2131886158;

        public static int messages_header = 2131886200;

        public static int project_id = 2131886270;

        public static int sync_header = 2131886279;

        public static int title_activity_settings = 2131886280;
    }

    public static final class style {
        private style() {}

        public static int NypTheme = 2131951927;

        public static int NypTheme_AppBarOverlay = 2131951928;

        public static int NypTheme_NoActionBar = 2131951929;

        public static int NypTheme_PopupOverlay = 2131951930;

        public static int spinner = 2131952767;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int root_preferences = 2132082690;
    }
}
