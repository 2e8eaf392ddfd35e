package com.veltelix.wifihotmessage.wificonnect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.veltelix.wifihotmessage.util.WifiManagerUtil;

import java.util.Random;

/**
 * This class is for connecting wifi, pass the params , can start the
 *         asyncTask
 * 
 */
public class WifiConnectTask extends AsyncTask<Object, Object, Object> {

	private Dialog dialog = null;
	/**
	 * "-1" means no connection event has been seen yet. Written by the receiver on the main
	 * thread and polled by the background thread, so volatile.
	 */
	private volatile String connectSsid = "-1";
	/**
	 * Records the SSID whenever the network reports CONNECTED; doInBackground polls this field.
	 */
	private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {  
				System.out.println("connectReceiver");
				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				DetailedState dState = networkInfo.getDetailedState();
				if (isConnectedState(dState)) {   //To determine wether the Wifi turns to connected
					wifiManager.resetWifiInfo();
					connectSsid = wifiManager.getSSID(); // 将已连接的ssid保存下来
					System.out.println("connectSsid : " + connectSsid);
				}
			}
		}
	};
	private Context context;
	private WifiManagerUtil wifiManager;
	private WifiSendDataEntity wifiSendDataEntity;

	public WifiConnectTask(Context context, Dialog dialog,
			WifiSendDataEntity wifiSendDataEntity) {
		this.context = context;
		this.dialog = dialog;
		this.wifiSendDataEntity = wifiSendDataEntity;
		wifiManager = new WifiManagerUtil(context);
	}

	public WifiConnectTask(Context context, String message,
			WifiSendDataEntity wifiSendDataEntity) {
		this.context = context;
		this.dialog = createDialog(message);
		this.wifiSendDataEntity = wifiSendDataEntity;
		wifiManager = new WifiManagerUtil(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Only a result containing '.' is passed on as an address; anything else is reported as
		// null.
		if (wifiSendDataEntity.getWifiConnectInterface() != null) {
			wifiSendDataEntity.getWifiConnectInterface().isConnectWifi(
					result != null && result.toString().contains(".") ? result
							.toString() : null);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		wifiManager.openWifi();
		String ssid = wifiSendDataEntity.getSsid(); //获得设置的WifiSsid
		String pwd = wifiSendDataEntity.getPassword(); //获得设置的WifiPwd
		int count = wifiSendDataEntity.getCount(); //获得连接Wifi的次数
		System.out.println("ssid : " + ssid + "  " + count);
		sleepThread(1000, 3000);
		boolean isWifiState = false;
		int i = 1;
		String strResult = null;
		// 当检查完Wifi的状态处于开启状态，再执行其它操作; at most count checks, so Wi-Fi that cannot
		// be turned on does not keep the task waiting.
		for (int tries = 0; !isWifiState && tries < count; tries++) {
			wifiManager.openWifi();
			int checkResult = wifiManager.checkState();
			if (checkResult == WifiManager.WIFI_STATE_ENABLED) {
				isWifiState = true;
			} else {
				isWifiState = false;
			}
			sleepThread(500, 1000);
		}
		isWifiState = false;
		// The network is added before the receiver is registered, so early state changes may be
		// missed.
		wifiManager.addNetwork(wifiManager.CreateWifiInfo(ssid, pwd, 3)); //在连接之前，添加指定连接的wifi

		IntentFilter connectFilter = new IntentFilter();  //Broadcast filter
		connectFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(connectReceiver, connectFilter);
		// 连接手机热点
		while (!isWifiState && i < count) {
			// The SSID comes quoted, as from Android 4.2 on, or bare on older versions.
			if (connectSsid != null && (connectSsid.equals("\"" + ssid + "\"") || connectSsid.equals(ssid))) {
				isWifiState = true;
				// Fixed address returned on success instead of one read from the connection.
				strResult = "192.168.43.1";
			} else {
				// 如果手机已经连接了其它的网络的话，就连接到之前指定的Wifi
				if (!connectSsid.equals("-1")) {
					wifiManager.addNetwork(wifiManager.CreateWifiInfo(ssid,
							pwd, 3));
				}
			}
			i++;
			sleepThread(500, 1000);
		}
		// Must pair with the register above, otherwise the receiver leaks past the task.
		context.unregisterReceiver(connectReceiver);
		return strResult;
	}

	/**
	 * 设置dialog
	 * 
	 * @param aString
	 * @return
	 */
	private Dialog createDialog(String aString) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(aString);
		// Not cancelable, so it stays until onPostExecute dismisses it.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 生成随机数
	 * 
	 * @param min
	 * @param max
	 * @return
	 */
	private int radomTime(int min, int max) {
		Random random = new Random();
		// Result lies in min..max only while max does not exceed 2*min+1; (1000, 3000) can yield
		// 1000 to 3000.
		return random.nextInt(max) % (max - min + 1) + min;
	}



	/**
	 * 打印wifi的连接状况信息
	 * 
	 * @param aState
	 * @return
	 */
	private boolean isConnectedState(DetailedState aState) {
		// True only for CONNECTED; every other state just logs.
		boolean isState = false;
		if (aState == DetailedState.SCANNING) {
			System.out.println("正在扫描");
		} else if (aState == DetailedState.CONNECTING) {
			System.out.println("正在连接");
		} else if (aState == DetailedState.OBTAINING_IPADDR) {
			System.out.println("正在获取ip.....");
		} else if (aState == DetailedState.CONNECTED) {
			System.out.println("@@已连接");
			isState = true;
		} else if (aState == DetailedState.DISCONNECTING) {
			System.out.println("正在断开");
		} else if (aState == DetailedState.DISCONNECTED) {
			System.out.println("连接名");
		} else if (aState == DetailedState.FAILED) {
			System.out.println("连接失败");
		} else {
			System.out.println(".................................");
		}
		return isState;
	}
	
	/**
	 * To get the random number, and to make the thread to sleep the random number millisecond
	 * @param min the minumim number
	 * @param max the maximum number
	 */
	private void sleepThread(int min, int max) {
		int time = radomTime(min, max);
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

}
