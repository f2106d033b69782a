/*
 * Feeds a category list and highlights one selected row with a darker grey background. The
 * selected index lives in currentPosition. setSelection only stores the index, so the list must be
 * redrawn, for example by notifyDataSetChanged, before the new highlight shows. getView reuses
 * recycled rows through a tagged holder and reapplies both the text and the background on each
 * bind.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.GoodClsInfo;
import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * 商品类别适配器
 */
public class GoodsClsAdapter extends BaseAdapter {

    /**
     * -1 matches no row position, so no row is highlighted until setSelection is called.
     */
    private int currentPosition = -1;
    private List<GoodClsInfo> datas;
    private Context mContext;

    public GoodsClsAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List<GoodClsInfo> datas) {
        this.datas = datas;
    }

    public List<GoodClsInfo> getDatas() {
        return datas;
    }

    public void setSelection(int position) {
        // No redraw is triggered here; each row's background changes on its next getView.
        currentPosition = position;
    }


    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (null == convertView) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_cls_item, null);
            holder.mTvBlue = convertView.findViewById(R.id.tv_blue);
            holder.mTvClsName = convertView.findViewById(R.id.tv_cls_name);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        String type_name = datas.get(position).type_name;
        // An empty or null name is shown as an empty string, which clears any text a recycled row
        // carried.
        if (!TextUtils.isEmpty(type_name)) {
            holder.mTvClsName.setText(type_name);
        } else {
            holder.mTvClsName.setText("");
        }
        // Both branches set the background because a recycled view keeps whatever background its
        // previous row had.
        if (currentPosition == position) {
            convertView.setBackgroundResource(R.color.light_grey2);
        } else {
            convertView.setBackgroundResource(R.color.light_grey);
        }
        return convertView;
    }


    private class viewHolder {
        TextView mTvBlue;
        TextView mTvClsName;
    }
}
