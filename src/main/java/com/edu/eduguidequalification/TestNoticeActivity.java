/*
 * Shows an exam-notice web page in a WebView and offers back and share buttons; sharing sends a
 * fixed title and description with a separate phone-page link through ShareHelper.
 */
package com.edu.eduguidequalification;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.edu.eduguidequalification.conmmon.ShareHelper;
import com.edu.library.EduBaseActivity;

public class TestNoticeActivity extends EduBaseActivity implements View.OnClickListener{

	private WebView webView;
	private Button btnBack, btnShare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_notice);
		initView();
		initData();
	}

	@Override
	protected void initData() {
		// The WebView is looked up here rather than in initView, so initData must run after
		// setContentView.
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("http://notice.example/news/news.html");
	}

	@Override
	protected void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			ShareHelper.share(mContext, "导游资格证考试须知", "点击查看2016年导游资格证考试须知", getProductWechatUrl());
			break;
		default:
			break;
		}
	}
	/**
	 * The shared link is a different page from the one loaded in the WebView.
	 */
	private String getProductWechatUrl() {
		return "http://notice.example/news/newsphone.html";
	}
}
