package demo.test.com.zbar;

/**
 * Auto-generated resource class.
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020056;
        public static final int light_off = 0x7f020057;
        public static final int light_on = 0x7f020058;
        public static final int qr_code_bg = 0x7f020067;
        public static final int scan_line = 0x7f02006c;
        public static final int shadow = 0x7f020070;
    }
    public static final class layout {
        public static final int activity_main = 0x7f04001a;
        public static final int activity_result = 0x7f04001b;
    }
    public static final class menu {
        public static final int menu_main = 0x7f100000;
    }
    public static final class raw {
        public static final int beep = 0x7f070000;
    }
    public static final class string {
        public static final int action_settings = 0x7f080021;
        public static final int app_name = 0x7f08002a;
        public static final int hello_world = 0x7f080051;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a000b;
        public static final int AppTheme = 0x7f0a0090;
    }
    public static final class id {
        public static final int action_settings = 0x7f0e0134;
        public static final int result_button = 0x7f0e006a;
        public static final int result_button2 = 0x7f0e006b;
        public static final int result_image = 0x7f0e0068;
        public static final int result_text = 0x7f0e0069;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090011;
        public static final int activity_vertical_margin = 0x7f090048;
    }
}
