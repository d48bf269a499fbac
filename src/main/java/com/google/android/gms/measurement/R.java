package com.google.android.gms.measurement;

public final class R {

    public static final class attr {
        public static final int ambientEnabled = 0x7f010013;
        public static final int buttonSize = 0x7f010014;
        public static final int cameraBearing = 0x7f010004;
        public static final int cameraTargetLat = 0x7f010005;
        public static final int cameraTargetLng = 0x7f010006;
        public static final int cameraTilt = 0x7f010007;
        public static final int cameraZoom = 0x7f010008;
        public static final int circleCrop = 0x7f010002;
        public static final int colorScheme = 0x7f010015;
        public static final int imageAspectRatio = 0x7f010001;
        public static final int imageAspectRatioAdjust = 0x7f010000;
        public static final int liteMode = 0x7f010009;
        public static final int mapType = 0x7f010003;
        public static final int scopeUris = 0x7f010016;
        public static final int uiCompass = 0x7f01000a;
        public static final int uiMapToolbar = 0x7f010012;
        public static final int uiRotateGestures = 0x7f01000b;
        public static final int uiScrollGestures = 0x7f01000c;
        public static final int uiTiltGestures = 0x7f01000d;
        public static final int uiZoomControls = 0x7f01000e;
        public static final int uiZoomGestures = 0x7f01000f;
        public static final int useViewLifecycle = 0x7f010010;
        public static final int zOrderOnTop = 0x7f010011;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f090001;
        public static final int common_google_signin_btn_text_dark = 0x7f090012;
        public static final int common_google_signin_btn_text_dark_default = 0x7f090002;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f090003;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f090004;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f090005;
        public static final int common_google_signin_btn_text_light = 0x7f090013;
        public static final int common_google_signin_btn_text_light_default = 0x7f090006;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f090007;
        public static final int common_google_signin_btn_text_light_focused = 0x7f090008;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f090009;
        public static final int common_plus_signin_btn_text_dark = 0x7f090014;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f09000a;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f09000b;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f09000c;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f09000d;
        public static final int common_plus_signin_btn_text_light = 0x7f090015;
        public static final int common_plus_signin_btn_text_light_default = 0x7f09000e;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f09000f;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f090010;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f090011;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020000;
        public static final int common_google_signin_btn_icon_dark = 0x7f020001;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020002;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020003;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020004;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020005;
        public static final int common_google_signin_btn_icon_light = 0x7f020006;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020007;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020008;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020009;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02000a;
        public static final int common_google_signin_btn_text_dark = 0x7f02000b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02000c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02000d;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02000e;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02000f;
        public static final int common_google_signin_btn_text_light = 0x7f020010;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020011;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020012;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020013;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020014;
        public static final int common_ic_googleplayservices = 0x7f020015;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020016;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020017;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020018;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020019;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02001a;
        public static final int common_plus_signin_btn_icon_light = 0x7f02001b;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02001c;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f02001d;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f02001e;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f02001f;
        public static final int common_plus_signin_btn_text_dark = 0x7f020020;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020021;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020022;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020023;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020024;
        public static final int common_plus_signin_btn_text_light = 0x7f020025;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f020026;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020027;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f020028;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f020029;
        public static final int powered_by_google_dark = 0x7f02002b;
        public static final int powered_by_google_light = 0x7f02002c;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0b0000;
        public static final int adjust_width = 0x7f0b0001;
        public static final int auto = 0x7f0b000a;
        public static final int dark = 0x7f0b000b;
        public static final int hybrid = 0x7f0b0003;
        public static final int icon_only = 0x7f0b0007;
        public static final int light = 0x7f0b000c;
        public static final int none = 0x7f0b0002;
        public static final int normal = 0x7f0b0004;
        public static final int satellite = 0x7f0b0005;
        public static final int standard = 0x7f0b0008;
        public static final int terrain = 0x7f0b0006;
        public static final int wide = 0x7f0b0009;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0000;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f050000;
    }
    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f060022;
        public static final int auth_google_play_services_client_google_display_name = 0x7f060023;
        public static final int common_android_wear_notification_needs_update_text = 0x7f060000;
        public static final int common_android_wear_update_text = 0x7f060001;
        public static final int common_android_wear_update_title = 0x7f060002;
        public static final int common_google_play_services_api_unavailable_text = 0x7f060003;
        public static final int common_google_play_services_enable_button = 0x7f060004;
        public static final int common_google_play_services_enable_text = 0x7f060005;
        public static final int common_google_play_services_enable_title = 0x7f060006;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f060007;
        public static final int common_google_play_services_install_button = 0x7f060008;
        public static final int common_google_play_services_install_text_phone = 0x7f060009;
        public static final int common_google_play_services_install_text_tablet = 0x7f06000a;
        public static final int common_google_play_services_install_title = 0x7f06000b;
        public static final int common_google_play_services_invalid_account_text = 0x7f06000c;
        public static final int common_google_play_services_invalid_account_title = 0x7f06000d;
        public static final int common_google_play_services_needs_enabling_title = 0x7f06000e;
        public static final int common_google_play_services_network_error_text = 0x7f06000f;
        public static final int common_google_play_services_network_error_title = 0x7f060010;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f060011;
        public static final int common_google_play_services_notification_ticker = 0x7f060012;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f060013;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f060014;
        public static final int common_google_play_services_unknown_issue = 0x7f060015;
        public static final int common_google_play_services_unsupported_text = 0x7f060016;
        public static final int common_google_play_services_unsupported_title = 0x7f060017;
        public static final int common_google_play_services_update_button = 0x7f060018;
        public static final int common_google_play_services_update_text = 0x7f060019;
        public static final int common_google_play_services_update_title = 0x7f06001a;
        public static final int common_google_play_services_updating_text = 0x7f06001b;
        public static final int common_google_play_services_updating_title = 0x7f06001c;
        public static final int common_open_on_phone = 0x7f06001d;
        public static final int common_signin_button_text = 0x7f06001e;
        public static final int common_signin_button_text_long = 0x7f06001f;
    }
    public static final class style {
    }
    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0x00000002;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000000;
        public static final int[] LoadingImageView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int MapAttrs_ambientEnabled = 0x00000010;
        public static final int MapAttrs_cameraBearing = 0x00000001;
        public static final int MapAttrs_cameraTargetLat = 0x00000002;
        public static final int MapAttrs_cameraTargetLng = 0x00000003;
        public static final int MapAttrs_cameraTilt = 0x00000004;
        public static final int MapAttrs_cameraZoom = 0x00000005;
        public static final int MapAttrs_liteMode = 0x00000006;
        public static final int MapAttrs_mapType = 0x00000000;
        public static final int MapAttrs_uiCompass = 0x00000007;
        public static final int MapAttrs_uiMapToolbar = 0x0000000f;
        public static final int MapAttrs_uiRotateGestures = 0x00000008;
        public static final int MapAttrs_uiScrollGestures = 0x00000009;
        public static final int MapAttrs_uiTiltGestures = 0x0000000a;
        public static final int MapAttrs_uiZoomControls = 0x0000000b;
        public static final int MapAttrs_uiZoomGestures = 0x0000000c;
        public static final int MapAttrs_useViewLifecycle = 0x0000000d;
        public static final int MapAttrs_zOrderOnTop = 0x0000000e;
        public static final int[] MapAttrs = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013
        };
        public static final int SignInButton_buttonSize = 0x00000000;
        public static final int SignInButton_colorScheme = 0x00000001;
        public static final int SignInButton_scopeUris = 0x00000002;
        public static final int[] SignInButton = {
            0x7f010014, 0x7f010015, 0x7f010016
        };
    }
}
