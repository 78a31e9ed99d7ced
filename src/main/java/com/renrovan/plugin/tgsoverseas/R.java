package com.renrovan.plugin.tgsoverseas;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int TGS_VK_AppTheme = 2131952121;

        private style() {
        }
    }

    public static final class string {
        public static final int tgs_gs_conflict_message = 2131886940;

        public static final int tgs_gs_conflict_no = 2131886941;

        public static final int tgs_gs_conflict_title = 2131886942;

        public static final int tgs_gs_conflict_yes = 2131886943;

        private string() {
        }
    }
}
