/*
 * Builds a payment panel from view_pay. Once init has inflated it, a click on its pay area hands
 * the constructor's needBuy and pcoid strings to the registered OrderLineListener.
 */
package com.edu.eduguidequalification.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.edu.eduguidequalification.R;

public class PayView implements View.OnClickListener {
    private Context mContext;
    private View mView;
    private Button btnAliPay;
    private RelativeLayout rlPay;
    private String needBuy;
    private int price;
    private String pcoid;
    private OrderLineListener listener;


    public PayView(Context context, String mNeedBuy, int mPrice, String mPcoid) {
        mContext = context;
        needBuy = mNeedBuy;
        price = mPrice;
        pcoid = mPcoid;
    }

    public View init() {
        mView = View.inflate(mContext, R.layout.view_pay, null);
        btnAliPay = (Button) mView.findViewById(R.id.btn_ali_pay);
        rlPay = (RelativeLayout) mView.findViewById(R.id.rl_pay);
        // Clicks are taken on the whole rl_pay area, the only view given this listener.
        rlPay.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pay:
                // If no listener was set through setOrderLineListener, a click does nothing.
                if (listener != null) {
                    listener.orderListener(needBuy, pcoid);
                }
                break;
        }
    }

    public interface OrderLineListener {
        public void orderListener(String needBuys, String pcoids);
    }

    public void setOrderLineListener(OrderLineListener orderLineListener) {
        listener = orderLineListener;
    }

}
