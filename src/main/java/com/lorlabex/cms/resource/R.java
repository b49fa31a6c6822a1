package com.lorlabex.cms.resource;

public final class R {
	private R() {
		// Private constructor for utility class
	}

	public static final class color {
        public static final int kg_cms__tab_text_no_selected = 0x7f050081;
		public static final int kg_cms__tab_text_selected = 0x7f050082;
		private color() {
			// Private constructor for utility class
		}
	}

	public static final class drawable {
		public static final int kg_cms__bg_toast = 0x7f0700bd;
		public static final int kg_cms__btn_back = 0x7f0700be;
		public static final int kg_cms__btn_blue = 0x7f0700bf;
		public static final int kg_cms__btn_close = 0x7f0700c0;
		public static final int kg_cms__gift_title_bg = 0x7f0700c1;
		public static final int kg_cms__red_point = 0x7f0700c2;
		public static final int kg_cms__tab_off_1_left = 0x7f0700c3;
		public static final int kg_cms__tab_off_1_right = 0x7f0700c4;
		public static final int kg_cms__tab_off_2_left = 0x7f0700c5;
		public static final int kg_cms__tab_off_2_right = 0x7f0700c6;
		public static final int kg_cms__tab_on_1_left = 0x7f0700c7;
		public static final int kg_cms__tab_on_1_right = 0x7f0700c8;
		public static final int kg_cms__tab_on_2_left = 0x7f0700c9;
		public static final int kg_cms__tab_on_2_right = 0x7f0700ca;
		private drawable() {
			// Private constructor for utility class
		}
	}

}
