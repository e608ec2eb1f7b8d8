package com.github.obneza.refreslistview;

public final class R {
	public static final class layout {
		public static final int layout_refreshlistview_header = 0x7f030075;
	}

	public static final class drawable {
		public static final int refreshlistview_arrow = 0x7f020197;
		
		public static final int spinner_yellow = 0x7f0201d6;
		public static final int loader_yellow = 0x7f020148;
	}

	public static final class string {
		public static final int refreshlistview_arrow = 0x7f0e015d;
		public static final int refreshlistview_no_update = 0x7f0e015e;
		public static final int refreshlistview_pulldown = 0x7f0e015f;
		public static final int refreshlistview_release = 0x7f0e0160;
		public static final int refreshlistview_updating = 0x7f0e0161;
	}

	public static final class style {
		public static final int refreshlistview_arrow = 0x7f0f011e;
		public static final int refreshlistview_comment = 0x7f0f011f;
		public static final int refreshlistview_container = 0x7f0f0120;
		public static final int refreshlistview_date = 0x7f0f0121;
		public static final int refreshlistview_header = 0x7f0f0122;
		public static final int refreshlistview_progress = 0x7f0f0123;
	}

	public static final class id {
		public static final int arrow = 0x7f0b01e4;
		public static final int comment = 0x7f0b01e6;
		public static final int date = 0x7f0b01e7;
		public static final int header = 0x7f0b01e3;
		public static final int progress = 0x7f0b01e5;
	}
}
