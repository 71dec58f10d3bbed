package fr.selsalin.tvslidelauncher;

public final class R {
    private R() {}

    public static final class anim {
        public static int button_click = 0x7f010018;
        public static int fade_in = 0x7f01001d;
        public static int loading_rotate = 0x7f010023;
        public static int pulse = 0x7f01002f;
        public static int slide_up = 0x7f010030;

        private anim() {}
    }

    public static final class animator {
        public static int button_state_animator = 0x7f020000;
        public static int logo_pulse = 0x7f02000a;

        private animator() {}
    }

    public static final class color {
        public static int background = 0x7f05001d;
        public static int black = 0x7f050022;
        public static int error = 0x7f05005b;
        public static int glassmorphism_bg = 0x7f050060;
        public static int glassmorphism_shadow = 0x7f050061;
        public static int glassmorphism_stroke = 0x7f050062;
        public static int on_background = 0x7f0502f5;
        public static int on_error = 0x7f0502f6;
        public static int on_primary = 0x7f0502f7;
        public static int on_secondary = 0x7f0502f8;
        public static int on_surface = 0x7f0502f9;
        public static int primary = 0x7f0502fa;
        public static int primary_variant = 0x7f050303;
        public static int secondary = 0x7f050306;
        public static int secondary_variant = 0x7f05030b;
        public static int surface = 0x7f05030c;
        public static int white = 0x7f050315;

        private color() {}
    }

    public static final class drawable {
        public static int glassmorphism_background = 0x7f070087;
        public static int glassmorphism_button = 0x7f070088;
        public static int ic_launcher_background = 0x7f070093;
        public static int ic_launcher_foreground = 0x7f070094;
        public static int ic_settings = 0x7f07009d;
        public static int ic_tvslide_logo = 0x7f07009e;
        public static int logo = 0x7f0700a0;

        private drawable() {}
    }

    public static final class id {
        public static int logoImage = 0x7f0800f5;
        public static int progressBar = 0x7f080167;
        public static int retryButton = 0x7f08016e;
        public static int settingsButton = 0x7f08018d;
        public static int statusDisplay = 0x7f0801af;
        public static int statusText = 0x7f0801b0;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int atom_logo = 0x7f0b001d;
        public static int atom_progress_bar = 0x7f0b001e;
        public static int atom_status_text = 0x7f0b001f;
        public static int molecule_status_display = 0x7f0b0045;
        public static int organism_main_screen = 0x7f0b006c;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int dialog_message = 0x7f0f002f;
        public static int dialog_negative = 0x7f0f0030;
        public static int dialog_positive = 0x7f0f0031;
        public static int dialog_title = 0x7f0f0032;
        public static int permission_install_message = 0x7f0f00a4;
        public static int permission_install_negative = 0x7f0f00a5;
        public static int permission_install_positive = 0x7f0f00a6;
        public static int permission_install_title = 0x7f0f00a7;
        public static int permission_overlay_message = 0x7f0f00a8;
        public static int permission_overlay_negative = 0x7f0f00a9;
        public static int permission_overlay_positive = 0x7f0f00aa;
        public static int permission_overlay_title = 0x7f0f00ab;
        public static int permission_usage_stats_message = 0x7f0f00ac;
        public static int permission_usage_stats_negative = 0x7f0f00ad;
        public static int permission_usage_stats_positive = 0x7f0f00ae;
        public static int permission_usage_stats_title = 0x7f0f00af;
        public static int retry = 0x7f0f00b0;
        public static int settings_description = 0x7f0f00b5;
        public static int status_checking = 0x7f0f00b9;
        public static int status_connecting = 0x7f0f00ba;
        public static int status_downloading = 0x7f0f00bb;
        public static int status_error = 0x7f0f00bc;
        public static int status_granting_permissions = 0x7f0f00bd;
        public static int status_granting_permissions_with_last = 0x7f0f00be;
        public static int status_install_complete = 0x7f0f00bf;
        public static int status_install_complete_automatic = 0x7f0f00c0;
        public static int status_installing = 0x7f0f00c1;
        public static int status_launching = 0x7f0f00c2;
        public static int status_no_internet = 0x7f0f00c3;
        public static int status_running = 0x7f0f00c4;
        public static int status_waiting_installation = 0x7f0f00c5;
        public static int tvslide_logo_description = 0x7f0f00c6;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_TvSlideLauncher = 0x7f100078;
        public static int GlassmorphismButton = 0x7f100123;
        public static int GlassmorphismCard = 0x7f100124;
        public static int GlassmorphismDialog = 0x7f100125;
        public static int HelloWorldText = 0x7f100126;
        public static int Theme_TvSlideLauncher = 0x7f100279;

        private style() {}
    }

    public static final class transition {
        public static int fade_transition = 0x7f120000;

        private transition() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int device_admin_policy = 0x7f130002;
        public static int file_paths = 0x7f130003;
        public static int network_security_config = 0x7f130004;

        private xml() {}
    }

}
