package wj.app.lib.dialogs;

public final class R {
    public static final class dimen {
        public static final int dialog_height=0x7f0a005f;
        public static final int error_margin=0x7f0a0060;
        public static final int error_message=0x7f0a0061;
        public static final int error_pic_height=0x7f0a0062;
        public static final int error_pic_width=0x7f0a0063;
        public static final int message_height=0x7f0a0064;
        public static final int system_big_body=0x7f0a003e;
        public static final int system_big_buttonless_height=0x7f0a003f;
        public static final int system_big_divider=0x7f0a0040;
        public static final int system_big_header=0x7f0a0041;
        public static final int system_big_height=0x7f0a0042;
        public static final int system_big_width=0x7f0a0043;
        public static final int text_header=0x7f0a004a;
        public static final int text_system_big=0x7f0a004f;
    }
    public static final class drawable {
        public static final int bg_gray_rounded=0x7f020037;
        public static final int button_cancel=0x7f020074;
        public static final int button_ok=0x7f020075;
        public static final int button_text_color=0x7f020077;
        public static final int cancel_disabled=0x7f020079;
        public static final int cancel_enabled=0x7f02007a;
        public static final int cancel_focused=0x7f02007b;
        public static final int cancel_pressed=0x7f02007c;
        public static final int cbx=0x7f02007d;
        public static final int dialogs_icon_check_small_unchecked=0x7f0200a0;
        public static final int dialogs_icon_chek_small_checked=0x7f0200a1;
        public static final int gray_ok=0x7f0200ad;
        public static final int gray_ok_enabled=0x7f0200ae;
        public static final int ic_launcher=0x7f0200af;
        public static final int icon_warning_colour=0x7f020104;
        public static final int ok_disabled=0x7f020108;
        public static final int ok_enabled=0x7f020109;
        public static final int ok_focused=0x7f02010a;
        public static final int ok_pressed=0x7f02010b;
        public static final int sync_progressbar=0x7f020118;
    }
    public static final class color {
        public static final int beaver=0x7f09000a;
        public static final int bground=0x7f09000b;
        public static final int black_transparent=0x7f09000c;
        public static final int dark_gray=0x7f090023;
        public static final int main_menu_background=0x7f09003b;
        public static final int ring_indicator_percents=0x7f09004f;
        public static final int titlebar=0x7f090059;
        public static final int titlebar_green=0x7f09005a;
    }
    public static final class layout {
        public static final int dialog_error=0x7f030021;
        public static final int dialog_popup=0x7f030022;
        public static final int dialog_progress=0x7f030023;
        public static final int dialog_system=0x7f030024;
        public static final int dialog_system_big=0x7f030025;
        public static final int dialog_system_big_buttonless=0x7f030026;
        public static final int dialog_system_buttonless=0x7f030027;
        public static final int dialog_text=0x7f030028;
        public static final int dialog_wait=0x7f030029;
    }
    public static final class string {
        public static final int dialoglib_cancel=0x7f0d004c;
        public static final int dialoglib_ok=0x7f0d004d;
        public static final int lazy_coder=0x7f0d006e;
    }
    public static final class style {
        public static final int AppTheme=0x7f0e0001;
        public static final int Button=0x7f0e0063;
        public static final int ButtonBarStyle=0x7f0e0065;
        public static final int ButtonOKStyle=0x7f0e0066;
        public static final int Button_OK=0x7f0e0064;
        public static final int Dialog=0x7f0e0067;
        public static final int MyActionBar=0x7f0e006b;
        public static final int MyActionBarTabStyle=0x7f0e006c;
        public static final int Text=0x7f0e007f;
        public static final int Text_Bold=0x7f0e0080;
        public static final int Text_Date=0x7f0e0081;
        public static final int Text_EmptyList=0x7f0e0082;
        public static final int Text_ErrorMessage=0x7f0e0083;
        public static final int Text_Header=0x7f0e0086;
        public static final int Text_SBHeader=0x7f0e0089;
        public static final int Text_SystemBig=0x7f0e008b;
        public static final int progress_indicator=0x7f0e0101;
    }
    public static final class id {
        public static final int big_buttonless_header=0x7f0b009a;
        public static final int big_buttonless_message=0x7f0b009b;
        public static final int big_cancel=0x7f0b0099;
        public static final int big_header=0x7f0b0094;
        public static final int big_message=0x7f0b0096;
        public static final int big_ok=0x7f0b0098;
        public static final int customtitlebar=0x7f0b00a5;
        public static final int divider=0x7f0b0088;
        public static final int divider_text=0x7f0b00a3;
        public static final int error_cancel=0x7f0b0086;
        public static final int error_divider=0x7f0b0082;
        public static final int error_divider2=0x7f0b0084;
        public static final int error_header=0x7f0b0081;
        public static final int error_message=0x7f0b0083;
        public static final int error_ok=0x7f0b0085;
        public static final int header_container=0x7f0b0080;
        public static final int ok=0x7f0b00a4;
        public static final int popup_header=0x7f0b0087;
        public static final int popup_message=0x7f0b0089;
        public static final int progress=0x7f0b00a6;
        public static final int progress_text=0x7f0b008a;
        public static final int progressbar=0x7f0b008b;
        public static final int scroll=0x7f0b0095;
        public static final int sv=0x7f0b00a1;
        public static final int system_big_container=0x7f0b0093;
        public static final int system_big_divider=0x7f0b0097;
        public static final int system_buttonless_checkbox=0x7f0b00a0;
        public static final int system_buttonless_header=0x7f0b009c;
        public static final int system_buttonless_header_divider=0x7f0b009d;
        public static final int system_buttonless_message=0x7f0b009f;
        public static final int system_buttonless_message_view=0x7f0b009e;
        public static final int system_cancel=0x7f0b0092;
        public static final int system_divider=0x7f0b0090;
        public static final int system_header=0x7f0b008c;
        public static final int system_header_divider=0x7f0b008d;
        public static final int system_message=0x7f0b008f;
        public static final int system_message_view=0x7f0b008e;
        public static final int system_ok=0x7f0b0091;
        public static final int tv=0x7f0b00a2;
    }
}
