package com.taltetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.data.TypeData;
import com.taltetro.mobilepos.R;

import java.util.List;

/**
 * Rows of the type picker (member type, stocktake range, category or brand): the id under the
 * screen's id column, the name under its name column.
 */
public class TypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<TypeData> datas;

    public TypeAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference; positions of the picker's clicks refer to it.
     */
    public void setDatas(List<TypeData> datas) {
        this.datas = datas;
    }

    public List<TypeData> getDatas() {
        return datas;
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
        if (convertView == null) {
            holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_key_value_display, null);
            holder.mTvId = convertView.findViewById(R.id.theKeyTextView);
            holder.mTvName = convertView.findViewById(R.id.theValueTextView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        TypeData data = datas.get(position);
        holder.mTvId.setText(data.type_id);
        holder.mTvName.setText(data.type_name);
        return convertView;
    }

    private class viewHolder {
        TextView mTvId;
        TextView mTvName;
    }
}
