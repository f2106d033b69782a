/*
 * Binds a list of SheetGoodItemInfo records to rows that show the item number, the name with an
 * optional size, the formatted sale price, the unit and a checkbox. The adapter does not hold
 * checkbox state. Each bind reads it from DbDao.ExistsSheetSelectedItem, and toggling the checkbox
 * inserts or deletes the record through DbDao. Selections therefore live in the database and
 * survive row recycling. The caller supplies the list with setDatas and must call
 * notifyDataSetChanged itself after changing it.
 */
package com.taltetro.sheet.selectitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltetro.dao.DbDao;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

public class SheetSelectItemAdapter extends BaseAdapter {
	private List<SheetGoodItemInfo> datas;
	private Context mContext;
    private String TAG = SheetSelectItemAdapter.class.getSimpleName();
    
    public SheetSelectItemAdapter(Context context) {
        this.mContext = context;
    }

	public void setDatas(List<SheetGoodItemInfo> datas) {
		this.datas = datas;
	}

	public List<SheetGoodItemInfo> getDatas() {
		return datas;
	}

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setDatas is
        // called.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setDatas has been called; the list view only asks for positions below getCount.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	viewHolder holder = null;
        // A new row inflates its views once and stores them in a holder tag. Recycled rows reuse
        // that holder instead of calling findViewById again.
        if(convertView == null) {
        	holder = new viewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_sheet_selectitem_adapter, null);
            holder.mTvItemName = (TextView)convertView.findViewById(R.id.tv_item_name);
            holder.mTvItemNo = (TextView)convertView.findViewById(R.id.tv_item_no);
            holder.mTvSalePrice = (TextView)convertView.findViewById(R.id.tv_sale_price);
            holder.mTvUnit = (TextView)convertView.findViewById(R.id.tv_unit);
            holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.cbx_checkBox);
            convertView.setTag(holder);
        } else {
        	holder = (viewHolder)convertView.getTag();
        }
         
        SheetGoodItemInfo goods = datas.get(position);
        holder.mTvItemNo.setText(goods.item_no);
        // A size is shown in brackets, for example name "Cola" with size "500ml" displays as
        // "Cola(500ml)".
        if (TextUtils.isEmpty(goods.item_size)){
            holder.mTvItemName.setText(goods.item_name);
        }else{
            holder.mTvItemName.setText(goods.item_name + "(" + goods.item_size + ")");
        }
        holder.mTvSalePrice.setText(ExtFunc.formatDoubleValueEx(goods.sale_price));
        // A unit of "PCS" shows as "/PCS". A null or whitespace-only unit clears the text so a
        // recycled row does not keep the previous unit.
        if (goods.unit_no != null && !TextUtils.isEmpty(goods.unit_no.trim())){
            holder.mTvUnit.setText("/" + goods.unit_no);
        }else{
            holder.mTvUnit.setText("");
        }

        // A recycled checkbox still carries the previous row's listener. Without removing it
        // first, setChecked would fire that listener and insert or delete the previous row's item.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        boolean checked = DbDao.ExistsSheetSelectedItem(goods.item_no);
        holder.mCheckBox.setChecked(checked);
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public synchronized void onCheckedChanged(CompoundButton view, boolean checked) {
                // The item is looked up again at click time from the captured position and the
                // current list.
                SheetGoodItemInfo info = datas.get(position);
                if (checked){
                    DbDao.insertSheetSelectedItem(info);
                }else{
                    DbDao.deleteSheetSelectedItem(info.item_no);
                }
            }
        });
        return convertView;
    }
    
	/**
	 * Caches one row's child views so rebinding a recycled row skips the view lookups.
	 */
	private class viewHolder {
		CheckBox mCheckBox;
		TextView mTvItemName;
		TextView mTvItemNo;
		TextView mTvSalePrice;
		TextView mTvUnit;
	}
}
