package com.edu.library.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.edu.eduguidequalification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A ClickableLayout given primary_text and secondary_text, as a layout declares it. */
@RunWith(RobolectricTestRunner.class)
public class ClickableLayoutTest {

	@Test
	public void showsBothTexts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClickableLayout row = new ClickableLayout(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.primary_text, "修改密码").addAttribute(R.attr.secondary_text, "已设置").build());
		activity.setContentView(row);
		assertEquals("修改密码", ((TextView) activity.findViewById(R.id.tv_primary_title)).getText().toString());
		assertEquals("已设置", ((TextView) activity.findViewById(R.id.tv_secondary_title)).getText().toString());
	}
}
