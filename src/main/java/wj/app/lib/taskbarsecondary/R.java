package wj.app.lib.taskbarsecondary;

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
        public static final int send_feedback=0x7f0d00d4;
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
        public static final int bg_black_white_border=0x7f020034;
        public static final int btn=0x7f02003d;
        public static final int e_mobile=0x7f0200a4;
        public static final int e_mobile_active=0x7f0200a5;
        public static final int e_mobile_no_sim=0x7f0200a6;
        public static final int feedback=0x7f0200a8;
        public static final int feedback_active=0x7f0200a9;
        public static final int tblib_icon_contacts=0x7f02011c;
        public static final int tblib_icon_contacts_active=0x7f02011d;
        public static final int tblib_icon_contacts_unactive=0x7f02011e;
        public static final int tblib_icon_gps_off=0x7f020122;
        public static final int tblib_icon_gps_on=0x7f020123;
        public static final int tblib_icon_gps_on_sputnic=0x7f020124;
        public static final int tblib_icon_message=0x7f020128;
        public static final int tblib_icon_message_active=0x7f020129;
        public static final int tblib_icon_message_unactive=0x7f02012a;
        public static final int tblib_icon_no_signal=0x7f02012b;
        public static final int tblib_icon_online_active=0x7f02012c;
        public static final int tblib_icon_online_unactive=0x7f02012d;
        public static final int tblib_icon_phone=0x7f02012e;
        public static final int tblib_icon_phone_active=0x7f02012f;
        public static final int tblib_icon_phone_unactive=0x7f020130;
        public static final int tblib_icon_signal_full=0x7f020133;
        public static final int tblib_icon_signal_low=0x7f020134;
        public static final int tblib_icon_signal_middle=0x7f020135;
        public static final int tblib_icon_sinchron_green=0x7f020136;
        public static final int tblib_icon_sinchron_orange=0x7f020137;
        public static final int tblib_icon_sinchron_red=0x7f020138;
        public static final int tblib_icon_sinchron_white=0x7f020139;
        public static final int wi_fi=0x7f020141;
        public static final int wi_fi_active=0x7f020142;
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
