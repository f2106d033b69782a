/*
 * A full-screen list picker. newInstance packs a title, the items and a Parcelable completion
 * block into the fragment arguments. onCreateView unpacks them, shows the title and lists the
 * items through KeyValueDisplayListViewAdapterEx. Tapping a row removes the fragment and passes
 * the chosen item to the completion block, while the back button removes it without calling the
 * block. ButterKnife binds the views in onCreateView and unbinds them in onDestroyView.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.adapter.KeyValueDisplayListViewAdapterEx;
import com.taltetro.commom.AsyncCompleteBlockWithParcelable;
import com.taltetro.mobilepos.R;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class ItemSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Kept from ButterKnife.bind so onDestroyView can release the bound views.
     */
    Unbinder unbinder;

    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theTitleTextView)
    TextView theTitleTextView;
    @BindView(R.id.theConfirmButton)
    Button theConfirmButton;
    @BindView(R.id.theDetailListView)
    ListView theDetailListView;

    private String mTitle; //弹出框的title
    private ArrayList<KeyValueDisplayListViewAdapterEx.Item> mItems; //弹出框的项目列表
    private AsyncCompleteBlockWithParcelable<KeyValueDisplayListViewAdapterEx.Item> mCompleteBlock;
    private KeyValueDisplayListViewAdapterEx mAdapter;


    /**
     * The callback travels inside the arguments Bundle, so the completion block must be Parcelable
     * and is read back from the bundle instead of being held in a field set here.
     */
    public static ItemSelectFragment newInstance(String title,
                    ArrayList<KeyValueDisplayListViewAdapterEx.Item> items,
                    AsyncCompleteBlockWithParcelable<KeyValueDisplayListViewAdapterEx.Item> completeBlock)
    {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelableArrayList("items", items);
        args.putParcelable("completeBlock", completeBlock);

        ItemSelectFragment fragment = new ItemSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_select, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // Without arguments, mItems stays null and the title keeps its layout text, yet the
        // adapter is still built with that null list.
        if (bundle != null) {
            mTitle = bundle.getString("title");
            mItems = bundle.getParcelableArrayList("items");
            mCompleteBlock = bundle.getParcelable("completeBlock");
            theTitleTextView.setText(mTitle);
        }
        mAdapter = new KeyValueDisplayListViewAdapterEx(getActivity(), mItems);
        theDetailListView.setOnItemClickListener(this);

        theDetailListView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding clears the bound view fields once the view is gone; the binding throws if it
        // is unbound a second time.
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onTheBackImageButtonClicked() {
        mBaseFragmentListener.remove(this);
    }

    @OnClick(R.id.theConfirmButton)
    public void onTheConfirmButtonClicked() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps are ignored when no completion block was supplied. remove is called before the
        // callback, and the item handed over is the one at the tapped position in mItems, the same
        // list given to the adapter.
        if (mCompleteBlock != null) {
            mBaseFragmentListener.remove(this);
            mCompleteBlock.onComplete(true, mItems.get(position), null);
        }
    }
}
