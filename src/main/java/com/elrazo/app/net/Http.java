package com.elrazo.app.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.elrazo.app.util.ImageUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送和接收http请求的方法类
 *
 */
public class Http {
	
	/**
	 * Connect timeout in milliseconds: 1000 * 20 = 20000 ms, used by both the Apache client and
	 * HttpURLConnection paths.
	 */
	public static int CON_TIME_OUT = 1000 * 20;// 链接超时
	/**
	 * Socket read timeout in milliseconds: 1000 * 25 = 25000 ms.
	 */
	public static int READ_TIME_OUT = 1000 * 25;// 读取超时
	/**
	 * 10 KB, used as both the initial output capacity and the read chunk size in getByte.
	 */
	public static int FILE_BUFFER_SIZE = 1024 * 10;// 文件读取缓冲区大小
	/**
	 * doRequest compares the method string with equals, so any other value, including lowercase
	 * "post", is sent as GET.
	 */
	public static final String POST = "POST";
	/**
	 * Shared by every doRequest call once created; it is created under the class lock, so
	 * concurrent first calls build only one.
	 */
	public static ThreadSafeClientConnManager mConnManager = null;

	/**
	 * send a request will list params 中文编码UTF-8
	 * 
	 * @param url
	 *            ..
	 * @param params
	 *            参数
	 * @param method
	 *            ..GET或POST
	 * @return 服务器返回的数据
	 * @throws IOException
	 *             ..
	 * @throws HttpResponseException
	 *             ..
	 * @throws IllegalStateException
	 *             ..
	 * @throws JSONException
	 *             ..
	 */
	public static JSONObject sendRequest(String url, List<NameValuePair> params, String method) throws IOException,
			HttpResponseException, IllegalStateException, JSONException {
		// Form-encodes params as UTF-8. The body is dropped unless method is POST.
		HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		HttpEntity httpEntity = doRequest(url, entity, method);
		JSONObject jsonObj = parseHttpEntity(httpEntity);
		// Releases the response stream so the pooled connection can be reused. It is skipped if
		// parsing throws.
		httpEntity.consumeContent();
		return jsonObj;
	}

	/**
	 * send a httpEntity request.(文件请求包含图片和文件) 中文编码UTF-8
	 * 
	 * @param url
	 *            ..
	 * @param params
	 *            参数
	 * @param bitmaps
	 *            图片文件
	 * @param files
	 *            文件
	 * @param method
	 *            ..GET或POST
	 * @return 服务器返回的数据
	 * @throws ClientProtocolException
	 *             ..
	 * @throws IOException
	 *             ..
	 * @throws HttpResponseException
	 *             ..
	 * @throws IllegalStateException
	 *             ..
	 * @throws JSONException
	 *             ..
	 */
	public static JSONObject sendRequest(String url, List<NameValuePair> params, HashMap<String, Bitmap> bitmaps,
			HashMap<String, File> files, String method) throws ClientProtocolException, IOException,
			HttpResponseException, IllegalStateException, JSONException {

		MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
		// Browser-compatible mode together with the UTF-8 charset lets non-ASCII part names and
		// file names pass through.
		entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		entityBuilder.setCharset(Charset.forName("UTF-8"));
		ContentType contentType = ContentType.create("text/plain", "UTF-8");
		// A null params list adds no text parts, and the request is still sent.
		if (params != null) {
			for (NameValuePair nameValuePair : params) {
				entityBuilder.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue(), contentType));
			}
		}
		if (bitmaps != null) {
			Set<Entry<String, Bitmap>> bitmapEntrySet = bitmaps.entrySet();
			// Numbering restarts at 1 for each map. A HashMap gives no order, so which bitmap
			// becomes pic1 is not fixed.
			int i = 1;
			for (Iterator<Map.Entry<String, Bitmap>> iter = bitmapEntrySet.iterator(); iter.hasNext();) {
				Map.Entry<String, Bitmap> entry = iter.next();
				String key = entry.getKey();
				Bitmap val = entry.getValue();
				// 以PNG字节上传，字段名为pic1、pic2...，文件名为key
				entityBuilder.addBinaryBody("pic" + i, ImageUtil.bitmapToBytePNG(val), ContentType.DEFAULT_BINARY, key);
				i++;
			}
			
		}
		if (files != null) {
			Set<Entry<String, File>> fileEntrySet = files.entrySet();
			// File parts are named file1, file2 and so on, with the map key as the filename; the
			// order is not fixed either.
			int i = 1;
			for (Iterator<Map.Entry<String, File>> iter = fileEntrySet.iterator(); iter.hasNext();) {
				Map.Entry<String, File> entry = iter.next();
				String key = entry.getKey();
				File val = entry.getValue();
				entityBuilder.addBinaryBody("file" + i, val, ContentType.DEFAULT_BINARY, key);
				i++;
			}
		}
		
		// The multipart body is only attached when method is POST.
		HttpEntity httpEntity = doRequest(url, entityBuilder.build(), method);
		JSONObject jsonObj = parseHttpEntity(httpEntity);
		httpEntity.consumeContent();
		return jsonObj;
	}

	/**
	 * send a request with none params
	 * 
	 * @param url
	 * @param jsonStr
	 * @param method
	 * @return
	 * @throws IOException
	 * @throws HttpResponseException
	 * @throws IllegalStateException
	 * @throws JSONException
	 */
	public static JSONObject sendRequest(String url, String jsonStr, String method) throws IOException,
			HttpResponseException, IllegalStateException, JSONException {
		// Sends jsonStr as a UTF-8 string body; no content type is set here.
		StringEntity entity = new StringEntity(jsonStr, "UTF-8");
		HttpEntity httpEntity = doRequest(url, entity, method);
		JSONObject jsonObj = parseHttpEntity(httpEntity);
		httpEntity.consumeContent();
		return jsonObj;
	}

	/**
	 * 发送请求
	 * 
	 * @param url
	 * @param entity
	 * @param method
	 * @return
	 * @throws org.apache.http.client.ClientProtocolException
	 * @throws IOException
	 * @throws HttpResponseException
	 */
	private static HttpEntity doRequest(String url, HttpEntity entity, String method) throws ClientProtocolException,
			IOException, HttpResponseException {
		// The timeouts are applied to every client built below. The manager only picks up the
		// params passed on its first creation.
		final HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, CON_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
		HttpUriRequest httpRequest;
		if (method.equals(POST)) {
			httpRequest = new HttpPost(url);
		} else {
			httpRequest = new HttpGet(url);
		}
		// GET requests never carry the entity, so parameters passed with GET are lost.
		if (httpRequest instanceof HttpPost) {
			((HttpPost) httpRequest).setEntity(entity);
		}
		// Created once, under the class lock, so concurrent first calls share one manager.
		synchronized (Http.class) {
			if (mConnManager == null) {
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				mConnManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
			}
		}
		DefaultHttpClient httpClient = new DefaultHttpClient(mConnManager, httpParameters);
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		int rescode = httpResponse.getStatusLine().getStatusCode();
		// Only 200 counts as success. Any other code, including other 2xx codes, raises
		// HttpResponseException after the request is aborted, which gives the connection back.
		if (rescode != HttpStatus.SC_OK) {
			httpRequest.abort();
			throw new HttpResponseException(rescode);
		}
		return httpResponse.getEntity();
	}

	/**
	 * 解析HttpEntity,得到返回的JSONObject
	 * 
	 * @param httpEntity
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static JSONObject parseHttpEntity(HttpEntity httpEntity) throws IllegalStateException, IOException,
			JSONException {
		// Reads the whole body as text and parses it as one JSON object. An empty or non-object
		// body throws JSONException.
		InputStream inputStream = httpEntity.getContent();
		// Uses the platform default charset, not the response's declared charset.
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder result = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// readLine drops line breaks, so a multi-line response is joined into one line before
			// parsing.
			result.append(line);
		}
		reader.close();
		Log.d("Http", "result:" + result);
		return new JSONObject(result.toString());
	}

	/**
	 * 以Http的GET方法，从url处下载文件,返回byte[]
	 * 
	 * @param aurl
	 *            下载路径
	 * @return 下载得到的byte[]
	 * @throws IOException
	 */
	public static byte[] downloadFileByte(String aurl) throws IOException {
		URL url = new URL(aurl);
		// Opens the connection to download the raw bytes through HttpURLConnection, which does not
		// use the Apache pool.
		HttpURLConnection conn = openConnection(url);
		conn.setConnectTimeout(CON_TIME_OUT);
		conn.setReadTimeout(READ_TIME_OUT);
		InputStream is = conn.getInputStream();
		// Any non-2xx status makes getInputStream throw IOException, before getByte is reached.
		return getByte(conn, is);
	}

	/**
	 * 以Http的GET方法，从url处下载文件,返回httpEntity
	 * 
	 * @param aurl
	 *            下载路径
	 * @return 下载得到的HttpEntity
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static HttpEntity downloadFileInput(String aurl) throws ClientProtocolException, IOException {
		// A fresh default client is used here, without the shared manager but with the timeouts.
		// The caller owns the returned entity and must consume it.
		HttpClient mClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(mClient.getParams(), CON_TIME_OUT);
		HttpConnectionParams.setSoTimeout(mClient.getParams(), READ_TIME_OUT);
		HttpGet mGet = new HttpGet(aurl);
		HttpResponse mResponse = mClient.execute(mGet);
		return mResponse.getEntity();
	}

	/**
	 * 打开连接
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private static HttpURLConnection openConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	// 把url的输入流转换为字节数组（用为文件传输）
	private static byte[] getByte(HttpURLConnection conn, InputStream is) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(FILE_BUFFER_SIZE);// 按实际读取的数据增长的数组
		byte[] tempBuffer = new byte[FILE_BUFFER_SIZE];// 缓冲字符数组
		int readLength = 0; // 读取长度
		// Reads until end of stream, so the whole response is held in memory; the stream is closed
		// on a read error too.
		try {
			while ((readLength = is.read(tempBuffer)) != -1) {
				buffer.write(tempBuffer, 0, readLength);
			}
		} finally {
			if (is != null)
				is.close();
		}
		return buffer.toByteArray();
	}

}
