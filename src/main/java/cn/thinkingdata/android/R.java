package cn.thinkingdata.android;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689500;
        private string() {
        }
    }

    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name = 2131231350;
        public static final int thinking_analytics_tag_view_id = 2131231351;
        public static final int thinking_analytics_tag_view_ignored = 2131231352;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131231353;
        public static final int thinking_analytics_tag_view_properties = 2131231354;
        public static final int thinking_analytics_tag_view_value = 2131231355;
        private id() {
        }
    }
}
