/*
 * Supplies the cells of one category's draggable grid from a FunctionItem list it keeps by
 * reference. getView shows each item's icon and name, plus an add or remove icon chosen by
 * displayAtHomePage, and forwards taps on that icon to the ActionBlock. onItemMoved reorders the
 * shared list when a cell is dragged.
 */
package com.taltetro.frags.Home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.huxq17.handygridview.scrollrunner.OnItemMovedListener;
import com.taltetro.data.FunctionItem;
import com.taltetro.mobilepos.R;

import java.util.ArrayList;

public class HomePageEditGridViewAdapter  extends BaseAdapter implements OnItemMovedListener {
    private ArrayList<FunctionItem> mFunctionItems;
    private Context mContext ;
    private int mItemHeight;
    private ActionBlock mActionBlock;

    HomePageEditGridViewAdapter(Context context,ArrayList<FunctionItem> items,int itemHeight) {
        mContext = context;
        mFunctionItems = items;
        mItemHeight = itemHeight;
    }

    public void setActionBlock(ActionBlock actionBlock) {
        mActionBlock = actionBlock;
    }

    @Override
    public int getCount() {
        return mFunctionItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FunctionItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isFixed(int position) {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder ;
        // A new cell stores its holder as the view's tag and gets height mItemHeight. A recycled
        // cell reuses the holder from its tag.
        if(view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.cell_home_edit_gridview,viewGroup,false);
            holder = new ViewHolder(view);
            view.setTag(holder);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,mItemHeight);
            view.setLayoutParams(params);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        FunctionItem item = mFunctionItems.get(i);
        holder.theImageView.setImageResource(item.imageId);
        holder.theTextView.setText(item.itemName);
        if(item.displayAtHomePage.equalsIgnoreCase("Y")) {
            holder.theActionImageView.setImageResource(R.mipmap.ic_home_del);
        } else {
            holder.theActionImageView.setImageResource(R.mipmap.ic_home_add);
        }
        // The listener is replaced on every bind, so a recycled cell reports the item now at its
        // position.
        holder.theActionImageView.setOnClickListener(v -> {
            if(mActionBlock != null) {
                mActionBlock.onClickActionButton(item);
            }
        });
        return view;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Moving 0→2 in [A,B,C] removes A to give [B,C], then inserts it at 2 to give [B,C,A]. The
        // caller shares this list, so the fragment numbers the new order when complete is pressed.
        FunctionItem item = mFunctionItems.remove(fromPosition);
        mFunctionItems.add(toPosition,item);
    }

    static class ViewHolder {
        @BindView(R.id.theImageView)
        ImageView theImageView;
        @BindView(R.id.theTextView)
        TextView theTextView;
        @BindView(R.id.theActionImageView)
        ImageView theActionImageView;
        ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }
    }

    interface ActionBlock
    {
        void onClickActionButton(FunctionItem item);
    }
}
