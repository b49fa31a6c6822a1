package com.obterex.fp.media.player;

public final class R {
	private R() {
	}

	public static final class drawable {
		public static final int sdk_media_player__close = 2131165491;
		public static final int sdk_media_player__loading = 2131165492;
		public static final int sdk_media_player__loading_progressbar = 2131165493;

		private drawable() {
		}
	}

	public static final class id {
		public static final int iv_close = 2131230967;
		public static final int progress_bar = 2131231088;
		public static final int surface_container = 2131231181;
		public static final int text_ratio = 2131231210;
		public static final int video_loading_view = 2131231260;
		public static final int video_view = 2131231261;

		private id() {
		}
	}

	public static final class layout {
		public static final int sdk_media_player__loading_view = 2131427463;
		public static final int sdk_media_player__player_view = 2131427464;
		public static final int sdk_media_player__simple_video_view = 2131427465;

		private layout() {
		}
	}
}
