package com.elrazo.app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.edu.eduguidequalification.GuideCacheManager;
import com.elrazo.TestPeer;
import com.elrazo.app.net.Http;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CacheManager through the app's GuideCacheManager: a downloaded file and a bitmap kept under the cache folders, pruning them, and downloads from a stalled peer. */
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
		String iconPath = cache.saveBitmapCacheFile(icon, bitmap);
		assertTrue(iconPath.startsWith(root + "/GuideQualification/IconCache/"));
		Bitmap shown = cache.getBitmap(icon, new BitmapInfo(300, 300, 160));
		assertEquals(300, shown.getWidth());
		assertEquals(225, shown.getHeight());
		assertEquals(0xff336699, shown.getPixel(10, 10));
		assertSame(shown, cache.getBitmap(icon, new BitmapInfo(300, 300, 160)));
		// a file url names the file itself; a plain stream is read once for bounds and once for pixels
		assertEquals(225, cache.getBitmap("file://" + iconPath, new BitmapInfo(300, 300, 160)).getHeight());
		FileInputStream in = new FileInputStream(iconPath);
		assertEquals(225, BitmapUtil.decodeBitmap(in, 300, 300, 160).getHeight());
		in.close();
		// decoding a file leaves no file open
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			BitmapUtil.decodeBitmap(new File(iconPath), 300, 300, 160);
			BitmapUtil.decodeBitmap(new File(iconPath), new BitmapInfo(300, 300, 160));
		}
		assertEquals(open, new File("/proc/self/fd").list().length, 5);
	}

	@Test
	public void prunesUnlistedFilesAndKeepsNoEmptyDownload() throws Exception {
		GuideCacheManager cache = new GuideCacheManager();
		String kept = cache.saveCacheFile("http://app.example/a", new byte[] { 1 }, CacheManager.CACHE_TYPE_FILE);
		String pruned = cache.saveCacheFile("http://app.example/b", new byte[] { 2 }, CacheManager.CACHE_TYPE_FILE);
		SDFileCache.deleteFileCache(Collections.singletonList("http://app.example/a"), CacheManager.CACHE_TYPE_FILE);
		assertTrue(new File(kept).exists());
		assertFalse(new File(pruned).exists());
		assertNull(cache.saveCacheFile("http://app.example/c", new ByteArrayInputStream(new byte[0]), 0, CacheManager.CACHE_TYPE_FILE));
	}

	@Test
	public void stalledDownloadsTimeOutAndCloseTheirConnection() throws Exception {
		int readTimeOut = Http.READ_TIME_OUT;
		Http.READ_TIME_OUT = 500;
		try {
			assertTrue(closedAfterStall("", false));
			assertTrue(closedAfterStall("HTTP/1.0 200 OK\r\n\r\n0123456789", true));
		} finally {
			Http.READ_TIME_OUT = readTimeOut;
		}
	}

	/** A peer on 127.0.0.1 sends this answer and then stalls; true if the download fails on the read timeout and the client then closes the connection. */
	private static boolean closedAfterStall(String answer, final boolean asBytes) throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final String url = "http://127.0.0.1:" + server.getLocalPort() + "/file";
		ExecutorService client = Executors.newSingleThreadExecutor();
		Socket socket = null;
		try {
			Future<Object> download = client.submit(new Callable<Object>() {
				public Object call() throws Exception {
					return asBytes ? Http.downloadFileByte(url) : Http.downloadFileInput(url);
				}
			});
			socket = server.accept();
			socket.getOutputStream().write(answer.getBytes("ISO-8859-1"));
			try {
				download.get(5, TimeUnit.SECONDS);
				return false;
			} catch (ExecutionException e) {
				assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SocketTimeoutException);
			}
			socket.setSoTimeout(2000);
			while (socket.getInputStream().read() != -1) {
			}
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		} finally {
			client.shutdownNow();
			if (socket != null) {
				socket.close();
			}
			server.close();
		}
	}
}
