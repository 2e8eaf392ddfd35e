package com.veltelix.wifihotmessage.wificonnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.edu.eduguidequalification.AppSteps;
import com.veltelix.wifihotmessage.callback.WifiConnectInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** WifiConnectTask under Robolectric's Wi-Fi shadows; the test plays the system's part of the join. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectTaskTest {
	private final List<String> results = new ArrayList<String>();

	@Test
	public void joinsTheNetworkOrReportsNull() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off so that the task has to turn it on, as checked below.
		wifi.setWifiEnabled(false);
		new WifiConnectTask(activity, "正在连接", entity("GuideHot", 10)).execute();
		final Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		// The broadcast is sent only once the task has registered for it. Sent earlier, it would
		// reach no receiver.
		waitReceiver(activity, connected);
		assertTrue(wifi.isWifiEnabled());
		// Android keeps a configured SSID and pre-shared key inside double quotes, hence the
		// quoted expectations.
		assertEquals("\"GuideHot\"", wifi.getConfiguredNetworks().get(0).SSID);
		assertEquals("\"12345678\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
		// The flag paired with the last enabled network id is true, so the network was enabled
		// with the others turned off.
		assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("GuideHot");
		// Only now does the connection info name GuideHot, so the first broadcast came before the
		// device reported that network.
		shadowOf(wifi).setConnectionInfo(info);
		activity.sendBroadcast(connected);
		waitResult();
		assertEquals("192.168.43.1", results.remove(0));
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(connected));

		// No broadcast is sent and no network named OtherHot appears, so the task has to give up
		// by itself and report null.
		new WifiConnectTask(activity, (android.app.Dialog) null, entity("OtherHot", 3)).execute();
		waitResult();
		assertNull(results.remove(0));

		// joined to another network whose name holds the wanted one
		shadowOf(info).setSSID("GuideHot5G");
		shadowOf(wifi).setConnectionInfo(info);
		// The device now reports GuideHot5G, which contains GuideHot. A null result means the task
		// wants the exact name, not a substring.
		new WifiConnectTask(activity, (android.app.Dialog) null, entity("GuideHot", 3)).execute();
		waitReceiver(activity, connected);
		activity.sendBroadcast(connected);
		waitResult();
		assertNull(results.remove(0));

		// Wi-Fi that cannot be turned on
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setWifiModifiable(false);
		new WifiConnectTask(activity, (android.app.Dialog) null, entity("GuideHot", 3)).execute();
		waitResult();
		assertNull(results.remove(0));
	}

	private void waitReceiver(final Activity activity, final Intent intent) throws Exception {
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity.getApplication()).hasReceiverForIntent(intent);
			}
		});
	}

	private WifiSendDataEntity entity(String ssid, int count) {
		WifiSendDataEntity entity = new WifiSendDataEntity();
		entity.setSsid(ssid);
		entity.setPassword("12345678");
		entity.setCount(count);
		entity.setWifiConnectInterface(new WifiConnectInterface() {
			public void isConnectWifi(String ip) {
				results.add(ip);
			}
		});
		return entity;
	}

	private void waitResult() throws Exception {
		AppSteps.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
	}
}
