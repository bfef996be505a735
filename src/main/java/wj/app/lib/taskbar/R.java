package wj.app.lib.taskbar;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0e0000;
        public static final int AppTheme=0x7f0e0001;
        public static final int Text=0x7f0e007f;
        public static final int Text_Medium=0x7f0e0088;
    }

    public static final class string {
        public static final int gps_off=0x7f0d0063;
        public static final int gps_on=0x7f0d0064;
        public static final int mobile_inet_off=0x7f0d0090;
        public static final int mobile_inet_on=0x7f0d0091;
        public static final int mobile_no_simcard=0x7f0d0092;
        public static final int mobile_not_available=0x7f0d0093;
        public static final int voice_is_not_support=0x7f0d0109;
        public static final int wifi_off=0x7f0d0110;
        public static final int wifi_on=0x7f0d0111;
    }
    
    public static final class layout {
        public static final int activity_main=0x7f030017;
        public static final int dialog_confirmation=0x7f030020;
    }

    public static final class id {
        public static final int tv_text=0x7f0b007f;
    }

    public static final class drawable {
        public static final int btn=0x7f02003d;
        public static final int tblib_icon_audio=0x7f020119;
        public static final int tblib_icon_audio_active=0x7f02011a;
        public static final int tblib_icon_audio_unactive=0x7f02011b;
        public static final int tblib_icon_dashboard=0x7f02011f;
        public static final int tblib_icon_dashboard_active=0x7f020120;
        public static final int tblib_icon_dashboard_unactive=0x7f020121;
        public static final int tblib_icon_home=0x7f020125;
        public static final int tblib_icon_home_active=0x7f020126;
        public static final int tblib_icon_home_unactive=0x7f020127;
        public static final int tblib_icon_play=0x7f020131;
        public static final int tblib_icon_rec=0x7f020132;
        public static final int tblib_icon_video=0x7f02013a;
        public static final int tblib_icon_video_active=0x7f02013b;
        public static final int tblib_icon_video_unactive=0x7f02013c;
        public static final int tblib_icon_voice=0x7f02013d;
        public static final int tblib_icon_voice_active=0x7f02013e;
        public static final int tblib_icon_voice_unactive=0x7f02013f;
    }

    public static final class dimen {
        public static final int text_medium=0x7f0a004c;
    }

    public static final class color {
        public static final int btn_bground=0x7f090015;
        public static final int btn_pressed_bground=0x7f090016;
        public static final int dialog_connect_background=0x7f090024;
        public static final int dialog_voice_bground=0x7f090025;
        public static final int dialog_voice_line=0x7f090026;
    }

}
