/*
 * Opens the ShareSDK one-key share panel with the given title, text and url. The app icon is
 * attached as a PNG saved into the icon cache directory.
 */
package com.edu.eduguidequalification.conmmon;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.edu.eduguidequalification.R;
import com.edu.library.util.FileUtil;
import com.elrazo.app.util.ImageUtil;

import java.io.File;
import java.io.IOException;

public class ShareHelper {
	
	public static void share(Context context, String title, String content ,String url) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(content);
		// The file is created before saveBitmap writes the decoded icon into it. A failed create
		// is only logged, and the save is still tried.
		try {
			FileUtil.createFile(new File(com.edu.eduguidequalification.GuideCacheManager.getIconCacheDir(), "icon.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		ImageUtil.saveBitmap(com.edu.eduguidequalification.GuideCacheManager.getIconCacheDir(),
				"icon.png", BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
		// imagePath是图片的本地路径
		oks.setImagePath(com.edu.eduguidequalification.GuideCacheManager.getIconCacheDir() + "icon.png");
		// url fills the title link, the content link and the site link, and title doubles as the
		// site name.
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(title);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		oks.show(context);
	}

}
