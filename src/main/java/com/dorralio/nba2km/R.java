package com.dorralio.nba2km;

public final class R {
    private R() {
    }

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;
        private array() {
        }
    }

    public static final class color {
        public static int cd_notification_color = 0x7f060038;
        public static int splash_background = 0x7f06033a;
        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f08012b;
        public static int ic_launcher_foreground = 0x7f08012c;
        private drawable() {
        }
    }

    public static final class id {
        public static int fb_friend_picker_fragment = 0x7f0a010c;
        public static int simpleEditText = 0x7f0a025e;
        public static int videolayout = 0x7f0a030f;
        public static int videoview = 0x7f0a0310;
        public static int webview = 0x7f0a031a;
        private id() {
        }
    }

    public static final class layout {
        public static int fb_pick_friends_activity = 0x7f0d0041;
        public static int main = 0x7f0d0062;
        public static int system_textbox = 0x7f0d00b6;
        public static int video_activity = 0x7f0d00ca;
        public static int webview_activity = 0x7f0d00cb;
        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_background = 0x7f0f0001;
        public static int ic_launcher_foreground = 0x7f0f0002;
        public static int ic_launcher_round = 0x7f0f0003;
        public static int ic_silhouette = 0x7f0f0004;
        public static int ic_splash = 0x7f0f0005;
        public static int xmark = 0x7f0f0006;
        private mipmap() {
        }
    }

    public static final class string {
        public static int PROGRESS = 0x7f120001;
        public static int PROGRESS_NOTIFICATIONS = 0x7f120002;
        public static int PUSH_SERVER_MAINTENANCE = 0x7f120003;
        public static int app_name = 0x7f120022;
        public static int bad_install_close = 0x7f120024;
        public static int bad_install_error = 0x7f120025;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f120039;
        public static int com_google_firebase_crashlytics_version_control_info = 0x7f12003a;
        public static int default_web_client_id = 0x7f120057;
        public static int fb_id = 0x7f120099;
        public static int firebase_database_url = 0x7f12009b;
        public static int gcm_defaultSenderId = 0x7f12009c;
        public static int google_api_key = 0x7f12009f;
        public static int google_app_id = 0x7f1200a0;
        public static int google_crash_reporting_api_key = 0x7f1200a1;
        public static int google_storage_bucket = 0x7f1200a2;
        public static int gplus_id = 0x7f1200a3;
        public static int granted_write_permission = 0x7f1200a4;
        public static int need_read_permission = 0x7f120130;
        public static int need_write_permission = 0x7f120131;
        public static int no_neon_support = 0x7f120133;
        public static int project_id = 0x7f12014c;
        private string() {
        }
    }

    public static final class style {
        public static int CDAppCompatTheme = 0x7f13012a;
        public static int CDSplashTheme = 0x7f13012b;
        public static int CDTheme = 0x7f13012c;
        private style() {
        }
    }

    public static final class xml {
        public static int my_backup_rules = 0x7f150003;
        public static int provider_paths = 0x7f150004;
        private xml() {
        }
    }
}
