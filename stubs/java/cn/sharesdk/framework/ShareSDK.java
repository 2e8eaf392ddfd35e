// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served here): keeps the context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
