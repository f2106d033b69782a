/*
 * Hosts a two-page pager for picking items onto a sheet. Page 0 is the code/scan fragment and page
 * 1 the class-based select fragment, and the tab strip, scan button and title follow whichever
 * page is shown. Callers build it through newInstance, which packs the listener and sheet values
 * into arguments and clears the stored selected items; onCreateView copies the arguments into
 * fields and then wires the views in initialize. Tab styling is set from the pager's page
 * listener, from tab clicks and from PAGE_CHANGED messages to mHandler. Finishing closes the
 * camera when page 0 is shown, calls onComplete and then removes this fragment through
 * mBaseFragmentListener.
 */
package com.taltetro.sheet.selectitem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.adapter.CodeViewPagerAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.view.AttrViewPager;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据选商品 Fragment（扫码、选商品）
 */
public class SheetSelectItemFrag extends BaseFragment implements View.OnClickListener {

    private final String TAG = "SheetSelectItemFrag";

    private ImageButton mIbBack;

    private FrameLayout mLayoutTab;
    private RelativeLayout mLayoutCode;
    private RelativeLayout mLayoutSelect;
    private TextView mTvTitle;
    private ImageButton mIbScan;
    private TextView mTvCodeTitle;
    private TextView mTvSelectTitle;
    private TextView mTvCodeLine;
    private TextView mTvSelectLine;

    private AttrViewPager mAttrViewPager;
    /**
     * An instance field, so it outlives a recreated view while the fragment instance lives; index
     * 0 must hold the code fragment, because onClick casts frags.get(0) to
     * SheetSelectItemCodeFrag.
     */
    private List<Fragment> frags = new ArrayList<>();
    private CodeViewPagerAdapter mViewPagerAdapter;

    // 传递过来的参数
    private OnSheetSelectItemCompleteListener mSelectItemCompleteListener; // 回调函数
    private String mSheetType;  // 单据类型
    private String mBranchNo;
    private String mToBranchNo;
    private String mItemBrandNo;
    private String mItemClsNo;
    private String mSupCustNo;

    /**
     * The listener goes into the Bundle with putParcelable, which is why
     * OnSheetSelectItemCompleteListener extends Parcelable.
     */
    public static SheetSelectItemFrag newInstance(Context context,
                                                  String classSimpleName,
                                                  String sheetType,
                                                  String branchNo,
                                                  String toBranchNo,
                                                  String itemClsNo,
                                                  String ItemBrandNo,
                                                  String counterNo,
                                                  String supcustNo,
                                                  OnSheetSelectItemCompleteListener selectItemCompleteListener) {

        Bundle arguments = new Bundle();
        arguments.putParcelable("Listener", selectItemCompleteListener);
        arguments.putString("ClassSimpleName", classSimpleName);
        arguments.putString("SheetType", sheetType);
        arguments.putString("BranchNo", branchNo);
        arguments.putString("ToBranchNo", toBranchNo);
        arguments.putString("ItemClsNo", itemClsNo);
        arguments.putString("ItemBrandNo", ItemBrandNo);
        arguments.putString("CounterNo", counterNo);
        arguments.putString("SupcustNo", supcustNo);
        SheetSelectItemFrag fragment = new SheetSelectItemFrag();
        fragment.setArguments(arguments);
        // The selected items are cleared when the instance is built, not when its view is created,
        // so a recreated view keeps any items already picked.
        DbDao.clearSheetSelectedItem();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sheet_selectitem, container, false);

        Bundle arguments = getArguments();
        // Without arguments every field stays null, and the trimming getters below then throw
        // NullPointerException.
        if (arguments != null) {
            mSelectItemCompleteListener = arguments.getParcelable("Listener");
            mSheetType = arguments.getString("SheetType");
            mBranchNo = arguments.getString("BranchNo");
            mToBranchNo = arguments.getString("ToBranchNo");
            mItemBrandNo = arguments.getString("ItemBrandNo");
            mItemClsNo = arguments.getString("ItemClsNo");
            mSupCustNo = arguments.getString("SupcustNo");
        }

        // Runs on every view creation, so all view fields and listeners are rebound to the newly
        // inflated layout.
        initialize(view);

        return view;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        // Kept local because the finish view only needs its click listener.
        TextView mTvFinish = (TextView) view.findViewById(R.id.tv_finish);
        mLayoutTab = (FrameLayout) view.findViewById(R.id.fl_tab);
        mLayoutCode = (RelativeLayout) view.findViewById(R.id.rl_code);
        mLayoutSelect = (RelativeLayout) view.findViewById(R.id.rl_select);
        mIbScan = (ImageButton) view.findViewById(R.id.ib_scan);
        mTvCodeTitle = (TextView) view.findViewById(R.id.tv_code_title);
        mTvSelectTitle = (TextView) view.findViewById(R.id.tv_select_title);
        mTvCodeLine = (TextView) view.findViewById(R.id.tv_code_line);
        mTvSelectLine = (TextView) view.findViewById(R.id.tv_select_line);
        mAttrViewPager = (AttrViewPager) view.findViewById(R.id.pager);

        SheetSelectItemCodeFrag mCodeFrag = new SheetSelectItemCodeFrag();
        SheetSelectItemClsFrag mClsFrag = new SheetSelectItemClsFrag();

        // While the camera is open, the tab strip is hidden and the title shows scanning. Closing
        // the camera restores both. Handler codes HIDE_TAB and SHOW_TAB do the same.
        mCodeFrag.setCodeSelectListener(new SheetSelectItemCodeFrag.OnCodeFragmentListener() {
            @Override
            public void onOpenCamera() {
                mLayoutTab.setVisibility(View.GONE);
                mTvTitle.setText("扫码");
            }

            @Override
            public void onCloseCamera() {
                mLayoutTab.setVisibility(View.VISIBLE);
                mTvTitle.setText("编码");
            }
        });


        // The pages are kept from the first view, because the child manager keeps showing those
        // two, so frags.get(0) stays the code page on screen.
        if (frags.isEmpty()) {
            frags.add(mCodeFrag);
            frags.add(mClsFrag);
        }

        // Built on the child fragment manager, so both pages are nested fragments owned by this
        // one.
        mViewPagerAdapter = new CodeViewPagerAdapter(getChildFragmentManager());
        mViewPagerAdapter.setFrags(frags);
        mAttrViewPager.setAdapter(mViewPagerAdapter);

        mAttrViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the select page: the scan button is hidden and the select tab is
                // highlighted; any other position gets the code page styling. The same styling is
                // repeated in onClick and in the PAGE_CHANGED handler, so a style change must be
                // made in all three places.
                if (position == 1) {
                    mIbScan.setVisibility(View.GONE);
                    mTvCodeTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                    mTvSelectTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    mTvCodeLine.setVisibility(View.INVISIBLE);
                    mTvSelectLine.setVisibility(View.VISIBLE);
                } else {
                    mIbScan.setVisibility(View.VISIBLE);
                    mTvCodeTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    mTvSelectTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                    mTvCodeLine.setVisibility(View.VISIBLE);
                    mTvSelectLine.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // All five clickable views share onClick, which switches on the view id.
        mIbBack.setOnClickListener(this);
        mLayoutCode.setOnClickListener(this);
        mLayoutSelect.setOnClickListener(this);
        mIbScan.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
    }

    /**
     * Handler() binds to the Looper of the thread that creates the fragment, so messages are
     * handled on that thread. Codes other than PAGE_CHANGED, SHOW_TAB and HIDE_TAB are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only PAGE_CHANGED reads arg1; SHOW_TAB and HIDE_TAB use the what code alone.
            switch (msg.what) {
                case Constant.Msg.PAGE_CHANGED: { // 切换页面
                    // An arg1 other than FRAG_CODE or FRAG_SELECT leaves the tabs unchanged.
                    if (msg.arg1 == Constant.Action.FRAG_CODE) { // 编码页
                        // Only the tab styling changes here; the pager is not moved, so the page
                        // must already have been changed by whoever sends the message.
                        mIbScan.setVisibility(View.VISIBLE);
                        mTvCodeTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        mTvSelectTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                        mTvCodeLine.setVisibility(View.VISIBLE);
                        mTvSelectLine.setVisibility(View.INVISIBLE);
                    } else if (msg.arg1 == Constant.Action.FRAG_SELECT) { // 选商品页
                        mIbScan.setVisibility(View.GONE);
                        mTvCodeTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                        mTvSelectTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                        mTvCodeLine.setVisibility(View.INVISIBLE);
                        mTvSelectLine.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case Constant.Msg.SHOW_TAB: { // 关闭相机
                    // Same effect as onCloseCamera in the code fragment listener.
                    mLayoutTab.setVisibility(View.VISIBLE);
                    mTvTitle.setText("编码");
                }
                break;
                case Constant.Msg.HIDE_TAB: { // 打开相机
                    mLayoutTab.setVisibility(View.GONE);
                    mTvTitle.setText("扫码");
                }
                break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_back:
                // Back removes the fragment without calling onComplete, so the listener never
                // hears about the selection.
                mBaseFragmentListener.remove(this);
                break;
            case R.id.rl_code:
                // Styling is also set here because ViewPager fires onPageSelected only when the
                // page actually changes, so tapping the tab of the page already shown would
                // otherwise get no update.
                mAttrViewPager.setCurrentItem(0);
                mTvCodeTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mTvSelectTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                mTvCodeLine.setVisibility(View.VISIBLE);
                mTvSelectLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.rl_select:
                mAttrViewPager.setCurrentItem(1);
                mTvCodeTitle.setTextColor(getResources().getColor(R.color.dark_grey));
                mTvSelectTitle.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mTvCodeLine.setVisibility(View.INVISIBLE);
                mTvSelectLine.setVisibility(View.VISIBLE);
                break;
            case R.id.ib_scan: {
                // The pager is moved to page 0 first so the camera being toggled belongs to the
                // page on screen.
                if (mAttrViewPager.getCurrentItem() != 0) {
                    mAttrViewPager.setCurrentItem(0);
                }
                SheetSelectItemCodeFrag fragment = (SheetSelectItemCodeFrag) frags.get(0);
                fragment.toggleCamera();
            }
            break;
            case R.id.tv_finish: {
                // With no listener passed, finish does nothing and the fragment stays open.
                if (mSelectItemCompleteListener != null) {
                    // The camera is closed only while page 0 is shown, before the listener runs.
                    if (mAttrViewPager.getCurrentItem() == 0) {
                        SheetSelectItemCodeFrag fragment = (SheetSelectItemCodeFrag) frags.get(0);
                        fragment.closeCamera(false);
                    }
                    // onComplete runs before the removal, so the listener is called while this
                    // fragment is still attached.
                    mSelectItemCompleteListener.onComplete();
                    mBaseFragmentListener.remove(this);
                }
            }
            break;
        }
    }

    public String getSheetType() {
        return mSheetType;
    }

    public String getBranchNo() {
        // These getters trim the stored value, and a null value makes trim throw
        // NullPointerException; getSheetType returns its value untrimmed.
        return mBranchNo.trim();
    }

    public String getToBranchNo() {
        return mToBranchNo.trim();
    }

    public String getItemBrandNo() {
        return mItemBrandNo.trim();
    }

    public String getItemClsNo() {
        return mItemClsNo.trim();
    }

    public String getSupCustNo() {
        return mSupCustNo.trim();
    }

    // 判断是否是扫描界面
    public boolean isScannerFragment() {
        // Before onCreateView has run the pager is null, and the answer is false.
        if (mAttrViewPager != null) {
            return mAttrViewPager.getCurrentItem() == 0;
        }
        return false;
    }

    /**
     * Implementations must be Parcelable to travel in the arguments Bundle.
     */
    public interface OnSheetSelectItemCompleteListener extends Parcelable {
        void onComplete();
    }
}
