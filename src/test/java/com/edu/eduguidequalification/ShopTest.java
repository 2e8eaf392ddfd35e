/*
 * Drives ShopActivity: the label each of its five buttons shows for an account, buying one course
 * or all of them through the confirm dialog and the pay card, what happens when payment fails or
 * the session is lost, and downloading a bought course's question bank. The shop is reached either
 * from a locked chapter on the study tab or from the settings row; newUser registers and logs in,
 * optionally marking courses bought through AppSteps.stub. buttons() joins the five labels so one
 * assertion covers the whole row, and idle() advances the main looper so delayed work such as the
 * card closing has run.
 */
package com.edu.eduguidequalification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.edu.eduguidequalification.data.ClassDataDao;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop: course states, buying one or all courses through the pay card, and downloading a bought bank. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Course buttons 1 to 4 in order, then buy-all; buttons() reads them in this order.
	 */
	private static final int[] BUTTONS = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn_all };

	@Test
	public void settingsRowOpensShopWithEachCourseState() throws Exception {
		ShopActivity shop = settingsShop(newUser(AppSteps.newName(), "2"));
		// With course 2 bought, only the second button offers the download; btn_all still offers
		// to buy the rest.
		assertEquals("购买 下载题库 购买 购买 全部购买", buttons(shop));
		assertTrue(shop.findViewById(R.id.btn_all).isEnabled());
	}

	@Test
	public void unpaidOrderShowsFailureAndCourseStaysUnbought() throws Exception {
		String name = AppSteps.newName();
		ShopActivity shop = lockedChapterShop(name);
		assertEquals("购买 购买 购买 购买 全部购买", buttons(shop));
		shop.findViewById(R.id.btn3).performClick();
		confirm("20元解锁导游业务科目所有章节,是否购买?");
		View card = shop.findViewById(R.id.pay);
		assertEquals(View.VISIBLE, card.getVisibility());
		// Tapping pay without the status payPaid sets ends in the failure toast, yet one order for
		// course 3 at 20 is still recorded.
		card.findViewById(R.id.rl_pay).performClick();
		AppSteps.waitToast("支付失败");
		JSONArray orders = AppSteps.stub("state?user=" + name).getJSONArray("orders");
		assertEquals(1, orders.length());
		assertEquals("[3]", orders.getJSONObject(0).getJSONArray("courses").toString());
		assertEquals(20, orders.getJSONObject(0).getInt("amount"));
		assertEquals("购买", ((TextView) shop.findViewById(R.id.btn3)).getText().toString());
		// The failed payment leaves course 3 unbought both on screen and in ClassDataDao.
		assertFalse(ClassDataDao.getInstance(shop).isBuyById(3));
	}

	@Test
	public void paidCourseIsBoughtThenItsBankDownloadsAndChaptersOpen() throws Exception {
		UpdateSteps.sameStorage();
		String name = AppSteps.newName();
		MainActivity main = newUser(name, null);
		// Row 1 of the chapter list is locked for a new account, so tapping it opens the shop.
		shadowOf((ListView) main.findViewById(R.id.list_chapter)).performItemClick(1);
		ShopActivity shop = AppSteps.next(main, ShopActivity.class);
		shop.findViewById(R.id.btn1).performClick();
		confirm("20元解锁全国基础科目所有章节,是否购买?");
		payPaid(shop);
		assertEquals("下载题库 购买 购买 购买 全部购买", buttons(shop));
		assertTrue(ClassDataDao.getInstance(shop).isBuyById(1));
		AppSteps.stub("buy?order=" + AppSteps.stub("state?user=" + name).getJSONArray("orders").getJSONObject(0).getString("order"));
		// The first bank download is made to fail: its toast appears, every dialog closes and the
		// button still offers the download.
		AppSteps.stub("fail?what=bank");
		shop.findViewById(R.id.btn1).performClick();
		UpdateSteps.settle(new Callable<Boolean>() {
			public Boolean call() {
				return "文件不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		assertEquals("下载题库", ((TextView) shop.findViewById(R.id.btn1)).getText().toString());

		shop.findViewById(R.id.btn1).performClick();
		// The second try downloads the bank, shows and closes the progress dialog and marks the
		// course as downloaded.
		BankDownloadTest.shownAndClosed("正在优化题库，请稍后...");
		assertEquals("已下载 购买 购买 购买 全部购买", buttons(shop));
		assertEquals("1 v1", UpdateSteps.course(1));
		shop.findViewById(R.id.imBtn_back).performClick();
		assertTrue(shop.isFinishing());
		// Reopening the shop from settings shows the same downloaded state.
		assertEquals("已下载 购买 购买 购买 全部购买", buttons(settingsShop(main)));
		shadowOf((ListView) main.findViewById(R.id.list_chapter)).performItemClick(1);
		TestActivity practice = AppSteps.next(main, TestActivity.class);
		// With the bank in place the chapter opens practice instead of the shop.
		assertTrue(((TextView) practice.findViewById(R.id.tv_ques)).getText().toString().contains("中国旅游地理第1题"));
	}

	@Test
	public void payCardClosesWithoutOrderAndLostSessionReturnsToLogin() throws Exception {
		String name = AppSteps.newName();
		ShopActivity shop = lockedChapterShop(name);
		View card = shop.findViewById(R.id.pay);
		shop.findViewById(R.id.btn1).performClick();
		confirm("20元解锁全国基础科目所有章节,是否购买?");
		// Back closes the pay card without finishing the shop.
		shop.onBackPressed();
		idle();
		assertEquals(View.GONE, card.getVisibility());
		assertFalse(shop.isFinishing());
		shop.findViewById(R.id.btn2).performClick();
		confirm("20元解锁地方基础科目所有章节,是否购买?");
		// Tapping the card outside its pay row also closes it, and neither close creates an order.
		card.performClick();
		idle();
		assertEquals(View.GONE, card.getVisibility());
		assertEquals(0, AppSteps.stub("state?user=" + name).getJSONArray("orders").length());

		// The server now answers with a different device token for this account, so the pay tap
		// sends the user back to login and still records no order.
		AppSteps.server("androidlog/cksecans.ashx", new JSONObject().put("uslogname", name).put("uspass", AppSteps.md5("pass123"))
				.put("ustoken", "another-device").toString());
		shop.findViewById(R.id.btn2).performClick();
		confirm("20元解锁地方基础科目所有章节,是否购买?");
		card.findViewById(R.id.rl_pay).performClick();
		AppSteps.next(shop, LoginActivity.class);
		assertTrue(shop.isFinishing());
		assertEquals(0, AppSteps.stub("state?user=" + name).getJSONArray("orders").length());
	}

	@Test
	public void buyAllOrdersEveryUnboughtCourseAndPaidMarksThemBought() throws Exception {
		String name = AppSteps.newName();
		ShopActivity shop = settingsShop(newUser(name, "2"));
		shop.findViewById(R.id.btn_all).performClick();
		// Courses 1, 3 and 4 are unbought at 20 each, so the total is 60 and course 2 is left out
		// of the order.
		confirm("60元解锁全国基础、导游业务、法律法规科目所有章节,是否购买?");
		payPaid(shop);
		JSONObject order = AppSteps.stub("state?user=" + name).getJSONArray("orders").getJSONObject(0);
		assertEquals("[1,3,4]", order.getJSONArray("courses").toString());
		assertEquals(60, order.getInt("amount"));
		// After paying, every label, btn_all included, turns into the download offer.
		assertEquals("下载题库 下载题库 下载题库 下载题库 下载题库", buttons(shop));
		for (int c = 1; c <= 4; c++) {
			assertTrue(ClassDataDao.getInstance(shop).isBuyById(c));
		}
		idle();
		assertEquals(View.GONE, shop.findViewById(R.id.pay).getVisibility());
	}

	/** A new user taps a locked chapter on the study tab: the shop opens. */
	private static ShopActivity lockedChapterShop(String name) throws Exception {
		MainActivity main = newUser(name, null);
		shadowOf((ListView) main.findViewById(R.id.list_chapter)).performItemClick(1);
		return AppSteps.next(main, ShopActivity.class);
	}

	/** The settings tab's shop row. */
	static ShopActivity settingsShop(MainActivity main) throws Exception {
		main.findViewById(R.id.radio_set).performClick();
		idle();
		main.findViewById(R.id.lay_shop).performClick();
		return AppSteps.next(main, ShopActivity.class);
	}

	/** A new account, with those courses bought on the stub (or none), logged in. */
	private static MainActivity newUser(String name, String courses) throws Exception {
		LoginActivity login = AppSteps.start();
		AppSteps.register(name, "pass123");
		if (courses != null) {
			AppSteps.stub("buy?user=" + name + "&course=" + courses);
		}
		return AppSteps.login(login, name, "pass123");
	}

	/** The user taps Alipay on the pay card; the stand-in answers paid. */
	private static void payPaid(ShopActivity shop) throws Exception {
		// Sets the status the pay task reports just for this tap and clears it in finally, so a
		// failing wait does not leave it set for later tests.
		PayTask.setResultStatusForTest("9000");
		try {
			shop.findViewById(R.id.rl_pay).performClick();
			AppSteps.waitToast("支付成功");
		} finally {
			PayTask.setResultStatusForTest(null);
		}
	}

	/** The confirm dialog asks with this text; the user taps 确定. */
	private static void confirm(String question) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
		d.findViewById(R.id.btn_yes).performClick();
		// Confirming closes the dialog; the idle lets the pay card show before the caller looks at
		// it.
		assertFalse(d.isShowing());
		idle();
	}

	private static String buttons(ShopActivity shop) {
		String s = "";
		for (int id : BUTTONS) {
			// Adds a space only between labels, so the string has no leading space.
			s += (s.isEmpty() ? "" : " ") + ((TextView) shop.findViewById(id)).getText();
		}
		return s;
	}

	private static void idle() {
		// Runs main-looper work posted with a delay of up to one second, such as the card closing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
