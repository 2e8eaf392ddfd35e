/*
 * Builds an answer-card panel that groups a question list into a single-choice section and a
 * multiple-choice section, each shown as a grid backed by its own CardAdapter. init must be called
 * to get the view: it inflates the layout, adds one section for each entry of the question string
 * array after index 0, and removes any section with no matching questions. The back button
 * forwards its click to the hide listener registered with onClickListenForHide, if one is set.
 */
package com.edu.eduguidequalification.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.adapter.CardAdapter;
import com.edu.eduguidequalification.conmmon.IOnClickListener;
import com.edu.eduguidequalification.constant.Constants;
import com.edu.eduguidequalification.data.SubjectData;

import java.util.ArrayList;
import java.util.List;

public class CardView {
    private View mView;
    private Context mContext;
    private IOnClickListener oListener;
    /**
     * Questions shown on the card; init splits them by getType into sections.
     */
    List<SubjectData> datas;
    private String[] strStem;
    private int enterType;
    private int testMode;
    private onClickListenersForHide forHide;

    public CardView(Context context, List<SubjectData> dates, IOnClickListener mListener, ViewPager viewQues, int setEnterType, int setTestMode) {
        datas = dates;
        oListener = mListener;
        mContext = context;
        enterType = setEnterType;
        testMode = setTestMode;
    }

    public View init() {
        mView = View.inflate(mContext, R.layout.question_card, null);
        Button btnBackButton = (Button) mView.findViewById(R.id.btn_back);
        LinearLayout llyout = (LinearLayout) mView.findViewById(R.id.llyout_card);

        strStem = mContext.getResources().getStringArray(R.array.question);// 获得标准类型
        // Starts at 1, so entry 0 of the array never gets a section. Only indices 1 and 2 are
        // filled, so a section for any later entry stays empty and is removed below.
        for (int i = 1; i < strStem.length; i++) {
            View view = View.inflate(mContext, R.layout.view_item_card, null);
            llyout.addView(view);
            TextView tvTilte = (TextView) view.findViewById(R.id.tv_name);
            List<SubjectData> dataClass = new ArrayList<>();
            // The title is set only when a question matches, so a section with no matches gets no
            // title and is dropped below.
            if (i == 1) {
                for (int j = 0; j < datas.size(); j++) {
                    if (datas.get(j).getType() == Constants.SINGLE_TYPE) {
                        dataClass.add(datas.get(j));
                        tvTilte.setText(strStem[i]);//标题名字
                    }
                }
            } else if (i == 2) {
                for (int j = 0; j < datas.size(); j++) {
                    if (datas.get(j).getType() == Constants.MULTI_TYPE) {
                        dataClass.add(datas.get(j));
                        tvTilte.setText(strStem[i]);
                    }
                }
            }
            // For example, a list with only single-choice questions ends up showing just the first
            // section.
            if (dataClass.size() == 0) {
                llyout.removeView(view);
            } else {
                CardGridView gridView = (CardGridView) view.findViewById(R.id.gv_itcard_child_choice);
                // Each grid gets only its own section's questions, so a grid position counts from
                // the start of that section, not of the whole list.
                gridView.setAdapter(new CardAdapter(mContext, dataClass, oListener, enterType, testMode));
            }

        }

        btnBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, clicking back does nothing.
                if (forHide != null) {
                    forHide.onClicksHide(v);
                }
            }
        });
        return mView;
    }

    public interface onClickListenersForHide {
        public void onClicksHide(View view);
    }

    /**
     * Replaces any earlier listener. It may be set before or after init, because the click handler
     * reads the field at click time.
     */
    public void onClickListenForHide(onClickListenersForHide slide) {
        forHide = slide;
    }


}
