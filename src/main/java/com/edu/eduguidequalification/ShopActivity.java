/*
 * Shows the four subject question banks and an all-subjects bundle as five buttons, and drives
 * buying and downloading them. Each button's label comes from ClassDataModel and decides what a
 * click does. A buy click goes through a confirm dialog and a sliding PayView card. The order then
 * comes from OrderLineNetManager, and the Alipay PayTask runs on a worker thread. A download click
 * asks DownLoadQuesNetManager for a file URL and hands the transfer to DownLoadQues. Pay results
 * and download progress come back as messages to one main-thread Handler, which updates the labels
 * and the local class records.
 */
package com.edu.eduguidequalification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.edu.eduguidequalification.conmmon.ActivityHelpers;
import com.edu.eduguidequalification.conmmon.CustomerDialog;
import com.edu.eduguidequalification.conmmon.CustomerToast;
import com.edu.eduguidequalification.conmmon.DownLoadQues;
import com.edu.eduguidequalification.conmmon.DpToPxUtils;
import com.edu.eduguidequalification.conmmon.GoToSDCard;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.data.ChapterDataDao;
import com.edu.eduguidequalification.data.ClassData;
import com.edu.eduguidequalification.data.SubjectDataDao;
import com.edu.eduguidequalification.dialog.DownLoadQuesDialog;
import com.edu.eduguidequalification.model.ClassDataModel;
import com.edu.eduguidequalification.net.DownLoadQuesData;
import com.edu.eduguidequalification.net.DownLoadQuesNetManager;
import com.edu.eduguidequalification.net.OrderLineNetManager;
import com.edu.eduguidequalification.net.RegisterData;
import com.edu.eduguidequalification.net.SubmitEntity;
import com.edu.eduguidequalification.view.PayResult;
import com.edu.eduguidequalification.view.PayView;
import com.edu.library.EduBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, for both network managers and for the PayView order
 * callback, so every result lands back in this instance.
 */
public class ShopActivity extends EduBaseActivity implements View.OnClickListener,
		DownLoadQuesNetManager.DownLoadListener, OrderLineNetManager.OrderListener, PayView.OrderLineListener {
	private Button btnOne;
	private Button btnTwo;
	private Button btnThree;
	private Button btnFour;
	private Button btnAll;
	private Button btnBack;
	/**
	 * Indexes 0 to 3 are the subject buttons in class-list order and index 4 is the bundle;
	 * initBuy and the handler map class list position i to button i and to class id i + 1.
	 */
	private Button[] buttons;
	/**
	 * Name of the downloaded file, kept so that message 0 of the handler can delete it from
	 * external storage.
	 */
	private String fileName;
	/**
	 * Server upcode string made of semicolon-separated idBversion entries; upCode parses it and
	 * DownLoadQuesDialog receives it.
	 */
	private String classVersion;
	/**
	 * Button that started the current buy or download; the later asynchronous callbacks read it to
	 * know which label and record to update.
	 */
	private int currentButtonIndex;
	private LinearLayout llPayLayout;
	private View view;
	
	private TextView tvTitleOne;
	private TextView tvTitleTwo;
	private TextView tvTitleThree;
	private TextView tvFour;
	
	private TextView tvMoneyOne;
	private TextView tvMoneyTwo;
	private TextView tvMoneyThree;
	private TextView tvMoneyFour;
	
	private CustomerToast toast;
	private CustomerDialog dialog;
	private CustomerDialog parseDialog;
	private DownLoadQuesDialog quesDialog;

	private AnimatorSet animationCard;
	private Context mContext;

	/**
	 * Created once per activity; initView registers this activity as the listener of both managers
	 * before any request is sent.
	 */
	private DownLoadQuesNetManager loadQuesNetManager = new DownLoadQuesNetManager().newInstance();
	private OrderLineNetManager lineNetManager = new OrderLineNetManager().newInstance();

	private static final String netMethod = "androidlog/gettopicfile.ashx";

	private static final String netMethodPay = "pb/pbgetstring.ashx";
	/**
	 * Message code for pay results, handled by case 1 of the handler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shop);
		
		initData();
		initView();
		// Must run after initView, because it writes labels into the buttons array built there.
		initBuy();
	}

	@Override
	protected void initData() {
		mContext = this;
		toast = new CustomerToast(mContext);
	}

	@Override
	protected void initView() {
		llPayLayout = (LinearLayout) findViewById(R.id.pay);
		
		tvTitleOne = (TextView) findViewById(R.id.className1);
		tvTitleTwo = (TextView) findViewById(R.id.className2);
		tvTitleThree = (TextView) findViewById(R.id.className3);
		tvFour = (TextView) findViewById(R.id.className4);
		
		tvMoneyOne = (TextView) findViewById(R.id.money1);
		tvMoneyTwo = (TextView) findViewById(R.id.money2);
		tvMoneyThree = (TextView) findViewById(R.id.money3);
		tvMoneyFour = (TextView) findViewById(R.id.money4);
		
		btnBack = (Button) findViewById(R.id.imBtn_back);
		btnBack.setOnClickListener(this);

		loadQuesNetManager.setLoadListener(this);
		lineNetManager.setOrderListener(this);

		llPayLayout.setOnClickListener(this);
		// The card container is transparent, so only the PayView it holds is visible when it
		// slides in.
		llPayLayout.setBackgroundColor(Color.TRANSPARENT);

		buttons = new Button[] {
				(Button) findViewById(R.id.btn1), (Button) findViewById(R.id.btn2),
				(Button) findViewById(R.id.btn3), (Button) findViewById(R.id.btn4),
				(Button) findViewById(R.id.btn_all)
		};
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(this);
		}
	}

	/**
	 * For example, classVersion "1B3;2B5" splits into "1B3" and "2B5", giving
	 * updateLocalVersion(1, 3) and updateLocalVersion(2, 5); each entry must have a numeric part
	 * on both sides of the B or Integer.valueOf throws.
	 */
	private void upCode() {
		String[] code = classVersion.split(";");
		for (int i = 0; i < code.length; i++) {
			String[] codeChildArry = code[i].split("B");

			ClassDataModel.getInstance(mContext).updateLocalVersion(
					Integer.valueOf(codeChildArry[0]),
					Integer.valueOf(codeChildArry[1]));
		}
	}

	/**
	 * Labels button i as buy, download or downloaded from the isBuy and isDownLoad flags of class
	 * i, then derives the bundle button from the first four labels.
	 */
	private void initBuy() {
		List<ClassData> classDatas = ClassDataModel.getInstance(mContext)
				.getAllDatas();
		int i;
		if (classDatas != null) {
			for (i = 0; i < classDatas.size(); i++) {
				if (classDatas.get(i).getIsBuy() == 1) {///已购买
					if (classDatas.get(i).getIsDownLoad() == 0) {//没有下载
						buttons[i].setText("下载题库");
					} else {
						buttons[i].setText("已下载");
					}
				} else {
					buttons[i].setText("购买");
				}
			}
			///除下载按钮，4个都是未下载
			if (buttons[0].getText().equals("下载题库")
					&& buttons[1].getText().equals("下载题库")
					&& buttons[2].getText().equals("下载题库")
					&& buttons[3].getText().equals("下载题库")) {
				// All four are bought but not downloaded, so the bundle offers to download
				// everything.
				buttons[4].setText("下载题库");
				buttons[4].setEnabled(true);
			
			} else if (buttons[0].getText().equals("已下载")
					&& buttons[1].getText().equals("已下载")
					&& buttons[2].getText().equals("已下载")
					&& buttons[3].getText().equals("已下载")) {
				buttons[4].setText("已下载");
				buttons[4].setEnabled(false);
			} else if (buttons[0].getText().equals("购买")
					&& buttons[1].getText().equals("购买")
					&& buttons[2].getText().equals("购买")
					&& buttons[3].getText().equals("购买")) {
				buttons[4].setText("全部购买");
				buttons[4].setEnabled(true);
				
			} else {
				// Mixed states: if any subject is still unbought the bundle offers to buy all,
				// otherwise it offers the remaining downloads.
				boolean buy = false;
				for (i = 0; i < buttons.length - 1; i++) {
					if (buttons[i].getText().equals("购买")) {
						buy = true;
					}
				}
				if (buy) {
					buttons[4].setText("全部购买");
					buttons[4].setEnabled(true);
				} else {
					buttons[4].setText("下载题库");
					buttons[4].setEnabled(true);
				}
			}
		} else {
			// With no class data the buttons keep the labels from the layout.
			return;
		}
	}

	/**
	 * Builds a fresh PayView for the chosen item and slides it in; the PayView reports
	 * confirmation back through orderListener.
	 */
	private void showPayView(final String needBuy, final int price,
			final String pcoid) {
		PayView payView = new PayView(mContext, needBuy, price, pcoid);
		payView.setOrderLineListener(this);
		view = payView.init();
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		showCard(view);
	}

	@Override
	public void onBackPressed() {
		// While the pay card is showing, Back only slides it away instead of leaving the screen.
		if (llPayLayout.getVisibility() == View.VISIBLE) {
			hideCard();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	private void showCard(View view) {
		// Replaces any earlier card, so only one PayView sits in the container at a time.
		llPayLayout.removeAllViews();
		llPayLayout.addView(view);
		llPayLayout.setVisibility(View.VISIBLE);
		animationCard = new AnimatorSet();

		// The container's height is known only after layout, so the slide-in animation waits for
		// the first global layout pass and then unregisters itself to run once.
		ViewTreeObserver observer = llPayLayout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				llPayLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// Slides the card up from a Y equal to its own height to Y = -2 over 200 ms.
				animationCard.play(ObjectAnimator.ofFloat(llPayLayout,
						View.Y, new float[] {
								llPayLayout.getHeight(), -2}));
				animationCard.setDuration(200);
				animationCard.setInterpolator(new DecelerateInterpolator());
				animationCard.start();
			}
		});
	}

	private void hideCard() {
		animationCard = new AnimatorSet();
		// Slides the card from its scroll offset down by its height over 200 ms.
		animationCard.play(ObjectAnimator.ofFloat(llPayLayout, View.Y,
				new float[] { llPayLayout.getScrollY(),
						llPayLayout.getHeight() }));
		animationCard.setDuration(200);
		animationCard.setInterpolator(new DecelerateInterpolator());
		animationCard.start();
		// The container becomes GONE whether the animation ends or is cancelled, so the visibility
		// checks in onClick and onBackPressed see it as hidden.
		animationCard.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				llPayLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				llPayLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imBtn_back:
			finish();
			break;
		// Each subject button passes its prompt, its name, a fixed price of 20, a product code
		// equal to its class id and a download code of the form idB0.
		case R.id.btn1:
			currentButtonIndex = 0;
			isUserBuy("20元解锁全国基础科目所有章节,是否购买?",
					"全国基础", 20, "1", "1B0");
			break;
		case R.id.btn2:
			currentButtonIndex = 1;
			isUserBuy("20元解锁地方基础科目所有章节,是否购买?",
					"地方基础", 20, "2", "2B0");
			break;
		case R.id.btn3:
			currentButtonIndex = 2;
			isUserBuy("20元解锁导游业务科目所有章节,是否购买?",
					"导游业务", 20, "3", "3B0");
			break;
		case R.id.btn4:
			currentButtonIndex = 3;
			isUserBuy("20元解锁法律法规科目所有章节,是否购买?",
					"法律法规", 20, "4", "4B0");
			break;
		case R.id.btn_all:
			currentButtonIndex = 4;
			// The bundle's price, title, download codes and product ids are computed from current
			// class state; see totalPriceAndTitle.
			String[] strings = totalPriceAndTitle();
			isUserBuy("" + strings[0] + "元解锁" + strings[1] + "科目所有章节,是否购买?",
					strings[1], Integer.valueOf(strings[0]), strings[3], strings[2]);
			break;
		// A tap on the transparent area around the card closes it.
		case R.id.pay:
			if (llPayLayout.getVisibility() == View.VISIBLE) {
				hideCard();
			}
			break;
		}
	}

	/**
	 * Returns {price, titles, download codes, product ids}. For example, if class 1 is bought and
	 * downloaded, class 2 is bought but not downloaded, and classes 3 and 4 are unbought, the
	 * result is {"40", "name3、name4", "2B0;3B0;4B0", "3;4"}.
	 */
	private String[] totalPriceAndTitle() {
		int totalPrice = 0;
		String totalTile = "";
		String totalClassId = "";
		String totalId = "";
		List<ClassData> classDatas = ClassDataModel.getInstance(mContext)
				.getAllDatas();
		for (int i = 0; i < classDatas.size(); i++) {
			if (classDatas.get(i).getIsBuy() == 1) {
				if (classDatas.get(i).getIsBuy() == 1
						&& classDatas.get(i).getIsDownLoad() == 1) {

				} else {
					// A class that is bought but not downloaded costs nothing but still joins the
					// download code list.
					totalClassId += classDatas.get(i).getId() + "B0;";
				}
			} else {
				// Each unbought class adds 20 to the price and contributes to every list.
				totalPrice += 20;
				totalClassId += classDatas.get(i).getId() + "B0;";
				totalTile += classDatas.get(i).getName() + "、";
				totalId += classDatas.get(i).getId() + ";";
			}
		}
		String[] totalString = null;
		// With nothing left to buy, the price and product id are "0" and the title is empty; the
		// class code list still loses its trailing separator.
		if (totalPrice == 0 || totalTile.length() == 0) {
			totalClassId = totalClassId.substring(0, totalClassId.length() - 1);
			totalString = new String[] { "0", "", totalClassId, "0" };
		} else {
			totalTile = totalTile.substring(0, totalTile.length() - 1);
			totalClassId = totalClassId
					.substring(0, totalClassId.length() - 1);
			totalId = totalId.substring(0, totalId.length() - 1);
			totalString = new String[] { String.valueOf(totalPrice), totalTile,
					totalClassId, totalId };
		}
		return totalString;
	}

	/**
	 * The current button's label picks the action: a download label starts the download and a buy
	 * label opens the confirm dialog; a downloaded label does nothing.
	 */
	private void isUserBuy(String dialogTitle, String className, int price,
			String pcode, String classCode) {
		if (buttons[currentButtonIndex].getText().equals("下载题库")) {
			// Stores the button position as a 1-based value under button_go_on before the download
			// starts.
			PreferenceHelpers.getInstance(mContext).setIntValue("button_go_on",
					currentButtonIndex + 1);
			downLoadQues(classCode);
		} else if (buttons[currentButtonIndex].getText().equals("购买")
				|| buttons[currentButtonIndex].getText().equals("全部购买")) {
			this.showDialog(dialogTitle, className, price, pcode);
		}
	}


	/**
	 * Yes opens the pay card with the item's name, price and product code; No or a touch outside
	 * only closes the dialog.
	 */
	private void showDialog(final String sTitle, final String needBuy,
			final int price, final String pcoid) {
		dialog = new CustomerDialog(mContext, R.layout.dialog_tips);
		dialog.show();
		Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
		TextView tvTips = (TextView) dialog.findViewById(R.id.tv_tip);
		tvTips.setText(sTitle);

		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPayView(needBuy, price, pcoid);
				dialog.dismiss();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * The order request carries the stored usid and ustoken with the product name, note and code,
	 * and its result arrives in onOrderSuccess, onOrderFailure or onOrderError.
	 */
	private void generateOrderLine(String pname, String pnote, String pcoid) {
		RegisterData data = new RegisterData();
		data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue(
				"usid"));
		data.setPname(pname);
		data.setPnote(pnote);
		data.setPcoid(pcoid);
		data.setUstoken(PreferenceHelpers.getInstance(mContext)
				.getStringValue("ustoken"));
		SubmitEntity entity = new SubmitEntity(mContext, data, netMethodPay);

		lineNetManager.sendRequest(entity, mContext, "请稍等", "连接中…");
	}

	/**
	 * The class code, such as "1B0" or the bundle's semicolon list, is sent as funflag along with
	 * the stored usid and ustoken.
	 */
	private void downLoadQues(String className) {
		DownLoadQuesData data = new DownLoadQuesData();
		data.setUsid(PreferenceHelpers.getInstance(mContext).getStringValue(
				"usid"));
		data.setUstoken(PreferenceHelpers.getInstance(mContext)
				.getStringValue("ustoken"));
		data.setFunflag(className);
		SubmitEntity entity = new SubmitEntity(mContext, data, netMethod);

		loadQuesNetManager.Send(entity, mContext, "请稍后", "正在连接服务器…");
	}

	/**
	 * Saves the current highest chapter id and the subject count as the last server ids before the
	 * new download replaces local data.
	 */
	@Override
	public void onLoadSuccess(JSONObject json) {
		try {
			String chapterIdsString = String.valueOf(ChapterDataDao
					.getInstance(mContext).getMaxItemId());
			int chapterMaxId = Integer.valueOf(chapterIdsString);
			int subjectMaxId = SubjectDataDao.getInstance(mContext)
					.getListCount();
			PreferenceHelpers.getInstance(mContext).setIntValue(
					"chapter_last_serverId", chapterMaxId);
			PreferenceHelpers.getInstance(mContext).setIntValue(
					"subject_last_serverId", subjectMaxId);
			// The download URL is a fixed server prefix plus the URL-decoded upxml field.
			String url = "http://quiz-server.example/"
					+ URLDecoder.decode(json.getString("upxml"), "utf-8");
			fileName = json.getString("filename");
			PreferenceHelpers.getInstance(mContext).setStringValue("file_name",
					fileName);
			// filename, upcode and fmd5 are persisted so the later handler steps and other screens
			// can read them.
			classVersion = json.getString("upcode");
			PreferenceHelpers.getInstance(mContext).setStringValue("classVersion",classVersion);
			
			String fmd5 = json.getString("fmd5");
			PreferenceHelpers.getInstance(mContext).setStringValue("fmd5",fmd5);
			DownLoadQues file = new DownLoadQues();
			// DownLoadQues reports through this activity's handler, whose cases 0, 2 and 8 carry
			// the work on from here.
			file.downLoadQues(url,fileName, mContext, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the login screen, calls ActivityHelpers exit and then closes this screen.
	 */
	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);
		startActivity(intent);
		ActivityHelpers.getInstance().exit(mContext);
		finish();
	}

	@Override
	public void onLoadFailure(String msg, JSONObject json) {
		toast.toastShow(msg, null);
		goLogin();
	}

	@Override
	public void onLoadError(String msg) {
		toast.toastShow(msg, null);
	}

	@Override
	public void onOrderSuccess(JSONObject json) {
		try {
			// pstring arrives URL-encoded and is decoded into the order string; signencode is
			// appended to it in buy.
			String orderInfo = URLDecoder.decode(json.getString("pstring"), "utf-8");
			String signencode = json.getString("signencode");
			buy(orderInfo, signencode);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOrderFailure(String msg, JSONObject json) {
		toast.toastShow(msg, null);
		try {
			// Only a flag of -1 sends the user to login; other failures just show the message.
			if (json.getInt("flag") == -1) {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
				ActivityHelpers.getInstance().exit(mContext);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOrderError(String msg) {
		toast.toastShow(msg, null);
	}

	@Override
	public void orderListener(String className, String pcoid) {
		// Called by PayView on confirmation; the order note is the class name followed by "课程".
		generateOrderLine(className, className + "课程", pcoid);
	}

	private void buy(String orderInfo, final String signencode) {
		// The pay string is the order info followed by &sign="signature".
		final String payInfo = orderInfo + "&sign=\"" + signencode + "\"";
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(ShopActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// PayTask.pay blocks until the payment flow finishes, so it runs on a separate thread and
		// posts its result string back as an SDK_PAY_FLAG message.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Created on the main thread as an activity field, so every message it handles runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {
			// Download finished: the current button becomes downloaded, the temporary file is
			// deleted and the upcode versions are written with upCode.
			case 0:
				loadingDialog.dismiss();
				toast.toastShow("下载成功", null);
				buttons[currentButtonIndex].setText("已下载");
				GoToSDCard.delFile(Environment.getExternalStorageDirectory().getPath() + "/EduGuideQualification/" + fileName);
				upCode();
				break;
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					hideCard();
					// The paid button now offers its download. For the bundle, every subject still
					// labelled buy is marked bought by class id i + 1 and relabelled; otherwise
					// only class currentButtonIndex + 1 is marked.
					buttons[currentButtonIndex].setText("下载题库");
					if (currentButtonIndex == 4) {
						for (int i = 0; i < buttons.length; i++) {
							if (buttons[i].getText().toString().equals("购买")) {
								ClassDataModel.getInstance(mContext).updateIsBuyById(i + 1);
								buttons[i].setText("下载题库");
							}
						}
						buttons[4].setText("下载题库");
					} else {
						ClassDataModel.getInstance(mContext).updateIsBuyById(currentButtonIndex + 1);
					}
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
								.show();
						
					}
				}
				break;
			case 2:
				// Shows the parse dialog, which posts message 8 after two seconds.
				showParseFilesDialog(8);
				break;
			case 8:
				try {
					if (parseDialog != null && parseDialog.isShowing()) {
						parseDialog.dismiss();
					}
					// DownLoadQuesDialog gets the upcode string; its window is widened to full
					// width minus 20 dp margins on each side.
					quesDialog = new DownLoadQuesDialog(mContext, "正在优化题库，请稍后...", false, classVersion);
					Window win = quesDialog.getWindow();
					int margin = DpToPxUtils.dip2px(mContext, 20);
					win.getDecorView().setPadding(margin, 0, margin, 0);
					WindowManager.LayoutParams lp = win.getAttributes();
					lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
					win.setAttributes(lp);
					quesDialog.show();
					// Every chapter row is deleted while the dialog shows; the labels and records
					// below are updated only when it is dismissed.
					ChapterDataDao.getInstance(mContext).deleteAllChapter();
						quesDialog.delay();
						quesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
							@Override
							public void onDismiss(DialogInterface dialog) {
								
								// Bundle download with a download label marks all four classes
								// downloaded and disables the bundle; a single download marks only
								// its own class and disables the bundle once all four subjects
								// show downloaded.
								if (currentButtonIndex == 4
											&& buttons[4].getText().equals(
													"下载题库")) {
									for (int i = 0; i < buttons.length - 1; i++) {
										buttons[i].setText("已下载");
										ClassDataModel
												.getInstance(mContext)
												.downLoad(
														i + 1);
									}
									buttons[4].setText(
											"已下载");
									buttons[4].setEnabled(false);
								} else {
									ClassDataModel
											.getInstance(mContext)
											.downLoad(
													currentButtonIndex + 1);
									buttons[currentButtonIndex].setText(
											"已下载");
									if (buttons[0].getText().equals(
											"已下载")
											&& buttons[1].getText()
													.equals("已下载")
											&& buttons[2].getText()
													.equals("已下载")
											&& buttons[3].getText()
													.equals("已下载")) {
										buttons[4].setText("已下载");
										buttons[4].setEnabled(false);
									}
									Log.e("------------------->", " 把已经买的科目设置为已下载shop");
								}
								
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("aaa", "JSONException" + e);
					}
				default:
					break;
				}  
			}
	};
	
	/**
	 * Shows a non-cancellable parsing dialog and posts the given message code to the handler 2000
	 * ms later.
	 */
	private void showParseFilesDialog(int what) {
		parseDialog = new CustomerDialog(mContext, R.layout.dialog_file_parse);
		parseDialog.show();   
		TextView tvTip = (TextView) parseDialog.findViewById(R.id.tv_tip);
		tvTip.setText("正在解析文件中,请不要退出…");
		parseDialog.setCancelable(false);
		parseDialog.setCanceledOnTouchOutside(false);
		Message msg = new Message();
		msg.what = what;
		handler.sendMessageDelayed(msg, 2000);
	}
}
