/*
 * Wheel adapter over a list of strings, treating a null list as empty.
 */
package com.edu.library.wheelview2;

import java.util.List;

public class StringWheelAdapter implements WheelAdapter {

    private List<String> mDatas;

    public StringWheelAdapter(List<String> datas) {
        mDatas = datas;
    }

    @Override
    public int getItemsCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public String getItem(int index) {

        String result = null;

        if (mDatas != null && mDatas.size() != 0) {
            // Indexes past the end clamp to the last item, so index 7 on a three-item list returns
            // the third string.
            int position = Math.min(index, mDatas.size() - 1);
            result = mDatas.get(position);
        }

        return result;
    }

    @Override
    public int getMaximumLength() {
        return mDatas != null ? mDatas.size() : 0;
    }

}
