package com.symbol.mxmf.csp.licensemgr;

/**
 * The Class R.
 */
public final class R {

	/**
	 * The Class style.
	 */
	public static final class style{

		/** The App base theme. */
		public static final int AppBaseTheme = 0x7f040000;

	    /** The App theme. */
    	public static final int AppTheme = 0x7f040001;
	}
	
	
	/**
	 * The Class string.
	 */
	public static final class string{

		/** The App name. */
		public static final int app_name = 0x7f030000;
	}
	
	/**
	 * The Class drawable.
	 */
	public static final class drawable{

		/** The launcher icon. */
		public static final int ic_launcher = 0x7f020000;
	}
	
	/**
	 * The Class dimen.
	 */
	public static final class dimen{

		/** The activity horizontal margin. */
		public static final int activity_horizontal_margin = 0x7f010000;

	    /** The activity vertical margin. */
    	public static final int activity_vertical_margin = 0x7f010001;
	}
}
