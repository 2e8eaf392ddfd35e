/*
 * Builds a full-screen pager of guide images, one page per resource id given. The skip button on
 * the frame and the button on the last page share one listener that posts message 1001 to the
 * caller's handler. Removing the guide is left to whoever handles that message.
 */
package com.edu.eduguidequalification.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.edu.eduguidequalification.R;

/**
 * 首次启动的引导页：翻页显示引导图，点“跳过”或最后一页的“立即体验”向handler发送1001
 */
public class GuidanceView extends FrameLayout {
	/**
	 * 引导结束的消息
	 */
	private static final int MSG_GUIDE_END = 1001;
	private int[] picResIds;
	private Handler handler;
	private LayoutInflater inflater;

	/**
	 * @param mode 引导模式，目前只有首次启动引导（1）
	 */
	public GuidanceView(Context context, int mode, int[] picResIds, Handler handler) {
		super(context);
		this.picResIds = picResIds;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		// attachToRoot true adds the layout as a child of this frame, so the findViewById calls
		// that follow can find the pager and the skip button.
		inflater.inflate(R.layout.activity_guidance_view, this, true);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guidance);
		viewPager.setAdapter(new GuidancePagerAdapter());
		findViewById(R.id.btn_jump).setOnClickListener(endListener);
	}

	/**
	 * A field initializer runs before the constructor body, so the listener already exists when
	 * the constructor sets it on the skip button.
	 */
	private OnClickListener endListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(MSG_GUIDE_END);
		}
	};

	private class GuidancePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picResIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = inflater.inflate(R.layout.item_guidance_page, container, false);
			((ImageView) page.findViewById(R.id.iv_img)).setImageResource(picResIds[position]);
			View btnExperience = page.findViewById(R.id.btn_experience);
			// Only the last page shows the button; with 4 images, only position 3 does.
			if (position == picResIds.length - 1) {
				btnExperience.setVisibility(View.VISIBLE);
				btnExperience.setOnClickListener(endListener);
			} else {
				btnExperience.setVisibility(View.GONE);
			}
			// PagerAdapter requires instantiateItem to add the page itself. The returned page is
			// also the key that isViewFromObject compares.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
