/*
 * Builds the cart of the current sale from typed, scanner-gun or camera barcodes and keeps it in
 * sync with the sale-flow rows stored through DbDao. A code goes through queryItemInfo, which may
 * first parse it as a fresh code and then runs a lookup whose callback fills searchGoodsList and
 * posts a message to mHandler. The handler either adds a single hit through addGoodsInfo or shows
 * the result list. addGoodsInfo checks price and stock, then settleFreshCode inserts or updates a
 * row. Every change ends in initData, which rereads the rows into selectGoodsList, recomputes the
 * total and badge, and enables the Done button. The parent must be a SaleFrag, and the listener
 * must be set before the camera, Done button or cart rows are used.
 */
package com.taltetro.frags;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.Result;
import com.taltetro.adapter.GoodsItemAdapter;
import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.FreshCodeData;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.MemberInfo;
import com.taltetro.interfaces.HideKeyBoardListener;
import com.taltetro.interfaces.OnAddSubListener;
import com.taltetro.interfaces.OnOkClickListener;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.scanner.ZXingScannerView;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.FreshCodeUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.KeyBoardUtil;
import com.taltetro.util.Loger;
import com.taltetro.util.SoundPoolPlayer;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BadgeView;
import com.taltetro.view.InputPriceDialog;
import com.taltetro.view.KeyBoardView;
import com.taltetro.view.WeightEnterDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 条码扫描
 * 主要包括条码扫描的功能，搜索到商品之后的逻辑处理
 *
 */

public class CodeFrag extends Fragment implements View.OnClickListener,
                                                  HideKeyBoardListener,
                                                  OnOkClickListener,
                                                  View.OnTouchListener,
                                                  AbsListView.OnScrollListener, OnAddSubListener,
                                                  WeightEnterDialog.OnWeightEnterListener,
                                                  InputPriceDialog.OnPriceEnterCompleteListener,
                                                  View.OnFocusChangeListener,
                                                  View.OnKeyListener {
    /**
     * Log tag passed to Loger.
     */
    private String TAG = "CodeFrag";

    /**
     * Copied from the parent SaleFrag in initData; passed to every sale-flow query and stored on
     * new rows as 1 or 0.
     */
    private boolean isPreSale;

    /**
     * Called without a null check when the camera opens or closes, on pause, on cart-row clicks
     * and on Done, so it must be set before any of these run.
     */
    private OnCodeSaleFragmentListener onCodeSaleFragmentListener = null;

    public void setCodeFragListener(OnCodeSaleFragmentListener onCodeSaleFragmentListener) {
        this.onCodeSaleFragmentListener = onCodeSaleFragmentListener;
    }

    /**
     * UI控件
     */
    private TranslateAnimation mHiddenAction;    // 隐藏动画
    /**
     * Both animations are rebuilt in initAnim on every resume and are used by showViewAnim and
     * hiddenViewAnim.
     */
    private TranslateAnimation mShowAction;      // 显示动画

    private TextView mTvTotal;
    private RelativeLayout mRlSearch;
    private EditText mEtSearch;                  // 搜索框
    private ImageButton mIbSearch;               // 搜索按钮
    /**
     * Its visibility doubles as the camera state: VISIBLE means a scanner view is attached and
     * running, GONE means the search bar is shown instead.
     */
    private FrameLayout mFlScan;                 // 扫描窗口
    private KeyBoardView keyBoardView;
    /**
     * Shows selectGoodsList, the rows of the current sale.
     */
    private ListView mLvSelect;                  // 选择列表
    /**
     * Shows searchGoodsList when a lookup returns more than one hit or a coupon-pack item; it is
     * hidden again when an item is added or an alert is shown.
     */
    private ListView mLvSearch;                  // 搜索列表
    private Button mBtnSelectOver;               // 选择完毕按钮
    /**
     * Reports to onWeightEnterComplete, which edits the cart row at currentAddClickPosition.
     */
    private WeightEnterDialog mWeightEnterDialog;// 称重输入框
    /**
     * Shown for items whose sale_price is 0; the entered price comes back through
     * priceEnterComplete and is applied to currentAddGoods.
     */
    private InputPriceDialog mInputPriceDialog;  // 价格输入框
    /**
     * Count badge on the cart icon; initData prefixes the count with a minus sign when saleWay is
     * "B".
     */
    private BadgeView mBvCount;
    private ImageView mIvShoppingCart;

    private View view;

    /**
     * A new scanner view is created on each openCamera and removed from mFlScan on closeCamera.
     */
    private ZXingScannerView mScannerView;

    /**
     * 数据
     */

    private List<GoodItemInfo> searchGoodsList = new ArrayList<>();
    /**
     * Holds the stored sale-flow rows in reverse query order. initData rebuilds it, and positions
     * from list clicks, add and sub index into it. Both lists are handed to their adapters by
     * reference, so changing them and calling notifyDataSetChanged updates the lists on screen.
     */
    private List<GoodItemInfo> selectGoodsList = new ArrayList<>();

    private GoodsItemAdapter searchGoodsAdapter;
    private GoodsItemAdapter selectGoodsAdapter;

    /**
     * -1 means no cart row is selected; add and sub reset it.
     */
    private int currentItemClickPosition = -1;
    /**
     * Row whose weight is being entered. add and sub set it just before showing the weight dialog,
     * and onWeightEnterComplete reads it.
     */
    private int currentAddClickPosition = -1;

    /**
     * Refreshed from the parent in initData. "B" makes totals and counts show negative, skips
     * stock checks and refuses coupon packs. Gift rows keep sell_way "C" and are never overwritten
     * with this value.
     */
    private String saleWay = "A";
    /**
     * Parse result of the last searched text, or null when it was not a fresh code. It is kept
     * after the lookup so that settleFreshCode, which runs later when the item is added, knows how
     * to fill quantity and amount.
     */
    private FreshCodeData freshCodeData = null;
    /**
     * Last item passed to addGoodsInfo, so the price dialog can add it again once a price is
     * entered.
     */
    private GoodItemInfo currentAddGoods;

    /**
     * handle消息
     */
    private final int HANDLE_SEARCH_GOODS_LIST = 278;       // 搜索商品列表
    /**
     * The what codes for mHandler only need to differ from one another. Each alert code has a scan
     * variant so that a camera lookup resumes the preview after the user confirms the alert.
     */
    private final int HANDLE_ALERT_MESSAGE = 279;           // 提示消息
    private final int HANDLE_ALERT_MESSAGE_REOPEN_CAMERA = 320;           // 提示消息，扫码识别异常
    private final int HANDLE_OPEN_CAMERA = 537;             // 切换扫描摄像头
    private final int HANDLE_HIDDEN_CAMERA = 544;           // 隐藏扫描摄像头
    private final int HANDLE_SCAN_RESULT_GOODS_LIST = 321;  // 扫描商品结果
    private final int HANDLE_COMBINE_OPEN_CAMERA = 264;     // 显示搜索栏，隐藏扫描窗口
    /**
     * These last three codes only make the handler reload the cart through initData.
     */
    private final int HANDLE_SY65_CTRL_U_PRESSED = 263;
    private final int HANDLE_DROP_MEITUAN_ORDER = 532;
    private final int HANDLE_TEST_INVPRINT = 536;

    /**
     * 其他
     */
    private SoundPoolPlayer mMusicPlayer;

    /**
     * Only inflates and stores the layout; views are looked up and wired in onResume through
     * initialize, which needs the stored view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the display on while this window is shown, so the screen does not time out during
        // scanning.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(R.layout.frag_code, container, false);
        return view;
    }

    /**
     * Runs on every onResume, so each resume builds new dialogs, adapters, listeners and badge
     * around the same list fields. It must run before initData, which uses the adapters, badge and
     * button it sets up.
     */
    public void initialize(View view) {
        mWeightEnterDialog = new WeightEnterDialog(getActivity());
        mWeightEnterDialog.setOnWeightEnterListener(this);

        mRlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
        mEtSearch = (EditText) view.findViewById(R.id.et_search);
        mIbSearch = (ImageButton) view.findViewById(R.id.ib_search);
        mFlScan = (FrameLayout) view.findViewById(R.id.fl_scan);
        keyBoardView = (KeyBoardView) view.findViewById(R.id.kbv);
        mLvSelect = (ListView) view.findViewById(R.id.lv_select);
        mLvSearch = (ListView) view.findViewById(R.id.lv_search);
        mTvTotal = (TextView) view.findViewById(R.id.tv_total);
        mBtnSelectOver = (Button) view.findViewById(R.id.btn_select_over);
        // Stays disabled until initData finds at least one stored row.
        mBtnSelectOver.setEnabled(false);
        mIvShoppingCart = (ImageView) view.findViewById(R.id.iv_shopping_cart);

        mBvCount = new BadgeView(getContext(), mIvShoppingCart);

        // Giving focus to the search box lets key input from a scanner gun land there, where onKey
        // catches the trailing Enter.
        mEtSearch.requestFocus();

        // The on-screen keyboard types into mEtSearch. Its OK key calls onOkClick; its hide
        // request calls hideKeyBoard().
        keyBoardView.setEditText(mEtSearch);
        mEtSearch.setOnTouchListener(this);
        mEtSearch.setOnKeyListener(this);
        mFlScan.setOnTouchListener(this);
        keyBoardView.setHideKeyBoardListener(this);
        keyBoardView.setOnOkClickListener(this);

        mLvSelect.setOnScrollListener(this);
        mLvSearch.setOnScrollListener(this);

        mBtnSelectOver.setOnClickListener(this);
        mIbSearch.setOnClickListener(this);
        mEtSearch.setOnFocusChangeListener(this);


        // Both adapters report add and sub clicks to this fragment, tagged with their list id. add
        // and sub act only on the lv_select tag, so quantity buttons on the search list do
        // nothing.
        searchGoodsAdapter = new GoodsItemAdapter(getContext(), this, R.id.lv_search);
        selectGoodsAdapter = new GoodsItemAdapter(getContext(), this, R.id.lv_select);
        selectGoodsAdapter.setInCodeView(true);

        searchGoodsAdapter.setDatas(searchGoodsList);
        selectGoodsAdapter.setDatas(selectGoodsList);

        mLvSearch.setAdapter(searchGoodsAdapter);
        mLvSelect.setAdapter(selectGoodsAdapter);

        mLvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A coupon-pack item can only be chosen with a current member and never while
                // saleWay is "B"; either failure shows a dialog and adds nothing.
                if(isCouponPack(searchGoodsList.get(position))){
                    MemberInfo memberInfo = DbDao.getCurrentUseMember(getActivity());

                    if(memberInfo == null){
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("当前商品为券包商品\n输入会员后才能选择")
                                .setConfirmText("确定")
                                .show();
                        return;
                    }

                    if(saleWay.equals("B")){
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("温馨提示")
                                .setContentText("券包商品不能退货")
                                .setConfirmText("确定")
                                .show();
                        return;
                    }
                }

                // isSalePrice0 is false here, so addGoodsInfo copies sale_price into source_price.
                addGoodsInfo(searchGoodsList.get(position), false);
            }
        });
        mLvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public synchronized void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the live row object rather than a copy, so edits made on
                // the detail screen act on this list entry; UpdateItemInfo reloads the cart
                // afterwards.
                currentItemClickPosition = position;
                GoodItemInfo clickInfo = selectGoodsList.get(position);
                clickInfo.canGive = checkCanGive();//是否可赠送
                onCodeSaleFragmentListener.onSelectItemToDetailInfo(clickInfo);
            }
        });

        mInputPriceDialog = new InputPriceDialog(getActivity());
        mInputPriceDialog.setOnPriceEnterCompleteListener(this);
    }

    /**
     * Coupon-pack items are product version "10" items with combine_sta "7".
     */
    private boolean isCouponPack(GoodItemInfo item) {
        // Both tests must hold. Calling equalsIgnoreCase on the "7" literal keeps a null
        // combine_sta from throwing; ProductVersion itself must be non-null.
        return ApplicationContext.ProductVersion.equalsIgnoreCase("10") && "7".equalsIgnoreCase(item.combine_sta);
    }

    /**
     * Rebuilds the cart from storage. With isLoadBak true, rows read with the second querySaleFlow
     * argument set to true are inserted again before the normal read; ResetItemInfo uses this
     * path.
     */
    private void initData(boolean isLoadBak) {
        Loger.e(TAG, "isLoadBak = " + isLoadBak);

        // The casts throw ClassCastException if this fragment is hosted by anything other than a
        // SaleFrag.
        saleWay = ((SaleFrag) getParentFragment()).getSaleWay();
        isPreSale = ((SaleFrag) getParentFragment()).getIsPreSale();

        Loger.e(TAG, "saleWay=" + saleWay);
        Loger.e(TAG, "isPreSale=" + isPreSale);

        searchGoodsAdapter.setSaleWay(saleWay);

        if(isLoadBak) {
            List<GoodItemInfo> bakSaleFlow = DbDao.querySaleFlow(getActivity(), true, isPreSale);
            DbDao.insertSaleFlow(bakSaleFlow);
        }

        List<GoodItemInfo> saleFlowDatas = DbDao.querySaleFlow(getActivity(), false, isPreSale);

        if (saleFlowDatas != null && saleFlowDatas.size() > 0) {
            // Every queried row is brought in line with the current saleWay. A gift row
            // (sell_way "C") keeps its value but is still written back.
            for (GoodItemInfo info : saleFlowDatas) {
                // Only rows whose sell_way differs are written back, so an unchanged cart causes
                // no updates.
                if(!info.sell_way.equals(saleWay)){
                    if(!info.sell_way.equalsIgnoreCase("C")) {
                        info.sell_way = saleWay;
                    }
                    DbDao.updateSaleFlow(info, false);
                }
            }

            if (selectGoodsList != null) {
                selectGoodsList.clear();
            }

            // Reverses the query order: rows [a, b, c] become [c, b, a], so the last row returned
            // is listed first.
            for(int i = 0 ; i < saleFlowDatas.size() ; i ++){
                selectGoodsList.add(saleFlowDatas.get(saleFlowDatas.size() - i - 1));
            }

            selectGoodsAdapter.setDatas(selectGoodsList);
            selectGoodsAdapter.notifyDataSetChanged();

            // Gift rows ("C") are left out of the total: rows of 10.00 and 5.50 plus a gift of
            // 3.00 give 15.50.
            double total = 0;

            for (int i = 0; i < selectGoodsList.size(); i ++) {
                if(!selectGoodsList.get(i).sell_way.equalsIgnoreCase("C")) {
                    total += selectGoodsList.get(i).sale_money;
                }
            }

            // With "A" the total shows as ￥15.50 and the badge as 3; with "B" they show as ￥-15.50
            // and -3. Any other saleWay leaves both texts as they were but still shows the badge.
            if(saleWay.equals("A")){
                mTvTotal.setText(String.format("￥%s", ExtFunc.formatDoubleValue(total)));
                mBvCount.setText(String.valueOf(selectGoodsList.size()));
            }else if(saleWay.equals("B")){
                mTvTotal.setText(String.format("￥-%s", ExtFunc.formatDoubleValue(total)));
                mBvCount.setText(String.format("-%s", String.valueOf(selectGoodsList.size())));
            }

            mBvCount.show();

            mBtnSelectOver.setEnabled(true);
            mBtnSelectOver.setBackgroundResource(R.drawable.btn_green_selector);

            mIvShoppingCart.setImageResource(R.mipmap.icon_shopping_cart_full);
        } else {

            // Nothing stored: the cart list empties, the total is blanked, the badge is hidden and
            // Done is greyed out and disabled.
            if (selectGoodsList != null) {
                selectGoodsList.clear();
                selectGoodsAdapter.setDatas(selectGoodsList);
                selectGoodsAdapter.notifyDataSetChanged();
            }

            mTvTotal.setText("");
            mBvCount.hide();

            mBtnSelectOver.setEnabled(false);
            mBtnSelectOver.setBackgroundResource(R.color.dark_grey);

            mIvShoppingCart.setImageResource(R.mipmap.icon_shopping_cart_empty);
        }
    }

    @Override
    public void onResume() {
        // The order matters: the animations and views must exist before initData reads the
        // parent's state and fills them.
        super.onResume();
        initAnim();
        initialize(view);
        initData(false);

        // The sound player is created once and kept across resumes; mResultHandler plays through
        // it on every camera result.
        if (mMusicPlayer == null) {
            mMusicPlayer = new SoundPoolPlayer(getActivity());
        }
    }

    @Override
    public void onPause() {

        // closeCamera already calls onCloseCamera, so on this path the listener hears it twice.
        if(mFlScan.getVisibility() == View.VISIBLE){
            closeCamera();
            onCodeSaleFragmentListener.onCloseCamera();
        }

        super.onPause();
    }

    /**
     * 初始化动画
     */
    private void initAnim() {
        // The show animation slides the view up from one of its own heights below to its place in
        // 300 ms; the hide animation slides it down by the same distance.
        mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(300);

        mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
    }

    /**
     * Uses the scan frame's visibility as the camera state; a frame that is INVISIBLE would make
     * openCamera do nothing.
     */
    private void toggleCamera() {
        if (mFlScan.getVisibility() == View.VISIBLE) {
            closeCamera();
        } else {
            openCamera();
        }
    }


    public void openCamera(){
        // Acts only when the frame is GONE, so a second call while the camera is open does
        // nothing.
        if (mFlScan.getVisibility() == View.GONE) {
            mFlScan.setVisibility(View.VISIBLE);
            mRlSearch.setVisibility(View.GONE);

            mScannerView = new ZXingScannerView(getActivity());
            // The scanner view is given a display ratio of 0.875 in both directions before it is
            // attached and started.
            mScannerView.setDisplayRatio(0.875F, 0.875F);
            mFlScan.addView(mScannerView);

            // The result handler is set before the camera starts, so the first decoded code
            // already reaches mResultHandler.
            mScannerView.setResultHandler(mResultHandler);
            mScannerView.startCamera();
            mScannerView.resumeCameraPreview(mResultHandler);

            onCodeSaleFragmentListener.onOpenCamera();

        }
    }

    public void closeCamera(){
        // Acts only while the frame is visible. It stops the camera, restores the search bar and
        // detaches the scanner view; openCamera builds a new one next time.
        if (mFlScan.getVisibility() == View.VISIBLE) {
            if (mScannerView != null) {
                mScannerView.stopCamera();
            }
            mFlScan.setVisibility(View.GONE);
            mRlSearch.setVisibility(View.VISIBLE);

            mFlScan.removeView(mScannerView);

            onCodeSaleFragmentListener.onCloseCamera();

        }
    }

    /**
     * Animates only a change of visibility, so repeated calls do not restart the animation.
     */
    private void showViewAnim(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.startAnimation(mShowAction);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenViewAnim(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(mHiddenAction);
            view.setVisibility(View.GONE);
        }
    }
    @SuppressLint("NewApi")
    private void hideKeyBoard(EditText et) {
        // On API level 10 and lower, clearing the input type keeps the system keyboard from
        // opening. On later versions the window's soft input is kept hidden and
        // setShowSoftInputOnFocus(false) is called through reflection; any failure is only
        // printed.
        if (Build.VERSION.SDK_INT <= 10) {
            et.setInputType(InputType.TYPE_NULL);

        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Class<EditText> cls = EditText.class;
            Method setSoftInputShownOnFocus;
            try {
                setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(et, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback from KeyBoardView; this fragment takes no action on it.
     */
    @Override
    public void hideKeyBoard() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_search:
                KeyBoardUtil.showKeyBoard(getActivity(), mEtSearch);
                break;
            case R.id.fl_scan:
                toggleCamera();
                break;
        }

        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Hides the keyboard when a finger starts dragging either list, so the keyboard does not
        // cover the rows.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            KeyBoardUtil.hideKeyBoard(getActivity(), mEtSearch);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_over:
                closeCamera();

                onCodeSaleFragmentListener.onClickedGetItemPrice();
                break;
            case R.id.ib_search:
                String tmpCode = mEtSearch.getText().toString();

                if (TextUtils.isEmpty(tmpCode)) {
                    Toast.makeText(getActivity(), "请输入商品条码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                queryItemInfo(tmpCode, false);
                break;
        }
    }

    // 软键盘"ok"按钮
    @Override
    public void onOkClick(String result) {
        // Same empty check as the search button; the lookup runs with isScan false, so alerts do
        // not resume the camera preview.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(getActivity(), "请输入商品条码！", Toast.LENGTH_SHORT).show();
            return;
        }
        queryItemInfo(result, false);
    }

    @Override
    public void onDestroy() {
        Loger.e(getClass().getSimpleName(), "onDestroy");
        // Removes a pending scanner-gun lookup so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacks(scanerRunnable);

        if (mScannerView != null) {
            mScannerView.stopCamera();
        }

        super.onDestroy();
    }

    /**
     * Looks up goods for a typed or scanned code, with a progress dialog that each callback
     * dismisses. Three paths exist: a fresh code with is13FreshCode set, isWgtMode not set and the
     * fresh-code feature enabled goes to the fresh-item query with the member card; any other
     * fresh code is looked up by its parsed item number; any other text is looked up as given.
     * isScan picks the message codes that resume the camera preview.
     */
    private void queryItemInfo(String searchText, boolean isScan) {
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        String code = searchText;

        // Stored in the field, so a later add still sees the parse of this text; plain codes reset
        // it to null.
        freshCodeData = FreshCodeUtil.getInstance(getActivity()).parseFreshCode(searchText);
        if (freshCodeData != null) {
            code = freshCodeData.itemNo;

            if (freshCodeData.is13FreshCode && !freshCodeData.isWgtMode && ProductFunction.isFreshCodeEnable()) {

                // Empty when no member is in use.
                String cardNo = "";
                MemberInfo info = DbDao.getCurrentUseMember(getActivity());
                if (info != null) {
                    cardNo = info.card_id;
                }

                GeneralQuery.goodFreshItemQuery(getActivity(), new Handler(), code, cardNo, (result, object) -> {
                    ProgressFragmentUtils.dismiss();
                    // On failure the returned object is appended to the alert text.
                    if (!result) { // 联网查询失败
                        Message msg = new Message();
                        msg.obj = "商品查询失败\n" + object;
                        msg.what = HANDLE_ALERT_MESSAGE;
                        if(isScan){
                            msg.what = HANDLE_ALERT_MESSAGE_REOPEN_CAMERA;
                        }
                        mHandler.sendMessage(msg);
                    } else {
                        List<GoodItemInfo> tmpList =(List<GoodItemInfo>) object;
                        if (tmpList != null && tmpList.size() > 0) {
                            GoodItemInfo data = tmpList.get(0);

                            // A price type of 0 with an item number stops here with an alert. A
                            // scan lookup sends the reopen message so the camera preview resumes.
                            if(data.item_pricetype == 0){
                                if(!TextUtils.isEmpty(data.item_no)){
                                    String tip = "必须设置称重商品[" + data.item_no.trim() + "]的计价方式！";
                                    if(isScan){
                                        Message msg = new Message();
                                        msg.obj = tip;
                                        msg.what = HANDLE_ALERT_MESSAGE_REOPEN_CAMERA;
                                        mHandler.sendMessage(msg);
                                    }else {
                                        AlertDialogUtils.show(getActivity(), tip);
                                    }
                                    return;
                                }
                            }

                            // The list is replaced only when rows come back, so failed or empty
                            // lookups leave the earlier results in place.
                            searchGoodsList.clear();
                            searchGoodsList.addAll(tmpList);

                            if(isScan) {
                                mHandler.sendEmptyMessage(HANDLE_SCAN_RESULT_GOODS_LIST);
                            }else{
                                mHandler.sendEmptyMessage(HANDLE_SEARCH_GOODS_LIST);
                            }
                        } else { // 没有查询数据
                            Message msg = new Message();
                            msg.obj = "没有查询到商品\n" + searchText;
                            msg.what = HANDLE_ALERT_MESSAGE;
                            if (isScan) {
                                msg.what = HANDLE_ALERT_MESSAGE_REOPEN_CAMERA;
                            }
                            mHandler.sendMessage(msg);
                        }
                    }
                });

            } else {
                // Fresh codes that do not take the fresh-item path are looked up by the item
                // number parsed from the code.
                GeneralQuery.goodItemQuery(getActivity(), new Handler(), code, (result, object) -> {
                    ProgressFragmentUtils.dismiss();
                    if(!result){ // 联网查询失败
                        Message msg = new Message();
                        msg.obj = "商品查询失败\n" + object;
                        msg.what = HANDLE_ALERT_MESSAGE;
                        if(isScan){
                            msg.what = HANDLE_ALERT_MESSAGE_REOPEN_CAMERA;
                        }
                        mHandler.sendMessage(msg);
                    } else {
                        List<GoodItemInfo> tmpList = (List<GoodItemInfo>) object;
                        if(tmpList != null && tmpList.size() > 0){
                            searchGoodsList.clear();
                            searchGoodsList.addAll(tmpList);

                            if(isScan) {
                                mHandler.sendEmptyMessage(HANDLE_SCAN_RESULT_GOODS_LIST);
                            }else{
                                mHandler.sendEmptyMessage(HANDLE_SEARCH_GOODS_LIST);
                            }
                        }else{ // 没有查询数据
                            Message msg = new Message();
                            msg.obj = "没有查询到商品\n" + searchText;
                            msg.what = HANDLE_ALERT_MESSAGE;
                            if(isScan){
                                msg.what = HANDLE_ALERT_MESSAGE_REOPEN_CAMERA;
                            }
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }else{

            // The text was not a fresh code, so the whole search text is used as the item code.
            GeneralQuery.goodItemQuery(getActivity(), new Handler(), code, (result, object) -> {
                ProgressFragmentUtils.dismiss();
                if(!result){ // 联网查询失败
                    Message msg = new Message();
                    msg.obj = "商品查询失败\n" + object;
                    msg.what = HANDLE_ALERT_MESSAGE;
                    if(isScan){
                        msg.what = HANDLE_ALERT_MESSAGE_REOPEN_CAMERA;
                    }
                    mHandler.sendMessage(msg);
                } else {
                    List<GoodItemInfo> tmpList = (List<GoodItemInfo>) object;
                    if(tmpList != null && tmpList.size() > 0){
                        searchGoodsList.clear();
                        searchGoodsList.addAll(tmpList);

                        if(isScan) {
                            mHandler.sendEmptyMessage(HANDLE_SCAN_RESULT_GOODS_LIST);
                        }else{
                            mHandler.sendEmptyMessage(HANDLE_SEARCH_GOODS_LIST);
                        }
                    }else{ // 没有查询数据
                        Message msg = new Message();
                        msg.obj = "没有查询到商品\n" + searchText;
                        msg.what = HANDLE_ALERT_MESSAGE;
                        if(isScan){
                            msg.what = HANDLE_ALERT_MESSAGE_REOPEN_CAMERA;
                        }
                        mHandler.sendMessage(msg);
                    }
                }
            });

        }
    }

    @Override
    public void add(int tag, int position) {
        /** 判断是来自搜索界面的列表还是购物车界面条，然后再进行后续操作 */
        switch (tag) {
            case R.id.lv_select:
                currentItemClickPosition = -1;
                GoodItemInfo info = selectGoodsList.get(position);

                // 判断商品是否是赠送商品
                if(info.sale_qnty > 0) {
                    // The gift check reads the stored row found by item number, because sell_way
                    // on the list entry is not reliable for this test.
                    GoodItemInfo saleFlow = DbDao.querySaleFlow(getActivity(), info.item_no, "", false, isPreSale);
                    if (saleFlow != null && saleFlow.sell_way.equalsIgnoreCase("C")) {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("已赠送商品不能增加数量")
                                .show();
                        return;
                    }
                }

                // A gift row keeps "C"; every other row takes the current saleWay before it is
                // saved.
                if(!info.sell_way.equalsIgnoreCase("C")) {
                    info.sell_way = saleWay;
                }

                int itemPriceType = info.item_pricetype;

                if (itemPriceType == 1) {// 称重
                    currentAddClickPosition = position;
                    mWeightEnterDialog.show();

                } else {// 按件计算
                    info.sale_qnty += 1;
                    info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);

                    info.flow_no = ((SaleFrag) getParentFragment()).saleModule.flowNo;
                    info.oper_id = DbDao.getSysParms("loginOperId");

                    selectGoodsAdapter.notifyDataSetChanged();
                    // initData below resets the badge again from the reloaded list.
                    mBvCount.setText(String.valueOf(selectGoodsList.size()));

                    DbDao.updateSaleFlow(info, false);

                    initData(false);// 加载数据
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void sub(int tag, int position) {
        /** 判断是来自搜索界面的列表还是购物车界面条，然后再进行后续操作 */
        switch (tag) {
            case R.id.lv_select:
                currentItemClickPosition = -1;
                GoodItemInfo info = selectGoodsList.get(position);

                if(!info.sell_way.equalsIgnoreCase("C")) {
                    info.sell_way = saleWay;
                }

                if (info.item_pricetype == 1) {// 称重
                    currentAddClickPosition = position;
                    mWeightEnterDialog.show();

                } else {// 按件计算
                    if (info.sale_qnty > 1) {
                        info.sale_qnty -= 1;
                        info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty, 2);
                        DbDao.updateSaleFlow(info, false);
                    } else {
                        DbDao.deleteSaleFlow(info.item_no, info._id);
                    }

                    selectGoodsAdapter.notifyDataSetChanged();
                    mBvCount.setText(String.valueOf(selectGoodsList.size()));

                    // After a delete the list still holds the row until initData rereads storage,
                    // so this check is normally false here; the reload hides the badge once the
                    // cart is empty.
                    if(selectGoodsList.size() == 0)
                        mBvCount.hide();

                    initData(false);// 加载数据
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回修改完成之后的销售界面
     */
    public void UpdateItemInfo() {
        // Rereads the cart after a row has been changed elsewhere, for example on the detail
        // screen.
        initData(false);
    }

    /**
     * Reloads the cart after first inserting the rows that initData reads with the true flag.
     */
    public void ResetItemInfo() {
        initData(true);
    }

    /**
     * 把所选商品加入销售流水
     */
    private void addGoodsInfo(GoodItemInfo info, boolean isSalePrice0) {
        // A zero price first asks for a price and returns; priceEnterComplete calls back here with
        // isSalePrice0 true. Otherwise stock rules apply unless saleWay is "B". non_stock_sale "0"
        // blocks an item with stock at or below 0, and non_stock_alert "1" asks for confirmation.
        // The item is then stamped with branch, flow number, operator and sell way, and passed to
        // settleFreshCode together with any stored row of the same item number.
        if (info != null) {
            currentAddGoods = info;
            mLvSearch.setVisibility(View.GONE);

            if(info.sale_price == 0){
                mInputPriceDialog.show();
            }else {
                // The item's own item_stock flag is used only for product versions "5" and "16";
                // for other versions stock is always checked.
                boolean item_stock = true;
                if (ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                        || ApplicationContext.ProductVersion.equalsIgnoreCase("16")) {
                    item_stock = info.item_stock;
                }

                String nonStockSale = DbDao.getSysParms("non_stock_sale");
                String nonStockAlert = DbDao.getSysParms("non_stock_alert");
                if (item_stock && nonStockSale.equals("0") && info.stock_qty <= 0 && !saleWay.equals("B")) {
                    AlertDialogUtils.show(getActivity(), "该商品库存为零或负不允许销售！");
                } else {

                    // After a manual price entry, source_price keeps its earlier value instead of
                    // taking the entered price.
                    if(!isSalePrice0) {
                        info.source_price = info.sale_price;// 保存商品原价
                    }

                    info.branch_no = DbDao.getSysParms("BranchNo");

                    info.flow_no = ((SaleFrag) getParentFragment()).saleModule.flowNo;
                    info.oper_id = DbDao.getSysParms("loginOperId");
                    if(!info.sell_way.equalsIgnoreCase("C")) {
                        info.sell_way = saleWay;
                    }

                    info.isPreSale = isPreSale ? 1 : 0;

                    if (item_stock && nonStockAlert.equals("1") && info.stock_qty <= 0 && !saleWay.equals("B")) {
                        AlertDialogUtils.show(getActivity(), "商品库存为零或负库存",
                                "确定要销售吗？", "确定", (dialog, which) -> {
                                    GoodItemInfo data = null;
                                    // Only the first stored row with this item number is passed
                                    // on; settleFreshCode adds to it unless the code was a fresh
                                    // code.
                                    List<GoodItemInfo> tmpList = DbDao.querySaleFlow(getActivity(), info.item_no, false, isPreSale);
                                    if (tmpList != null && tmpList.size() > 0) {
                                        data = tmpList.get(0);
                                    }
                                    settleFreshCode(data, info);
                                }, "取消", null);
                    } else {
                        GoodItemInfo data = null;
                        List<GoodItemInfo> tmpList = DbDao.querySaleFlow(getActivity(), info.item_no, false, isPreSale);
                        if (tmpList != null && tmpList.size() > 0) {
                            data = tmpList.get(0);
                        }

                        settleFreshCode(data, info);
                    }
                }
            }

        }

    }

    /**
     * 写入销售流水
     * @param data：销售流水中已有的该商品，可为空
     * @param info：商品信息
     */
    private void settleFreshCode(GoodItemInfo data, GoodItemInfo info) {

        // Writes the item into the sale flow. A non-fresh item that is already stored gets one
        // more unit on the same _id: quantity 2 at 4.50 becomes 3 and 13.50. Otherwise a new row
        // with quantity 1 is inserted, and fresh-code data may override quantity, money or price
        // first.
        info.isFreshCode=0;
        info.isFreshCodeFrag="0";

        if (data != null && freshCodeData == null) {
            info.sale_qnty = data.sale_qnty + 1;
            info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty,2);
            info._id = data._id;
            DbDao.updateSaleFlow(info, false);

        } else {

            info.sale_qnty = 1;
            info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty,2);

            // The fresh-code fields are filled only when the feature is enabled; otherwise the row
            // is a plain insert of one unit.
            if (ProductFunction.isFreshCodeEnable() && freshCodeData != null) {

                info.item_source_no= freshCodeData.itemSourceCode;
                info.isFreshCodeFrag = ""+freshCodeData.freshCodeFrag;
                info.isFreshCode = 1;

                //冷藏码
                if (freshCodeData.is13FreshCode) {

                    // In weight mode, an item with item_pricetype 2 and IsPluBarWghtJs "1" gets
                    // quantity = weight × PluFreshQty ÷ PluFreshQtyJs, rounded to 2 places. For
                    // example, 1250 × 1 ÷ 1000 = 1.25, and at 8.00 that is 10.00. Any other case
                    // uses the weight as the quantity.
                    if (freshCodeData.isWgtMode) { //按重量
                        String isPluBarWghtJs = DbDao.getSysParms("IsPluBarWghtJs");
                        if (info.item_pricetype == 2 && isPluBarWghtJs.equals("1")) {
                            String pluFreshQty = DbDao.getSysParms("PluFreshQty");
                            String pluFreshQtyJs = DbDao.getSysParms("PluFreshQtyJs");

                            double qtyAccuracy;
                            double jsAccuracy;

                            try {
                                qtyAccuracy = Double.parseDouble(pluFreshQty);
                                jsAccuracy = Double.parseDouble(pluFreshQtyJs);
                            } catch (NumberFormatException e) {
                                AlertDialogUtils.show(getActivity(), "系统参数PluFreshQty 或 PluFreshQtyJs 错误！");
                                // Bad parameters stop before the insert and before the reload, so
                                // nothing is written.
                                return;
                            }

                            if (jsAccuracy > 0) {
                                Loger.e(TAG, "freshCodeData.weight = " + freshCodeData.weight);
                                Loger.e(TAG, "qtyAccuracy = " + qtyAccuracy);
                                Loger.e(TAG, "jsAccuracy = " + jsAccuracy);

                                info.sale_qnty = ExtFunc.round(freshCodeData.weight * qtyAccuracy / jsAccuracy, 2);
                                info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty,2);
                            } else {
                                AlertDialogUtils.show(getActivity(), "系统参数PluFreshQty 或 PluFreshQtyJs 错误！");
                                return;
                            }
                        } else {
                            info.sale_qnty = freshCodeData.weight;
                            info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty,2);
                        }

                    } else {
                        // In amount mode the money comes from the code and the quantity is
                        // derived: 12.60 at 4.20 gives 3.00. With a price of 0 the quantity stays
                        // 1.
                        info.sale_money = freshCodeData.amt; //按金额，修改实收金额

                        if (info.sale_price > 0)
                            info.sale_qnty = ExtFunc.round(info.sale_money / info.sale_price,2); //按金额计算，销售数量，销售单价不变

                    }

                } else { //按重量，修改销售单价
                    // For other fresh codes the code sets both weight and amount, and the unit
                    // price is derived: 9.00 over 1.5 gives 6.00. A quantity of 0 keeps the listed
                    // price.
                    info.sale_qnty = freshCodeData.weight;
                    info.sale_money = freshCodeData.amt;

                    if (info.sale_qnty > 0)
                        info.sale_price = ExtFunc.round(freshCodeData.amt / info.sale_qnty,2);
                }

            }

            DbDao.insertSaleFlow(getActivity(), info, false);
        }

        // Reached on every path except the two parameter errors.
        initData(false); // 加载数据
    }

    @Override
    public void onWeightEnterComplete(String result) {
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(getActivity(), "输入为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            try{
                if(Double.parseDouble(result) > 99999){
                    AlertDialogUtils.show(getActivity(), "输入不能大于99999，请重新输入！");
                    return;
                }


            }catch(NumberFormatException e){
                e.printStackTrace();
                AlertDialogUtils.show(getActivity(), "输入不合法，请重新输入！");
                return;
            }

            GoodItemInfo info = selectGoodsList.get(currentAddClickPosition);

            double qnty = Double.parseDouble(result);
            qnty = ExtFunc.round(qnty,2);

            if (qnty == 0) {
                DbDao.deleteSaleFlow(info.item_no, info._id);
                initData(false);// 重新加载数据

            } else {
                info.sale_qnty = qnty;
                info.sale_money = ExtFunc.round(info.sale_price * info.sale_qnty,2);

                info.flow_no = ((SaleFrag) getParentFragment()).saleModule.flowNo;
                // The operator here comes from ApplicationContext, whereas add and addGoodsInfo
                // read the loginOperId system parameter.
                info.oper_id = ApplicationContext.getApplicationContext(getActivity()).getLoginOperId();

                // 重新加载选择的商品列表
                selectGoodsAdapter.notifyDataSetChanged();
                mBvCount.setText(String.valueOf(selectGoodsList.size()));
                DbDao.updateSaleFlow(info, false);

                initData(false);// 加载数据
            }
        }
    }

    @Override
    public void priceEnterComplete(double price) {
        // The price is rounded to 2 places before it is reused. Entering 0 leads addGoodsInfo to
        // show the dialog again.
        Loger.e(TAG, "priceEnterComplete-price = " + price);
        if(currentAddGoods != null){
            currentAddGoods.sale_price = ExtFunc.round(price, 2);
            addGoodsInfo(currentAddGoods, true);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_search:
                if (hasFocus) {
                    KeyBoardUtil.showKeyBoard(getActivity(), mEtSearch);
                } else {
                    KeyBoardUtil.hideKeyBoard(getActivity(), mEtSearch);
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A scanner gun ends its input with Enter. Each Enter cancels any pending lookup and
        // schedules a new one 300 ms later, so Enter keys that come within 300 ms of each other
        // give a single lookup of the final text. Returning false leaves normal key handling in
        // place.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    // 支持扫码枪
                    mHandler.removeCallbacks(scanerRunnable);
                    mHandler.postDelayed(scanerRunnable, 300);
                    break;
            }
        }

        return false;
    }

    /**
     * Treats the box text as a scan (isScan true), so alerts use the variant that resumes the
     * camera preview.
     */
    Runnable scanerRunnable = new Runnable() {
        @Override
        public void run() {
            String tmpCode = mEtSearch.getText().toString();

            if (TextUtils.isEmpty(tmpCode)) {
                Toast.makeText(getActivity(), "请输入商品条码！", Toast.LENGTH_SHORT).show();
            } else {
                queryItemInfo(tmpCode, true);
            }
        }
    };

    /**
     * 检查当前商品是否是可以赠送的
     */
    private boolean checkCanGive(){

        return true;

    }

    // 处理界面消息
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_HIDDEN_CAMERA:
                    // Closes the camera only if it is open.
                    if (mFlScan.getVisibility() == View.VISIBLE) {
                        closeCamera();
                    }
                    break;

                case HANDLE_OPEN_CAMERA:
                    toggleCamera();
                    break;

                // Only swaps visibility; the scanner view is neither stopped nor detached here.
                case HANDLE_COMBINE_OPEN_CAMERA:

                    mRlSearch.setVisibility(View.VISIBLE);
                    mFlScan.setVisibility(View.GONE);
                    break;

                case HANDLE_SEARCH_GOODS_LIST: // 搜索到商品列表
                    // A single hit that is not a coupon pack is added straight away. Several hits,
                    // or a coupon pack, go to the search list, whose click handler enforces the
                    // coupon-pack rules.
                    if (searchGoodsList.size() == 1 // 搜索到1个商品，判断所有数量的库存，有则添加
                            && !isCouponPack(searchGoodsList.get(0))) {
                        addGoodsInfo(searchGoodsList.get(0), false);
                    } else {
                        mLvSearch.setVisibility(View.VISIBLE);
                        searchGoodsAdapter.setDatas(searchGoodsList);
                        searchGoodsAdapter.notifyDataSetChanged();
                    }

                    break;

                case HANDLE_ALERT_MESSAGE: // 提示消息
                    AlertDialogUtils.show(getActivity(), msg.obj.toString());
                    mLvSearch.setVisibility(View.GONE);

                    break;

                case HANDLE_ALERT_MESSAGE_REOPEN_CAMERA: // 提示消息
                    // Focuses the search box and selects its text, so the next scanner-gun input
                    // replaces the old code. After the alert is confirmed, the preview resumes 800
                    // ms later if a scanner view exists.
                    mLvSearch.setVisibility(View.GONE);

                    mEtSearch.setFocusable(true);
                    mEtSearch.requestFocusFromTouch();
                    mEtSearch.requestFocus();
                    mEtSearch.selectAll();           //全选按钮

                    AlertDialogUtils.show(getActivity(), "提示", msg.obj.toString(), "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mHandler.postDelayed(() -> {
                                if (mScannerView != null) {
                                    mScannerView.resumeCameraPreview(mResultHandler);
                                }
                            }, 800);
                        }
                    });

                    break;

                case HANDLE_SCAN_RESULT_GOODS_LIST: // 扫码搜索到商品列表
                     // Scan results add a single hit directly, except a coupon-pack item, which is
                     // shown in the list. The preview is then resumed after 800 ms so the next
                     // code can be read.
                     if (searchGoodsList.size() == 1 // 搜索到1个商品，判断所有数量的库存，有则添加
                            && !isCouponPack(searchGoodsList.get(0))) {
                        addGoodsInfo(searchGoodsList.get(0),false);
                    }else{
                        mLvSearch.setVisibility(View.VISIBLE);
                        searchGoodsAdapter.setDatas(searchGoodsList);
                        searchGoodsAdapter.notifyDataSetChanged();
                    }

                    mHandler.postDelayed(() -> {
                        if (mScannerView != null) {
                            mScannerView.resumeCameraPreview(mResultHandler);
                        }
                    }, 800);

                    // Same refocus as in the scan alert case, so the next scanner-gun code
                    // overwrites the last one.
                    mEtSearch.setFocusable(true);
                    mEtSearch.requestFocusFromTouch();
                    mEtSearch.requestFocus();
                    mEtSearch.selectAll();           //全选按钮

                    break;

                case HANDLE_SY65_CTRL_U_PRESSED:

                    CodeFrag.this.initData(false);

                    break;

                case HANDLE_DROP_MEITUAN_ORDER:

                    initData(false);// 重新加载数据

                    break;

                case HANDLE_TEST_INVPRINT:

                    initData(false);// 重新加载数据

                    break;

            }
        }
    };

    // 扫描结果回调
    ZXingScannerView.ResultHandler mResultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {
            mMusicPlayer.playAlert();

            String tmpCode = rawResult.getText();

            if (!TextUtils.isEmpty(tmpCode)) {
                queryItemInfo(tmpCode, true);
            }

        }
    };

    /**
     * Implemented by the host screen. onClickedGetItemPrice follows Done; onSelectItemToDetailInfo
     * receives the live cart row; onOpenCamera and onCloseCamera follow changes to the scan frame.
     */
    public interface OnCodeSaleFragmentListener {
        void onClickedGetItemPrice();

        void onSelectItemToDetailInfo(GoodItemInfo info);

        void onOpenCamera();

        void onCloseCamera();
    }

}
