/*
 * Binds goods to rows where the user can add or remove quantity, and forwards each button tap to
 * the OnAddSubListener with this list's tag and the row index. The tag given at construction picks
 * the mode: the search list hides both buttons, while other lists show them according to quantity
 * and the fresh-code flag. Two caller-set flags change the text. inCodeView marks gift items and
 * shows original prices, and mSaleWay decides whether a quantity shows as positive or negative.
 * Rows are recycled through a tagged holder, and the adapter never changes quantities itself; it
 * only reports taps.
 */
package com.taltetro.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.data.GoodItemInfo;
import com.taltetro.interfaces.OnAddSubListener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;

import java.util.List;

/**
 * 商品列表适配器
 */
public class GoodsItemAdapter extends BaseAdapter {
    private String TAG = GoodsItemAdapter.class.getSimpleName();
    private Context mContext;
    //商品数据
    private List<GoodItemInfo> datas;
    /**
     * Only A and B change the quantity text; B puts a minus sign in front.
     */
    private String mSaleWay = "A"; // A正销，B退货
    /**
     * When true, items with sell_way C are shown as gifts at price 0, and original prices can
     * appear.
     */
    private boolean inCodeView = false;//是否扫码赠送

    private OnAddSubListener mOnAddSubListener;
    /**
     * This tag is passed back to the listener on each tap and compared with R.id.lv_search to
     * choose search mode.
     */
    private int mTag;
    public GoodsItemAdapter(Context mContext, OnAddSubListener mOnAddSubListener, int tag) {
        this.mContext = mContext;
        this.mOnAddSubListener=mOnAddSubListener;
        this.mTag=tag;
    }

    public void setDatas(List<GoodItemInfo> datas) {
        this.datas = datas;
    }

    public List<GoodItemInfo> getDatas() {
        return datas;
    }

    public boolean isInCodeView() {
        return inCodeView;
    }

    public void setInCodeView(boolean inCodeView) {
        this.inCodeView = inCodeView;
    }

    public void setSaleWay(String saleWay) {
        this.mSaleWay = saleWay;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_goods_item, null);
            holder.mTvItemName = convertView.findViewById(R.id.tv_item_name);//商品名称
            holder.mTvItemNo = convertView.findViewById(R.id.tv_item_no);//商品号
            holder.mTvSalePrice = convertView.findViewById(R.id.tv_sale_price);//单价
            holder.mTvUnit = convertView.findViewById(R.id.tv_unit);//单位
            holder.mIvSub = convertView.findViewById(R.id.iv_sub);//减少
            holder.mTvNum = convertView.findViewById(R.id.tv_num);//当前数量
            holder.mIvAdd = convertView.findViewById(R.id.iv_add);//增加
            holder.mTvSourcePrice = convertView.findViewById(R.id.tv_source_price);//原价
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        GoodItemInfo info = datas.get(position);
        holder.mTvItemNo.setText(info.item_no);
        // sell_way is read only when inCodeView is true, so it must be non-null in that mode. The
        // match ignores case, so a lowercase c also counts as a gift.
        if (isInCodeView() && info.sell_way.equalsIgnoreCase("C")) {//是赠送状态下
            holder.mTvItemName.setText("[赠]" + info.item_name);
            holder.mTvSalePrice.setText("0");
        } else {
            holder.mTvItemName.setText(info.item_name);
            holder.mTvSalePrice.setText(ExtFunc.formatDoubleValue(info.sale_price));
        }
        // unit_no must be non-null because trim is called on it. A blank unit clears the text;
        // otherwise it shows as /unit, for example /kg.
        if (!TextUtils.isEmpty(info.unit_no.trim())) {
            holder.mTvUnit.setText("/" + info.unit_no);
        } else {
            holder.mTvUnit.setText("");
        }
        //显示原价
        if (isInCodeView() && (info.sell_way.equalsIgnoreCase("C") || info.source_price > info.sale_price)) {
            // The original price is shown in code view for gifts or when source_price exceeds
            // sale_price; for example, source 12 and sale 10 give (原价:￥ followed by the formatted
            // 12 and a closing bracket.
            holder.mTvSourcePrice.setText(String.format("(原价:￥%s)", ExtFunc.formatDoubleValue(info.source_price)));
        } else {
            holder.mTvSourcePrice.setText("");
        }
        //设置按钮点击
        holder.mIvSub.setOnClickListener(new onAddOrSubClick(position));
        // A new listener is bound on every call, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.mIvAdd.setOnClickListener(new onAddOrSubClick(position));
        // INVISIBLE rather than GONE keeps the buttons' space, so the row layout matches the other
        // modes.
        if (mTag == R.id.lv_search) {
            //搜索界面，则隐藏加减
            holder.mIvSub.setVisibility(View.INVISIBLE);
            holder.mIvAdd.setVisibility(View.INVISIBLE);
        } else {
            //不是搜索，则根据数量来隐藏加减
            if (info.sale_qnty == 0) {//数量为0时显示+，隐藏-和数值
                // With zero quantity only the add button is shown, so the first tap can only add.
                holder.mIvSub.setVisibility(View.INVISIBLE);
                holder.mIvAdd.setVisibility(View.VISIBLE);
                holder.mTvNum.setVisibility(View.INVISIBLE);
            } else {//有数量时显示数值，并根据是否生鲜码来处理加减按钮
                holder.mTvNum.setVisibility(View.VISIBLE);
                // A fresh-code item (flag 1) hides both buttons, so its quantity is shown but
                // cannot be changed from the row.
                if (info.isFreshCode != 1) {
                    holder.mIvSub.setVisibility(View.VISIBLE);
                    holder.mIvAdd.setVisibility(View.VISIBLE);
                } else {
                    holder.mIvSub.setVisibility(View.INVISIBLE);
                    holder.mIvAdd.setVisibility(View.INVISIBLE);
                }
                // For example, a quantity of 3 shows as the formatted 3 for A and as -3 for B.
                if (mSaleWay.equals("A")) {
                    holder.mTvNum.setText(ExtFunc.formatDoubleValue(info.sale_qnty));
                } else if (mSaleWay.equals("B")) {
                    holder.mTvNum.setText("-" + ExtFunc.formatDoubleValue(info.sale_qnty));
                }
            }
        }
        return convertView;
    }

    /**
     * 加或减点击
     */
    class onAddOrSubClick implements View.OnClickListener {
        /**
         * This is the row position captured when getView created the listener.
         */
        private int index;

        public onAddOrSubClick(int index) {
            this.index=index;
        }

        @Override
        public void onClick(View view) {
            // One listener class serves both buttons and picks add or sub by the clicked view's
            // id; any other id does nothing.
            switch (view.getId()) {
                case R.id.iv_add:
                    // With a null listener the taps do nothing.
                    if (mOnAddSubListener!=null) {
                        mOnAddSubListener.add(mTag,index);
                    }
                    break;
                case R.id.iv_sub:
                    if (mOnAddSubListener!=null) {
                        mOnAddSubListener.sub(mTag,index);
                    }
                    break;
            }
        }
    }

    private class viewHolder {
        /**
         * 产品名称
         */
        TextView mTvItemName;
        /**
         * 产品号
         */
        TextView mTvItemNo;
        /**
         * 单价
         */
        TextView mTvSalePrice;
        /**
         * 单位
         */
        TextView mTvUnit;
        /**
         * 减
         */
        ImageView mIvSub;
        /**
         * 数量
         */
        TextView mTvNum;
        /**
         * 加
         */
        ImageView mIvAdd;

        /**
         * 原价
         */
        TextView mTvSourcePrice;
    }
}
