/*
 * Lists the valid function categories from the database in a RecyclerView, above a strip of icons
 * for the items currently on the home page. It reads an item height and a completion block from
 * its arguments. Tapping a list item pops this screen and reports the item's name with isBack
 * true. The edit button opens HomePageEditFragment. When that returns with isBack, this screen
 * reports isBack false so the caller reloads its tiles, then pops itself. The back button pops
 * without calling the block.
 */
package com.taltetro.frags.Home;

import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.data.FunctionItem;
import com.taltetro.mobilepos.R;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class HomePageMoreFragment extends BaseFragment implements HomePageMoreListViewAdapter.ActionBlock
{
    Unbinder unbinder;
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theSelectedItemLayout)
    LinearLayout theSelectedItemLayout;
    @BindView(R.id.theEditButton)
    Button theEditButton;
    @BindView(R.id.theListView)
    RecyclerView theRecyclerView;

    private int mItemHeight;
    /**
     * The caller's callback, read from the arguments in onCreateView; both the list tap and the
     * edit-return path call it.
     */
    private AsyncCompleteBlockWithParcelable<Boolean> mCompleteBlock;

    /**
     * Both values go into the arguments Bundle, the block as a Parcelable, so they are read back
     * only when onCreateView runs.
     */
    public static HomePageMoreFragment newInstance(int selectedItemHeight, AsyncCompleteBlockWithParcelable<Boolean> completeBlock)
    {
        Bundle args = new Bundle();
        args.putInt("itemHeight", selectedItemHeight);
        args.putParcelable("completeBlock", completeBlock);

        HomePageMoreFragment fragment = new HomePageMoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_home_page_more, container, false);
        unbinder = ButterKnife.bind(this, v);

        Bundle args = getArguments();
        // When arguments are absent, mItemHeight keeps its default of 0 and mCompleteBlock stays
        // null.
        if (args != null)
        {
            mItemHeight = args.getInt("itemHeight");
            mCompleteBlock = args.getParcelable("completeBlock");
        }
        ArrayList<String> functionNames = DatabaseManager.queryValidCategoryNames();

        theRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Auto-measure lets the list size itself to its content.
        theRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        theRecyclerView.setItemAnimator(new DefaultItemAnimator());
        HomePageMoreListViewAdapter adapter = new HomePageMoreListViewAdapter(getActivity(), functionNames, mItemHeight);
        // Item taps arrive through clickFunctionItem, since this fragment is the adapter's action
        // block.
        adapter.setActionBlock(this);
        theRecyclerView.setAdapter(adapter);

        ArrayList<FunctionItem> selectedItems = DatabaseManager.queryHomePageFunctionItems();
        // Adds one centered icon per home-page item, in database order, with 10 px horizontal and
        // 16 px vertical padding.
        for (FunctionItem item : selectedItems)
        {
            ImageView v1 = new ImageView(getActivity());
            v1.setScaleType(ImageView.ScaleType.CENTER);
            v1.setPadding(10, 16, 10, 16);
            v1.setImageResource(item.imageId);
            theSelectedItemLayout.addView(v1);
        }

        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked()
    {
        // Pops this screen without invoking mCompleteBlock, so the home grid keeps its current
        // tiles.
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theEditButton)
    public void onTheEditButtonClicked()
    {
        HomePageEditFragment v = HomePageEditFragment.newInstance(mItemHeight, new AsyncCompleteBlockWithParcelable<Boolean>()
        {
            @Override
            public void onComplete(boolean success, Boolean isBack, String selectedItemName)
            {
                // On return from editing, tells the home screen to reload (success true, isBack
                // false, no name), then removes this screen as well.
                if (isBack)
                {
                    mCompleteBlock.onComplete(true, false, null);
                    mBaseFragmentListener.remove(HomePageMoreFragment.this);
                }
            }

            @Override
            public int describeContents()
            {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i)
            {

            }
        });

        v.setBaseFragmentListener(mBaseFragmentListener);
        mBaseFragmentListener.add(v);
    }

    @Override
    public void clickFunctionItem(FunctionItem item)
    {
        // Removes this screen before calling back, so it is already gone when presentFunctionView
        // pushes the screen for the picked name.
        mBaseFragmentListener.remove(this);
        mCompleteBlock.onComplete(true, true, item.itemName);
    }

}
