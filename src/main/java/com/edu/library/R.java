package com.edu.library;

/**
 * Hand-written resource ids of the library, at the numbers of com.edu.eduguidequalification.R.
 */
public final class R {

	public static final class anim {
		public static final int fade_in = 2130968580;
		public static final int fade_out = 2130968581;
	}

	public static final class id {
		public static final int tv_primary_title = 2131296418;
		public static final int tv_secondary_title = 2131296419;
	}

	public static final class layout {
		public static final int layout_item_clickable = 2130903076;
	}

	public static final class styleable {
		/** attr primary_text, secondary_text */
		public static final int[] ClickableLayout = { 2130771972, 2130771973 };
		public static final int ClickableLayout_primary_text = 0;
		public static final int ClickableLayout_secondary_text = 1;
	}
}
