package com.elrazo.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.edu.eduguidequalification.GuideCacheManager;
import com.elrazo.TestPeer;
import com.elrazo.app.net.Http;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.HttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CacheManager through the app's GuideCacheManager: a downloaded file and a bitmap kept under the cache folders. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Test
	public void savesDownloadedFileAndBitmapAndReturnsThem() throws Exception {
		HttpServer peer = TestPeer.start();
		GuideCacheManager cache = new GuideCacheManager();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			String url = TestPeer.url(peer, "/file/50000");
			HttpEntity download = Http.downloadFileInput(url);
			String path = cache.saveCacheFile(url, download.getContent(), download.getContentLength(), CacheManager.CACHE_TYPE_FILE);
			assertTrue(path, path.startsWith(root + "/GuideQualification/FileCache/"));
			File file = cache.getFile(url);
			assertEquals(path, file.getPath());
			byte[] bytes = Files.readAllBytes(file.toPath());
			assertEquals(50000, bytes.length);
			assertEquals((byte) 49999, bytes[49999]);
		} finally {
			peer.stop(0);
		}

		String icon = "http://app.example/icon.png";
		Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		assertTrue(cache.saveBitmapCacheFile(icon, bitmap).startsWith(root + "/GuideQualification/IconCache/"));
		Bitmap shown = cache.getBitmap(icon, new BitmapInfo(300, 300, 160));
		assertEquals(300, shown.getWidth());
		assertEquals(225, shown.getHeight());
		assertEquals(0xff336699, shown.getPixel(10, 10));
		assertSame(shown, cache.getBitmap(icon, new BitmapInfo(300, 300, 160)));
	}
}
