/*
 * Shows function categories in a RecyclerView, one card per category name, each card holding a
 * grid of that category's valid function items. The items are read from DatabaseManager every time
 * a card is bound. The grid's height is set by hand from the row count, assuming four items per
 * row. Taps on a grid cell go to the ActionBlock that the owner sets, or are ignored if none is
 * set.
 */
package com.taltetro.frags.Home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.taltetro.dao.DatabaseManager;
import com.taltetro.data.FunctionItem;
import com.taltetro.mobilepos.R;

import java.util.ArrayList;

public class HomePageMoreListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    //上下文
    private Context mContext;

    /**
     * Order and size of this list define the cards; getItemCount returns its size.
     */
    private ArrayList<String> mCategoryNames;
    /**
     * Height of one grid row in pixels; used both to size the grid and by each cell adapter.
     */
    private int mItemHeight;
    private ActionBlock mActionBlock;

    HomePageMoreListViewAdapter(Context context, ArrayList<String> categoryNames,
                            int itemHeight){
        mContext = context;
        mCategoryNames = categoryNames;
        mItemHeight = itemHeight;
    }

    /**
     * May be called after binding, since the click listener reads mActionBlock when a tap happens,
     * not when it is bound.
     */
    public void setActionBlock(ActionBlock actionBlock){
        mActionBlock = actionBlock;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cardview_homepage_more,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String categoryName = mCategoryNames.get(position);
        // Queried again on every bind, including when a recycled holder is rebound while
        // scrolling.
        ArrayList<FunctionItem> items = DatabaseManager.queryValidItems(categoryName);
        ViewHolder viewHolder = (ViewHolder)holder;
        // Rows rounded up: 9 items give 9/4 = 2 plus 1 for the remainder, so 3 rows; 8 items give
        // exactly 2; 0 items give 0, so the grid height becomes 0.
        int itemCount = items.size() / 4 + (items.size()%4 == 0 ? 0 : 1);
        int height = mItemHeight * itemCount;
        ViewGroup.LayoutParams lp = viewHolder.theGridView.getLayoutParams();
        lp.height = height;
        viewHolder.theGridView.setLayoutParams(lp);
        viewHolder.theCategoryNameTextView.setText(categoryName);
        // Each bind builds a fresh grid adapter, replacing whatever a recycled holder showed
        // before.
        HomePageGridViewAdapter adapter = new HomePageGridViewAdapter(mContext,items,mItemHeight);
        viewHolder.theGridView.setAdapter(adapter);
        viewHolder.theGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            if(mActionBlock != null){
                // i indexes the same items list captured for this card, so it matches the cell the
                // grid adapter showed.
                FunctionItem item = items.get(i);
                mActionBlock.clickFunctionItem(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategoryNames.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView theCategoryNameTextView;
        GridView theGridView;

        public ViewHolder(View view){
            super(view);
            theCategoryNameTextView = view.findViewById(R.id.theCategoryNameTextView);
            theGridView = view.findViewById(R.id.theGridView);
        }
    }

    /**
     * Callback the owner implements to react to a chosen function item.
     */
    interface ActionBlock {
        void clickFunctionItem(FunctionItem item);
    }
}
