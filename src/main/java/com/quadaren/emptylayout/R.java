package com.quadaren.emptylayout;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 2131296259;
		public static final int activity_vertical_margin = 2131296260;
	}

	public static final class drawable {
		public static final int ic_empty = 2130837683;
		public static final int ic_error = 2130837684;
		public static final int ic_launcher = 2130837687;
		public static final int ic_loading1 = 2130837688;
	}

	public static final class id {
		public static final int buttonEmpty;
		public static final int buttonError;
		public static final int buttonLoading;
		public static final int imageViewLoading;
		public static final int textViewMessage;

		static {
			buttonEmpty = 2131362874;
			buttonError = 2131362875;
			buttonLoading = 2131362882;
			imageViewLoading = 2131362881;
			textViewMessage = 2131362873;
		}
	}

	public static final class layout {
		public static final int view_empty;
		public static final int view_error;
		public static final int view_loading;

		static {
			view_empty = 2130903234;
			view_error = 2130903235;
			view_loading = 2130903241;
		}
	}

	public static final class string {
		public static final int action_settings = 2131230838;
		public static final int app_name = 2131230837;
		public static final int empty_button = 2131230888;
		public static final int empty_message = 2131230885;
		public static final int error_button = 2131230890;
		public static final int error_message = 2131230887;
		public static final int loading_button = 2131230889;
		public static final int loading_message = 2131230886;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131099667;
		public static final int AppTheme = 2131099668;
	}
}
