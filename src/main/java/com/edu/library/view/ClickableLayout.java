/*
 * Compound view that inflates a fixed item layout into itself and fills its two title text views
 * from the primary_text and secondary_text XML attributes. The constructor reads both attributes
 * and only then calls init(), which needs the inflated children to exist and the title fields to
 * be set.
 */
package com.edu.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.library.R;

/**
 * @ClassName: ClickableLayout
 * @Description: 可点击的布局控件
 */
public class ClickableLayout extends RelativeLayout {

    private String mPrimaryTitle;
    private String mSecondaryTitle;

    public ClickableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View.inflate(context, R.layout.layout_item_clickable, this);

        // An attribute left out of the XML yields null, which setText shows as empty text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickableLayout, defStyle, 0);
        mPrimaryTitle = typedArray.getString(R.styleable.ClickableLayout_primary_text);
        mSecondaryTitle = typedArray.getString(R.styleable.ClickableLayout_secondary_text);
        typedArray.recycle();
        init();
    }

    private void init() {
        TextView tvPrimary = (TextView) findViewById(R.id.tv_primary_title);
        TextView tvSecondary = (TextView) findViewById(R.id.tv_secondary_title);

        tvPrimary.setText(mPrimaryTitle);
        tvSecondary.setText(mSecondaryTitle);
    }
}
