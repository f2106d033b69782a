/*
 * Shows the edit screen as one card per FunctionEditItem category, each with a HandyGridView sized
 * to its items. Position 0 uses the drag layout, with a hint appended to its title and drag mode
 * set, while the other positions use the plain layout. A category's grid adapter is created on its
 * first bind and cached on the FunctionEditItem, so it outlives recycled holders. Its action taps
 * go to the ActionBlock set here.
 */
package com.taltetro.frags.Home;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huxq17.handygridview.HandyGridView;
import com.taltetro.data.FunctionEditItem;
import com.taltetro.mobilepos.R;
import com.taltetro.util.DragGridView;

import java.util.ArrayList;

public class HomePageEditListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final static int VIEW_TYPE_HOME = 0;
    private final static int VIEW_TYPE_NORMAL = 1 ;
    private Context mContext;
    private ArrayList<FunctionEditItem> mFunctionEditItems;
    private int mItemHeight ;
    private HomePageEditGridViewAdapter.ActionBlock mActionBlock ;
    HomePageEditListViewAdapter(Context context,int itemHeight,ArrayList<FunctionEditItem> functionEditItems) {
        mContext = context;
        mFunctionEditItems = functionEditItems;
        mItemHeight = itemHeight;
    }

    public void setActionBlock(HomePageEditGridViewAdapter.ActionBlock actionBlock) {
        mActionBlock = actionBlock;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both layouts go through the same ViewHolder, which looks up the same two ids in each.
        RecyclerView.ViewHolder viewHolder ;
        if(viewType == VIEW_TYPE_HOME) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_homepage_more_drag,viewGroup,false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.cardview_homepage_more,viewGroup,false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FunctionEditItem item = mFunctionEditItems.get(i);
        ViewHolder holder = (ViewHolder)viewHolder;

        // Four cells per grid row
        int rowCount = item.items.size() / 4 + (item.items.size() % 4 == 0 ? 0 : 1);
        // rowCount rounds up. For example, 9 items give 9/4 = 2 plus 1 for the remainder, which is
        // 3 rows and a height of 3 × mItemHeight, while an empty category gets height 0.
        int rowHeight = mItemHeight * rowCount;
        ViewGroup.LayoutParams layoutParams = holder.theGridView.getLayoutParams();
        layoutParams.height = rowHeight;
        holder.theGridView.setLayoutParams(layoutParams);

        if(i == 0) {
            SpannableString string = new SpannableString(mFunctionEditItems.get(i).category + "（按住拖动调整顺序）");
            // The spans run from the category's length to the end, so only the appended hint is
            // shrunk to 0.6 and turned grey.
            string.setSpan(new RelativeSizeSpan(0.6f), item.category.length(), string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(Color.parseColor("#606060")), item.category.length(),string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.theCategoryNameTextView.setText(string);
        } else {
            holder.theCategoryNameTextView.setText(item.category);
        }
        if(item.adapter == null) {
            item.adapter = new HomePageEditGridViewAdapter(mContext, item.items,mItemHeight);
            ((HomePageEditGridViewAdapter)item.adapter).setActionBlock(item1 -> {
                if(mActionBlock != null) {
                    mActionBlock.onClickActionButton(item1);
                }
            });
        }
        if(i == 0) {
            // Drag mode is set on every bind of the home grid, as a new holder's grid starts without
            // it. The cast requires the home layout's grid to be a DragGridView.
            holder.theGridView.setMode(HandyGridView.MODE.TOUCH);
            ((DragGridView)holder.theGridView).setInterceptTouchEvent(true);
        }
        // Setting the cached adapter on every bind points a new or recycled grid at this
        // category's items.
        holder.theGridView.setAdapter(item.adapter);
    }

    @Override
    public int getItemCount() {
        return mFunctionEditItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets VIEW_TYPE_HOME, which matches the i == 0 checks in
        // onBindViewHolder.
        return (position == 0 ? VIEW_TYPE_HOME : VIEW_TYPE_NORMAL);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView theCategoryNameTextView;
        HandyGridView theGridView;
        public ViewHolder(View view) {
            super(view);
            theCategoryNameTextView = (TextView)view.findViewById(R.id.theCategoryNameTextView);
            theGridView = (HandyGridView)view.findViewById(R.id.theGridView);
        }
    }
}
