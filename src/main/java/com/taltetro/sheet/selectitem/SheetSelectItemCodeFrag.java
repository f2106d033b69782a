/*
 * Lets the user look up goods items by typed text, by a camera barcode scan or by a code received
 * in a broadcast, and shows the paged results in a pull-to-refresh list. All three input paths end
 * in queryItemInfo. It builds a request from the filters of the parent SheetSelectItemFrag and
 * refills the shared mSearchItemList that the adapter displays. The layout is inflated in
 * onCreateView, but the widgets are bound in the first onResume, so fields such as mEtSearch stay
 * null until then. Whether the camera is open is tracked only by the visibility of mFlScan.
 * Scan-originated queries that return exactly one item store it directly and resume the camera
 * preview after 800 ms.
 */
package com.taltetro.sheet.selectitem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.interfaces.OnOkClickListener;
import com.taltetro.mobilepos.R;
import com.taltetro.scanner.ZXingScannerView;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.KeyBoardUtil;
import com.taltetro.util.SoundPoolPlayer;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.XListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the click, touch, scroll, focus and key listener for its widgets, and
 * each callback branches on the view id.
 */
public class SheetSelectItemCodeFrag extends Fragment
        implements OnClickListener,
        OnOkClickListener,
        OnTouchListener,
        OnScrollListener,
        OnFocusChangeListener,
        OnKeyListener {

    // 属性字段
    private String TAG = "SheetSelectItemCodeFrag";
    private EditText mEtSearch;
    private ImageButton mIbSearch;
    private RelativeLayout mRlSearch;
    private FrameLayout mFlScan;
    private XListView mXlvSearch;
    private ArrayList<SheetGoodItemInfo> mSearchItemList;
    private SheetSelectItemAdapter mSearchItemAdapter;
    private TranslateAnimation mShowAction, mHiddenAction;
    /**
     * Root of the inflated layout, kept so that onResume can bind widgets from it.
     */
    private View view;
    private ZXingScannerView mScannerView;

    /**
     * 1-based page of the most recent request, set by queryItemInfo before the response arrives;
     * refresh and load-more compute their neighbouring pages from it.
     */
    private int mCurrentPageIndex = 1;
    /**
     * Stays null unless setCodeSelectListener is called; openCamera and closeCamera(true) call it
     * without a null check.
     */
    private OnCodeFragmentListener mCodeFragmentListener = null;
    private SoundPoolPlayer mMusicPlayer;
    /**
     * Handler of the thread that creates the fragment. It is shared by the Enter-key debounce, the
     * query callback and the delayed camera resumes.
     */
    private Handler mHandler = new Handler();
    public void setCodeSelectListener(OnCodeFragmentListener listener) {
        this.mCodeFragmentListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the host window's screen on while this fragment is shown, which matters during
        // camera scanning.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(R.layout.frag_sheet_selectitem_code, container,
                false);
        // The receiver is registered on the activity here and unregistered in onDestroyView, so it
        // lives exactly as long as this view.
        registerBroadcast();
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterBroadcast();
        // Drops a pending Enter-key query so it cannot run after the view is gone.
        mHandler.removeCallbacks(scanerRunnable);
    }

    protected void initialize(View view) {
        mRlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        mEtSearch = (EditText) view.findViewById(R.id.et_search);
        mIbSearch = (ImageButton) view.findViewById(R.id.ib_search);
        mFlScan = (FrameLayout) view.findViewById(R.id.fl_scan);
        mXlvSearch = (XListView) view.findViewById(R.id.xlv_search);
        mEtSearch.setOnTouchListener(this);
        mEtSearch.setOnKeyListener(this);
        mFlScan.setOnTouchListener(this);
        mIbSearch.setOnClickListener(this);
        mEtSearch.setOnFocusChangeListener(this);
        mXlvSearch.setOnScrollListener(this);
        // Load-more stays off until a query returns a full page of 20 rows.
        mXlvSearch.setPullLoadEnable(false);
        mXlvSearch.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                String searchTxt = mEtSearch.getText().toString();
                // Pull-down refresh reloads the previous page, clamped at 1: current page 3 gives
                // 2, current page 1 stays 1.
                int pIndex = mCurrentPageIndex - 1;
                if(pIndex < 1) pIndex = 1;
             queryItemInfo(searchTxt, false, pIndex);
            }

            @Override
            public void onLoadMore() {
                String searchTxt = mEtSearch.getText().toString();
                // Load-more requests the next page, for example 2 becomes 3; the results replace
                // the list rather than being appended.
                int pIndex = mCurrentPageIndex + 1;
               queryItemInfo(searchTxt, false, pIndex);
            }
        });
        mSearchItemAdapter = new SheetSelectItemAdapter(
                this.getContext());
        mXlvSearch.setAdapter(mSearchItemAdapter);
        mXlvSearch.setPullLoadEnable(false);
        mEtSearch.requestFocus();

    }

    /**
     * The adapter and mSearchItemList share this one list instance, so the clear/addAll calls in
     * queryItemInfo are shown after notifyDataSetChanged.
     */
    private void initData(boolean query) {

        mSearchItemList = new ArrayList<>();
        mSearchItemAdapter.setDatas(mSearchItemList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume mXlvSearch is still null and differs from the layout's list, so
        // widgets are bound; a re-created view also triggers rebinding. Otherwise the camera is
        // restarted only if the scan panel is showing.
        if (mXlvSearch != view.findViewById(R.id.xlv_search)) {
            initAnim();
            initialize(view);
            initData(false);
        } else if (mScannerView != null && mFlScan.getVisibility() == View.VISIBLE) {
            mScannerView.startCamera();
            mScannerView.resumeCameraPreview(mResultHandler);
        }
        // Created lazily; mResultHandler plays an alert through it on each scan.
        if (mMusicPlayer == null) {
            mMusicPlayer = new SoundPoolPlayer(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            // Releases the camera whenever the fragment leaves the foreground; onResume restarts
            // it only when the scan panel is visible.
            mScannerView.stopCamera();
        }
    }

    private void initAnim() {
        // The show animation slides in from one full view height below; the hide animation slides
        // down by one height. Both last 300 ms.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mShowAction.setDuration(300);

        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        mHiddenAction.setDuration(300);
    }

    public void toggleCamera() {

        // The visibility of mFlScan is the only record of whether the camera is open.
        if (mFlScan.getVisibility() == View.VISIBLE) {
            closeCamera();
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        if (mFlScan.getVisibility() == View.GONE) {
            mFlScan.setVisibility(View.VISIBLE);
            mRlSearch.setVisibility(View.GONE);
            // A new scanner view is created on each open and removed on close, so scanner views do
            // not accumulate in the frame.
            mScannerView = new ZXingScannerView(getActivity());
            mFlScan.addView(mScannerView);
            mScannerView.setResultHandler(mResultHandler);
            mScannerView.startCamera();
            // Resuming the preview with the handler after starting the camera routes decoded
            // results to mResultHandler.
            mScannerView.resumeCameraPreview(this.mResultHandler);
            mCodeFragmentListener.onOpenCamera();
        }
    }

    private void closeCamera() {
        closeCamera(true);
    }

    /**
     * Passing false hides the camera without notifying the listener and without moving focus to
     * the search box.
     */
    public void closeCamera(boolean notifyListener) {
        if (mFlScan.getVisibility() == View.VISIBLE) {
            if (mScannerView != null) {
                mScannerView.stopCamera();
            }

            mFlScan.setVisibility(View.GONE);
            mRlSearch.setVisibility(View.VISIBLE);
            mFlScan.removeView(mScannerView);
            if (notifyListener) {
                mCodeFragmentListener.onCloseCamera();
                // Selecting all the text lets the next typed or scanned code replace the old one.
                mEtSearch.selectAll();
                mEtSearch.requestFocus();
            }
        }
    }

    private void showViewAnim(View mVFloat) {
        if (mVFloat.getVisibility() != View.VISIBLE) {
            mVFloat.startAnimation(mShowAction);
            mVFloat.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenViewAnim(View mVFloat) {
        if (mVFloat.getVisibility() == View.VISIBLE) {
            mVFloat.startAnimation(mHiddenAction);
            mVFloat.setVisibility(View.GONE);
        }
    }

    private void hideKeyBoard(EditText v) {
        // API 10 and below: clears the input type so no soft keyboard appears. Newer versions hide
        // the window's soft input and switch off show-on-focus by reflection; any failure there is
        // only printed.
        if (Build.VERSION.SDK_INT <= 10) {
            v.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity()
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(v, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.et_search) {
            KeyBoardUtil.showKeyBoard(getActivity(), mEtSearch);

        } else if (id == R.id.fl_scan) {
            toggleCamera();
        }
        // Returning false lets the touched view keep its default handling, such as cursor
        // placement and focus.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int action) {
        // Hides the keyboard as soon as the user starts dragging the list.
        if (action == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

            KeyBoardUtil.hideKeyBoard(getActivity(), mEtSearch);
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.ib_search) {
            String searchTxt = this.mEtSearch.getText().toString();
            // An empty search box only shows a toast; otherwise page 1 is queried as a non-scan
            // search.
            if (TextUtils.isEmpty(searchTxt)) {
                Toast.makeText(this.getActivity(), "请输入查询内容!",
                        Toast.LENGTH_SHORT).show();
            } else {
                queryItemInfo(searchTxt, false);
            }

        } else if (id == R.id.btn_select_over) {
            closeCamera();

        }

    }

    @Override
    public void onOkClick(String code) {
        // Same rule as the search button, but the code comes from the caller.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this.getActivity(), "请输入查询内容!", Toast.LENGTH_SHORT)
                    .show();
        } else {
            queryItemInfo(code, false);
        }

    }

    @Override
    public void onDestroy() {
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
        super.onDestroy();
    }

    private void queryItemInfo(String searchTxt, final boolean fromScan) {
        queryItemInfo(searchTxt, fromScan, 1);
    }

    private void queryItemInfo(String searchTxt, final boolean fromScan, int pageIndex) {

        // The progress dialog is shown before the request, and every callback path dismisses it.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // Requires this fragment to be nested in a SheetSelectItemFrag; the parent supplies the
        // sheet type, branches, class, brand and supplier filters.
        SheetSelectItemFrag parent = (SheetSelectItemFrag) getParentFragment();

        // Stored before sending, so the page index moves even if this request fails.
        mCurrentPageIndex = pageIndex;
        GeneralQueryRequest request = new GeneralQueryRequest("SheetSelectItemQuery",
                new GeneralQueryParam("sheettype", parent.getSheetType()));

        request.addParam(new GeneralQueryParam("branch_no", parent.getBranchNo()));
        request.addParam(new GeneralQueryParam("d_branch_no", parent.getToBranchNo()));
        request.addParam(new GeneralQueryParam("clsno", parent.getItemClsNo()));
        request.addParam(new GeneralQueryParam("brandno", parent.getItemBrandNo()));
        request.addParam(new GeneralQueryParam("supcust_no", parent.getSupCustNo()));

        request.addParam(new GeneralQueryParam("searchtext", searchTxt));
        request.addParam(new GeneralQueryParam("operid", DbDao.getSysParms("OperId")));
        request.PageIndex = pageIndex;
        // Page size 20 matches the size check below that enables load-more.
        request.PageSize = 20;

        GeneralQuery.sheetItemQuery(getActivity(), mHandler, request, (success, response) -> {
            // The callback can arrive after detachment; in that case it only closes the progress
            // dialog and touches no views.
            if (getActivity() == null || getView() == null) {
                ProgressFragmentUtils.dismiss();
                return;
            }
            onLoaded();
            ProgressFragmentUtils.dismiss();
            // A failure empties the list and disables load-more. For scan queries, the preview
            // resumes 800 ms after the dialog's OK, so the camera waits until the user
            // acknowledges the error.
            if (!success) {
                mSearchItemList.clear();
                mSearchItemAdapter.notifyDataSetChanged();
                mXlvSearch.setPullLoadEnable(false);
                String msg = "商品查询失败\n" + (response == null ? "" : response.toString());
                if (fromScan) {
                    AlertDialogUtils.show(getActivity(), "提示", msg,
                            "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mHandler.postDelayed(() -> {
                                        if (mScannerView != null) {
                                            mScannerView.resumeCameraPreview(mResultHandler);
                                        }
                                    }, 800);
                                }
                            });
                } else {
                    AlertDialogUtils.show(getActivity(), msg);
                }
            } else {
                List<SheetGoodItemInfo> list = (List<SheetGoodItemInfo>) response;
                if (list != null && list.size() > 0) {
                    // A scan with exactly one match is saved straight to the selected items; with
                    // several matches they are only listed.
                    if (fromScan && list.size() == 1) {
                        SheetGoodItemInfo info = list.get(0);
                        DbDao.insertSheetSelectedItem(info);
                    }
                    mSearchItemList.clear();
                    mSearchItemList.addAll(list);
                    mSearchItemAdapter.notifyDataSetChanged();
                    // 如果列表加载了数据,那么默认选中列表第一条
                    if (mSearchItemList.size() > 0) {

                        mXlvSearch.setSelection(0);
                    }
                    // Example: 20 rows enable load-more; 7 rows turn it off because no further
                    // page is expected.
                    if (mSearchItemList.size() < 20) {
                        mXlvSearch.setPullLoadEnable(false);
                    } else {
                        mXlvSearch.setPullLoadEnable(true);
                    }

                    // 构件搜索文本框焦点,主要是在查询完以后自动选中全部
                    mEtSearch.setFocusable(true);
                    // Refocusing and selecting all the text lets the next entry overwrite the
                    // previous search.
                    mEtSearch.requestFocusFromTouch();
                    mEtSearch.requestFocus();
                    mEtSearch.selectAll();
                } else {
                    mSearchItemList.clear();
                    mSearchItemAdapter.notifyDataSetChanged();
                    mXlvSearch.setPullLoadEnable(false);
                    Toast.makeText(getContext(), "未查询到商品记录", Toast.LENGTH_SHORT).show();
                }
                // After any successful scan query, with or without hits, the preview resumes 800
                // ms later, which gives a short gap before the next scan.
                if (fromScan) {
                    mHandler.postDelayed(() -> {
                        if (mScannerView != null) {
                            mScannerView.resumeCameraPreview(mResultHandler);
                        }
                    }, 800);
                }
            }
        });


    }

    private void onLoaded() {
        // Ends any pull-refresh or load-more animation and stamps the refresh time shown by the
        // list.
        mXlvSearch.stopRefresh();
        mXlvSearch.stopLoadMore();
        mXlvSearch.setRefreshTime(DateUtil.getTodayTime());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int vid = v.getId();
        // The keyboard follows the search box's focus: shown on gain, hidden on loss.
        if (vid == R.id.et_search) {
            if (hasFocus) {
                KeyBoardUtil.showKeyBoard(getActivity(), mEtSearch);
            } else {
                KeyBoardUtil.hideKeyBoard(getActivity(), mEtSearch);
            }
        }
    }

    /*
     * 回车键触发的延迟查询，重复触发时只执行最后一次
     */
    Runnable scanerRunnable = new Runnable() {
        @Override
        public void run() {
            // The text is read when the runnable runs, not when Enter is pressed, so a code
            // entered just before Enter is complete. The query is treated as a scan.
            String itemCode = mEtSearch.getText().toString();
            if (TextUtils.isEmpty(itemCode)) {
                Toast.makeText(SheetSelectItemCodeFrag.this.getActivity(),
                        "未输入查询内容！", Toast.LENGTH_SHORT).show();
            } else {

                queryItemInfo(itemCode, true);
            }
        }
    };

    public interface OnCodeFragmentListener {
        void onOpenCamera();

        void onCloseCamera();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                // Debounce: a pending run is cancelled and re-posted, so two Enters 100 ms apart
                // give one query 300 ms after the second.
                mHandler.removeCallbacks(scanerRunnable);
                mHandler.postDelayed(scanerRunnable, 300);
            }
        }
        // Returning false lets the EditText still handle the key itself.
        return false;

    }

    protected BroadcastReceiver broadcastReceiver;

    /**
     * 注册扫描结果的广播接收器
     */
    private void registerBroadcast() {

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The code from the broadcast's "code" extra is shown in the search box and
                // queried as a scan.
                String code = intent.getStringExtra("code");
                mEtSearch.setText(code);
                queryItemInfo(code, true);

            }
        };

        IntentFilter filter = new IntentFilter();

        filter.addAction("com.sixun.scan");

        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    private void unRegisterBroadcast() {
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            // Clearing the reference makes a second call do nothing.
            broadcastReceiver = null;
        }

    }


    /**
     * Each camera decode plays an alert and queries non-empty text as a scan; the preview is
     * resumed afterwards by the query callback.
     */
    ZXingScannerView.ResultHandler mResultHandler = rawResult -> {
        mMusicPlayer.playAlert();
        if (!TextUtils.isEmpty(rawResult.getText())) {
            queryItemInfo(rawResult.getText(), true);
        }

    };
}
