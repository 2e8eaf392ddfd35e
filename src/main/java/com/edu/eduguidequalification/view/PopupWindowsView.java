/*
 * Popup list with two setups. setData fills it with ClassData items using the layout id given to
 * the constructor; initSetData fills it with UserSecurity items from set_pop, sized to the width
 * of an EditText. One of these setups must run before showWindow, because each one creates the
 * list and the content view. Clicking an item reports a name and id (or a security title with id
 * 0), plus the EditText, to the select listener, then closes the popup. isStudy decides which list
 * is read, so it must match the setup that was used.
 */
package com.edu.eduguidequalification.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.edu.eduguidequalification.R;
import com.edu.eduguidequalification.adapter.MyBaseAdapter;
import com.edu.eduguidequalification.adapter.SetPopAdapter;
import com.edu.eduguidequalification.data.ClassData;
import com.edu.eduguidequalification.data.UserSecurity;

import java.util.List;

public class PopupWindowsView extends PopupWindow implements AdapterView.OnItemClickListener {
    private ListView list;

    private MyBaseAdapter adapter;
    private List<ClassData> projectsArray;
    private List<UserSecurity> securities;
    private Context mContext;
    private onSelectClickListener listener;
    /**
     * True reads projectsArray and false reads securities; each list is filled only by its own
     * setup method.
     */
    private boolean isStudy; // 判断listview的item的选中事件类型
    private SetPopAdapter popAdapter;
    private EditText etText;
    /**
     * Layout inflated only by the setData path.
     */
    private int rId;

    public PopupWindowsView(Context context, boolean isStudy, int Rid) {
        super(context);
        mContext = context;
        this.isStudy = isStudy;
        this.rId = Rid;
    }

    public void setData(List<ClassData> subjects) {
        projectsArray = subjects;
        // initPopup must come first, because initData sets its adapter on the list that initPopup
        // creates.
        initPopup();
        initData();
    }


    private void initData() {
        adapter = new MyBaseAdapter(projectsArray, mContext, list);
        list.setAdapter(adapter);
    }

    public void initSetData(List<UserSecurity> strings, EditText text) {
        etText = text;//获取当前输入框
        securities = strings;
        // etText is assigned before initSetPopup, which reads its width.
        initSetPopup();
        initList();
    }

    private void initList() {
        popAdapter = new SetPopAdapter(mContext);
        popAdapter.setList(securities);
        list.setAdapter(popAdapter);
    }

    private void initPopup() {
        View view = LayoutInflater.from(mContext).inflate(rId, null);
        list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A colour of 0x000000 has an alpha of zero, so the popup background is transparent.
        ColorDrawable cd = new ColorDrawable(0x000000);
        setBackgroundDrawable(cd);
        update();
    }

    private void initSetPopup() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.set_pop, null);
        list = (ListView) view.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        // The width is read once here; an EditText that has not been laid out yet reports 0.
        setWidth(etText.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(0x000000);
        setBackgroundDrawable(cd);
        update();
    }

    public interface onSelectClickListener {
        public void onSelectClick(String name, int id, EditText etText);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            if (isStudy) {
                listener.onSelectClick(projectsArray.get(position).getName(), projectsArray.get(position).getId(), etText);
            } else {
                // Security entries carry no id, so 0 is always passed.
                listener.onSelectClick(securities.get(position).getPassTitle(), 0, etText);
            }
        }
        // Closes the popup after any item click, even with no listener set.
        dismiss();
    }

    /**
     * Toggles: shows the popup below v if it is hidden, otherwise closes it.
     */
    public void showWindow(View v) {
        if (!isShowing()) {
            showAsDropDown(v);
        } else {
            dismiss();
        }
    }


    public void setOnSelectClick(onSelectClickListener listener) {
        this.listener = listener;
    }

}
