/*
 * Lets the user choose which functions appear on the home page and in what order, showing one card
 * per category in a RecyclerView, with card 0 holding the home page selection. onCreateView reads
 * an item height and a completion callback from the arguments, loads the categories through
 * DatabaseManager and gives them to HomePageEditListViewAdapter. That adapter sends add and remove
 * taps back through onClickActionButton. The grid adapters work on the same FunctionItem lists
 * rather than copies, so taps and drags change them in place. Complete writes the lists back,
 * while back closes without writing.
 */
package com.taltetro.frags.Home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.data.FunctionEditItem;
import com.taltetro.data.FunctionItem;
import com.taltetro.mobilepos.R;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class HomePageEditFragment extends BaseFragment implements HomePageEditGridViewAdapter.ActionBlock {
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theCompleteButton)
    Button theCompleteButton;
    @BindView(R.id.theListView)
    RecyclerView theRecyclerView;
    Unbinder unbinder;
    private int mItemHeight ;
    private ArrayList<FunctionEditItem> mEditItems ;
    private HomePageEditListViewAdapter mListViewAdapter ;
    private AsyncCompleteBlockWithParcelable<Boolean> mCompleteBlock;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Passes the height and callback as arguments, so the callback must be Parcelable.
     */
    public static HomePageEditFragment newInstance(int itemHeight,  AsyncCompleteBlockWithParcelable<Boolean> completeBlock) {
        HomePageEditFragment fragment = new HomePageEditFragment();
        Bundle args = new Bundle();
        args.putInt("itemHeight",itemHeight);
        args.putParcelable("completeBlock",completeBlock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page_edit, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // Without arguments, mItemHeight stays 0, which gives zero-height grids.
        if(bundle != null) {
            mItemHeight = bundle.getInt("itemHeight");
            mCompleteBlock =  bundle.getParcelable("completeBlock");
        }
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        theRecyclerView.setLayoutManager(mLinearLayoutManager);
        theRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        theRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // This listener is added before mEditItems is assigned, but it only reads the list on
        // later scroll events. Card 0's grid adapter exists once that card has been bound, which
        // is the case whenever position 0 is visible.
        theRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                // Refresh the home page grid once scrolling stops with it back in view
                if(newState == 0) {
                    if(mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        mEditItems.get(0).adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        mEditItems =  DatabaseManager.queryEditItems();
        mListViewAdapter = new HomePageEditListViewAdapter(getActivity(),mItemHeight,mEditItems);
        mListViewAdapter.setActionBlock(this);
        theRecyclerView.setAdapter(mListViewAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        // DatabaseManager is not called here, so flag and order changes already made to
        // FunctionItem objects are not written.
        mCompleteBlock.onComplete(false,true,null);
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theCompleteButton)
    public void onTheCompleteButtonClicked() {
        // Renumbers the home list by position, which makes drags and the gaps left by removals
        // into a run 0..n-1. For example, a list whose orders read 2,0,3 after a drag becomes
        // 0,1,2.
        ArrayList<FunctionItem> func = mEditItems.get(0).items;
        for(int i = 0 ; i < func.size() ; i++) {
            func.get(i).orderAtHomePage = i ;
        }
        ArrayList<FunctionItem> items = new ArrayList<>();
        for(FunctionEditItem editItem : mEditItems) {
            items.addAll(editItem.items);
        }
        DatabaseManager.updateFunctionItem(items);
        mCompleteBlock.onComplete(true,true,null);
        mBaseFragmentListener.remove(this);
    }

    @Override
    public void onClickActionButton(FunctionItem item) {
        ArrayList<FunctionItem> items = mEditItems.get(0).items;
        if(item.displayAtHomePage.equalsIgnoreCase("Y")) {
            item.displayAtHomePage = "N";
            item.orderAtHomePage = -1;
            for(int i = 0 ; i < items.size() ; i++) {
                if(items.get(i).itemName.equalsIgnoreCase(item.itemName)) {
                    items.remove(i);
                    break;
                }
            }

            mListViewAdapter.notifyDataSetChanged();
        } else {
            // A hidden item goes to the end with order one past the last entry: a last order of 4
            // gives 5, and an empty list gives 0. notifyDataSetChanged rebinds every card, so grid
            // heights and icons are recomputed.
            item.displayAtHomePage = "Y";
            if(items.size() > 0) {
                item.orderAtHomePage = items.get(items.size() - 1).orderAtHomePage + 1;
            } else {
                item.orderAtHomePage = 0;
            }
            items.add(item);
            mListViewAdapter.notifyDataSetChanged();
        }
    }
}
