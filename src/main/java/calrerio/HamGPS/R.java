package calrerio.HamGPS;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 0x7f060021;
        public static int purple_200 = 0x7f0603a4;
        public static int purple_500 = 0x7f0603a5;
        public static int purple_700 = 0x7f0603a6;
        public static int teal_200 = 0x7f0603b3;
        public static int teal_700 = 0x7f0603b4;
        public static int white = 0x7f0603b7;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f070051;
        public static int activity_vertical_margin = 0x7f070052;
        public static int camera_preview_textSize = 0x7f070054;
        public static int nav_header_vertical_spacing = 0x7f0703f3;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int accelerometer = 0x7f080077;
        public static int barometer = 0x7f08007a;
        public static int battery = 0x7f08007b;
        public static int compass_0 = 0x7f080084;
        public static int compass_10 = 0x7f080085;
        public static int compass_100 = 0x7f080086;
        public static int compass_110 = 0x7f080087;
        public static int compass_120 = 0x7f080088;
        public static int compass_130 = 0x7f080089;
        public static int compass_140 = 0x7f08008a;
        public static int compass_150 = 0x7f08008b;
        public static int compass_160 = 0x7f08008c;
        public static int compass_170 = 0x7f08008d;
        public static int compass_180 = 0x7f08008e;
        public static int compass_190 = 0x7f08008f;
        public static int compass_20 = 0x7f080090;
        public static int compass_200 = 0x7f080091;
        public static int compass_210 = 0x7f080092;
        public static int compass_220 = 0x7f080093;
        public static int compass_230 = 0x7f080094;
        public static int compass_240 = 0x7f080095;
        public static int compass_250 = 0x7f080096;
        public static int compass_260 = 0x7f080097;
        public static int compass_270 = 0x7f080098;
        public static int compass_280 = 0x7f080099;
        public static int compass_290 = 0x7f08009a;
        public static int compass_30 = 0x7f08009b;
        public static int compass_300 = 0x7f08009c;
        public static int compass_310 = 0x7f08009d;
        public static int compass_320 = 0x7f08009e;
        public static int compass_330 = 0x7f08009f;
        public static int compass_340 = 0x7f0800a0;
        public static int compass_350 = 0x7f0800a1;
        public static int compass_40 = 0x7f0800a2;
        public static int compass_50 = 0x7f0800a3;
        public static int compass_60 = 0x7f0800a4;
        public static int compass_70 = 0x7f0800a5;
        public static int compass_80 = 0x7f0800a6;
        public static int compass_90 = 0x7f0800a7;
        public static int compass_base = 0x7f0800a8;
        public static int hygrometer = 0x7f0800ae;
        public static int ic_android = 0x7f0800af;
        public static int ic_camera = 0x7f0800b8;
        public static int ic_compass = 0x7f0800bb;
        public static int ic_dialog_error = 0x7f0800bc;
        public static int ic_dialog_info = 0x7f0800bd;
        public static int ic_launcher = 0x7f0800c1;
        public static int ic_satellite = 0x7f0800ca;
        public static int ic_sensors = 0x7f0800cc;
        public static int ic_settings = 0x7f0800cd;
        public static int ic_target = 0x7f0800ce;
        public static int luxometer = 0x7f0800cf;
        public static int magnetometer = 0x7f0800dc;
        public static int moon00 = 0x7f0800e7;
        public static int moon01 = 0x7f0800e8;
        public static int moon02 = 0x7f0800e9;
        public static int moon03 = 0x7f0800ea;
        public static int moon04 = 0x7f0800eb;
        public static int moon05 = 0x7f0800ec;
        public static int moon06 = 0x7f0800ed;
        public static int moon07 = 0x7f0800ee;
        public static int moon08 = 0x7f0800ef;
        public static int moon09 = 0x7f0800f0;
        public static int moon10 = 0x7f0800f1;
        public static int moon11 = 0x7f0800f2;
        public static int moon12 = 0x7f0800f3;
        public static int moon13 = 0x7f0800f4;
        public static int moon14 = 0x7f0800f5;
        public static int moon15 = 0x7f0800f6;
        public static int moon16 = 0x7f0800f7;
        public static int moon17 = 0x7f0800f8;
        public static int moon18 = 0x7f0800f9;
        public static int moon19 = 0x7f0800fa;
        public static int moon20 = 0x7f0800fb;
        public static int moon21 = 0x7f0800fc;
        public static int moon22 = 0x7f0800fd;
        public static int moon23 = 0x7f0800fe;
        public static int moon24 = 0x7f0800ff;
        public static int moon25 = 0x7f080100;
        public static int moon26 = 0x7f080101;
        public static int moon27 = 0x7f080102;
        public static int moon28 = 0x7f080103;
        public static int moon29 = 0x7f080104;
        public static int moon30 = 0x7f080105;
        public static int moon31 = 0x7f080106;
        public static int satellite = 0x7f08013b;
        public static int side_nav_bar = 0x7f08013c;
        public static int sun = 0x7f08013d;
        public static int thermometer = 0x7f08013f;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_addPosition = 0x7f090034;
        public static int action_addTarget = 0x7f090035;
        public static int action_check_permissions = 0x7f09003d;
        public static int action_clearTarget = 0x7f09003e;
        public static int action_exportDB = 0x7f090042;
        public static int action_importDB = 0x7f090044;
        public static int action_mergeDB = 0x7f090047;
        public static int action_setTarget = 0x7f09004b;
        public static int app_bar_main = 0x7f09005b;
        public static int astroImage = 0x7f09005e;
        public static int cameraOverlay = 0x7f090077;
        public static int coordsButton = 0x7f090096;
        public static int delete = 0x7f0900a3;
        public static int drawer_header_text = 0x7f0900bb;
        public static int drawer_layout = 0x7f0900bc;
        public static int editLocator = 0x7f0900c3;
        public static int editName = 0x7f0900c4;
        public static int emptylistview = 0x7f0900c9;
        public static int idFrameLayout = 0x7f0900fb;
        public static int imageView = 0x7f090100;
        public static int list_image = 0x7f090114;
        public static int listview = 0x7f090116;
        public static int mobile_navigation = 0x7f090136;
        public static int nav_about = 0x7f090155;
        public static int nav_camera = 0x7f090156;
        public static int nav_compass = 0x7f090157;
        public static int nav_host_fragment_content_main = 0x7f09015a;
        public static int nav_satellites = 0x7f09015b;
        public static int nav_sensors = 0x7f09015c;
        public static int nav_settings = 0x7f09015d;
        public static int nav_target = 0x7f09015e;
        public static int previewView = 0x7f09019e;
        public static int satelliteName = 0x7f0901af;
        public static int satellitePosition = 0x7f0901b0;
        public static int satelliteSignal = 0x7f0901b1;
        public static int sensorImage = 0x7f0901cb;
        public static int sensorName = 0x7f0901cc;
        public static int sensorValue = 0x7f0901cd;
        public static int sensorVendor = 0x7f0901ce;
        public static int shareTarget = 0x7f0901cf;
        public static int skyButton = 0x7f0901d9;
        public static int targetDistance = 0x7f09020a;
        public static int targetLocator = 0x7f09020b;
        public static int targetName = 0x7f09020c;
        public static int textView = 0x7f090214;
        public static int thumbnail = 0x7f09021e;
        public static int toolbar = 0x7f090224;

        private id() {
        }
    }

    public static final class layout {
        public static int about_fragment = 0x7f0c001c;
        public static int activity_main = 0x7f0c001d;
        public static int app_bar_main = 0x7f0c001e;
        public static int camera_fragment = 0x7f0c001f;
        public static int compass_fragment = 0x7f0c0020;
        public static int nav_header_main = 0x7f0c006a;
        public static int satellites_fragment = 0x7f0c0081;
        public static int satellites_list_item = 0x7f0c0082;
        public static int sensor_list_item = 0x7f0c0086;
        public static int sensors_fragment = 0x7f0c0087;
        public static int settings_fragment = 0x7f0c0088;
        public static int target_fragment = 0x7f0c008a;
        public static int target_list_item = 0x7f0c008b;

        private layout() {
        }
    }

    public static final class menu {
        public static int about_menu = 0x7f0e0000;
        public static int activity_main_drawer = 0x7f0e0001;
        public static int compass_menu = 0x7f0e0002;
        public static int target_context_menu = 0x7f0e0003;
        public static int target_menu = 0x7f0e0004;

        private menu() {
        }
    }

    public static final class navigation {
        public static int mobile_navigation = 0x7f0f0000;

        private navigation() {
        }
    }

    public static final class string {
        public static int about_text = 0x7f11001b;
        public static int app_name = 0x7f11001d;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_HamGPS = 0x7f12028b;
        public static int Theme_HamGPS_AppBarOverlay = 0x7f12028c;
        public static int Theme_HamGPS_NoActionBar = 0x7f12028d;
        public static int Theme_HamGPS_PopupOverlay = 0x7f12028e;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;
        public static int settings = 0x7f140006;

        private xml() {
        }
    }

    public static final class array {
        public static int altitudes = 0x7f030000;
        public static int altitudes_values = 0x7f030001;
        public static int day_colors = 0x7f030002;
        public static int day_colors_values = 0x7f030003;
        public static int speeds = 0x7f030004;
        public static int speeds_values = 0x7f030005;
        public static int temperatures = 0x7f030006;
        public static int temperatures_values = 0x7f030007;

        private array() {
        }
    }
}
