/*
 * A fragment for picking one goods item to add to a stock sheet. Its arguments set the sheet-type
 * code, the branch numbers and the supplier number, and choose which panels are visible. The user
 * searches by typing and tapping search, by pressing Enter, or by scanning a barcode; each path
 * runs the same paged remote query. A single hit opens the detail panel at once, while several
 * hits fill a list to pick from. Confirm checks the price and quantity, writes them onto the
 * selected item, passes it to the listener and closes the fragment.
 */
package com.taltetro.sheet;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.adapter.SheetGoodsItemAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.SheetGoodItemInfo;
import com.taltetro.frags.ScanCodeFragment;
import com.taltetro.interfaces.OnSheetAddGoodsListener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.DateUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;

import java.util.ArrayList;
import java.util.List;

public class SheetAddGoodsFrag extends BaseFragment implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {
    private String TAG = SheetAddGoodsFrag.class.getSimpleName();

    private ImageButton mIbBack;
    private EditText mEtSearch;
    private ImageButton mIbScan;
    private ImageButton mIbSearch;
    private View mLayoyoutGoodInfo;
    private TextView mTvItemName;
    private TextView mTvItemNo;
    private TextView mTvSubNo;
    private TextView mTvUnit;
    private TextView mTvCategory;
    private TextView mTvSalePrice;
    private LinearLayout mLayoutManufactureDate;
    private TextView mTvManufactureDate;
    private EditText mEtQty;
    private Button mBtnConfirm;
    private EditText mEtSheetPrice;
    private ListView mLvSheetGoods;
    private LinearLayout mLlPrice;

    /**
     * Defaults to 0 when the argument is missing, which matches no switch case, so trans_no stays
     * empty and panel visibility is left as the layout defines it.
     */
    private int sheetType; // 当前单据类型  1：要货单 2：入库单  3：出库单 4：报损单  5：报溢单 6：退货单 7：采购退货单 8：采购进货单
    /**
     * Backs both the result list adapter and initData, so it is only cleared and refilled in place
     * and never reassigned.
     */
    private List<SheetGoodItemInfo> sheetGoodItemInfos = new ArrayList<>();  //查询到的商品
    /**
     * The item currently shown in the detail panel, or null when nothing is selected; confirm
     * refuses to proceed while it is null.
     */
    private SheetGoodItemInfo info;

    /**
     * Sent as the "sheettype" query parameter and set from the sheet type in initialize.
     */
    private String trans_no = "";
    private String branch_no = "";
    private String d_branchno = "";
    private String supcust_no = "";

    private DateTimePickerDlg mDateTimePickerDlg;
    private SheetGoodsItemAdapter mSheetGoodsItemAdapter;
    private OnSheetAddGoodsListener mOnSheetAddGoodsListener; //添加商品事件监听器


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sheet_add_goods, container, false);
        initialize(view);
        // Starts with an empty detail panel and info set to null, so confirm is blocked until a
        // search picks an item.
        initData(-1); // 清空商品信息
        return view;
    }

    /**
     * 控件初始化
     *
     * @param view 父控件
     */
    private void initialize(View view) {
        this.mIbBack = (ImageButton) view.findViewById(R.id.ib_back); // 返回
        this.mEtSearch = (EditText) view.findViewById(R.id.et_search); // 搜索栏
        this.mIbScan = (ImageButton) view.findViewById(R.id.ib_scan); // 条码扫描
        this.mIbSearch = (ImageButton) view.findViewById(R.id.ib_search); // 搜索按钮
        this.mLayoyoutGoodInfo = view.findViewById(R.id.ll_good_info); // 商品信息布局加载视图
        this.mTvItemName = (TextView) view.findViewById(R.id.tv_item_name); // 商品名称
        this.mTvItemNo = (TextView) view.findViewById(R.id.tv_item_no); // 商品编码
        this.mTvSubNo = (TextView) view.findViewById(R.id.tv_sub_no); // 商品子编码
        this.mTvUnit = (TextView) view.findViewById(R.id.tv_unit); // 商品单位
        this.mTvCategory = (TextView) view.findViewById(R.id.tv_category); // 商品分类
        this.mTvSalePrice = (TextView) view.findViewById(R.id.tv_sale_price); // 售价
        this.mEtSheetPrice = (EditText) view.findViewById(R.id.et_sheet_price); // 单据价格
        this.mLayoutManufactureDate = (LinearLayout) view.findViewById(R.id.ll_manufacture_date); // 生产日期布局
        this.mTvManufactureDate = (TextView) view.findViewById(R.id.tv_manufacture_date); // 生产日期
        this.mEtQty = (EditText) view.findViewById(R.id.et_qty); // 数量
        this.mLlPrice = (LinearLayout) view.findViewById(R.id.ll_price);
        this.mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm); // 确认按钮
        this.mLvSheetGoods = (ListView) view.findViewById(R.id.lv_sheet_goods); // 搜索结果
        this.ll_stock = view.findViewById(R.id.ll_stock);
        this.et_stock = (EditText) view.findViewById(R.id.et_stock);


        mIbBack.setOnClickListener(this);
        mIbScan.setOnClickListener(this);
        mIbSearch.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        mLvSheetGoods.setOnItemClickListener(this);
        mTvManufactureDate.setOnClickListener(this);
        mEtSearch.setOnKeyListener(this);

        // Preselects today's date so a purchase sheet has a manufacture date even if the picker is
        // never opened.
        mTvManufactureDate.setText(DateUtil.getToday());

        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf2);

        this.mSheetGoodsItemAdapter = new SheetGoodsItemAdapter(getContext());
        // The adapter is given the same list instance that the query callback refills, so
        // notifyDataSetChanged is enough to refresh it.
        this.mSheetGoodsItemAdapter.setDatas(sheetGoodItemInfos);
        this.mLvSheetGoods.setAdapter(mSheetGoodsItemAdapter);

        // Every search reads these values, so the arguments must be set before the fragment's view
        // is created.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("SHEET_TYPE_KEY")) {
                sheetType = arguments.getInt("SHEET_TYPE_KEY");
                switch (sheetType) {
                    case 1:
                        trans_no = "YH"; // 要货单
                        mLayoutManufactureDate.setVisibility(View.GONE);
                        mLlPrice.setVisibility(View.VISIBLE);
                        ll_stock.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        trans_no = "MI"; // 调拨入库单
                        mLayoutManufactureDate.setVisibility(View.GONE);
                        mLlPrice.setVisibility(View.VISIBLE);
                        ll_stock.setVisibility(View.GONE);
                        break;
                    case 3:
                        trans_no = "MO"; // 调拨出库单
                        mLayoutManufactureDate.setVisibility(View.GONE);
                        mLlPrice.setVisibility(View.VISIBLE);
                        ll_stock.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        trans_no = "SS"; // 报损单
                        mLayoutManufactureDate.setVisibility(View.GONE);
                        mLlPrice.setVisibility(View.VISIBLE);
                        ll_stock.setVisibility(View.GONE);
                        break;
                    case 5:
                        trans_no = "SO"; // 报溢单
                        mLayoutManufactureDate.setVisibility(View.GONE);
                        mLlPrice.setVisibility(View.VISIBLE);
                        ll_stock.setVisibility(View.GONE);
                        break;
                    case 6:
                        trans_no = "RI"; // 退货单
                        mLayoutManufactureDate.setVisibility(View.GONE);
                        mLlPrice.setVisibility(View.VISIBLE);
                        ll_stock.setVisibility(View.GONE);
                        break;
                    case 7:
                        trans_no = "PO"; // 采购退货
                        mLayoutManufactureDate.setVisibility(View.GONE);
                        mLlPrice.setVisibility(View.VISIBLE);
                        ll_stock.setVisibility(View.GONE);
                        break;
                    case 8:
                        trans_no = "PI"; // 采购进货单
                        mLayoutManufactureDate.setVisibility(View.VISIBLE);
                        mLlPrice.setVisibility(View.VISIBLE);
                        ll_stock.setVisibility(View.GONE);
                        break;
                }
            }
            if (arguments.containsKey("SHEET_BRANCH_NO_KEY")) {
                branch_no = arguments.getString("SHEET_BRANCH_NO_KEY");
            }
            if (arguments.containsKey("SHEET_D_BRANCH_NO_KEY")) {
                d_branchno = arguments.getString("SHEET_D_BRANCH_NO_KEY");
            }
            if (arguments.containsKey("SUPCUST_INFO_KEY")) {
                supcust_no = arguments.getString("SUPCUST_INFO_KEY");
            }
        }

        mEtSearch.setFocusable(true);
        mEtSearch.requestFocusFromTouch();
        mEtSearch.requestFocus();
        mEtSearch.selectAll();
    }

    /**
     * 填充商品信息 -- 界面显示
     *
     * @param position 商品序号
     */
    private void initData(int position) {
        // A negative position or an empty result list clears the panel; any other position selects
        // that entry of sheetGoodItemInfos.
        if (position >= 0 && sheetGoodItemInfos.size() > 0) {
            info = sheetGoodItemInfos.get(position);
            // Keeps the price returned by the query in orgi_price before confirm can overwrite
            // valid_price with a typed price.
            info.orgi_price = info.valid_price;
            if (TextUtils.isEmpty(info.item_size))
                mTvItemName.setText(info.item_name.trim()); // 商品名称
            else
                mTvItemName.setText(info.item_name.trim() + "(" + info.item_size.trim() + ")"); // 商品名称
            mTvItemNo.setText(info.item_no.trim());
            mTvSubNo.setText(info.item_subno.trim());
            mTvUnit.setText(TextUtils.isEmpty(info.unit_no) ? "" : info.unit_no.trim());
            mTvCategory.setText("[" + info.item_clsno.trim() + "]" + (TextUtils.isEmpty(info.item_clsname) ? "" : info.item_clsname.trim()));
            mTvSalePrice.setText(ExtFunc.formatDoubleValueEx(info.sale_price));
            // The queried price and quantity are shown only as hints, so an empty price field
            // keeps valid_price unchanged on confirm, while an empty quantity field is rejected.
            mEtSheetPrice.setHint(ExtFunc.formatDoubleValueEx(info.valid_price));
            mEtQty.setHint(ExtFunc.formatDoubleValueEx(info.real_qty));
            // When item_stock is false, the stock field shows a text label instead of a number.
            if (info.item_stock) {
                et_stock.setText(ExtFunc.formatDoubleValueEx(info.stock_qty));
            } else {
                et_stock.setText("不管理库存");
            }
            mEtQty.requestFocus();
            ExtFunc.showKeyboard(mEtQty);
        } else {
            info = null;
            mTvItemName.setText("");
            mTvItemNo.setText("");
            mTvSubNo.setText("");
            mTvUnit.setText("");
            mTvCategory.setText("");
            mTvSalePrice.setText("");
            mEtQty.setText("");
            mEtQty.setHint("");
            mEtSheetPrice.setText("");
            mEtSheetPrice.setHint("");
            et_stock.setText("");
            et_stock.setHint("");
        }
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: //  返回
                // Closes without calling the listener, so nothing is added.
                this.mBaseFragmentListener.remove(this);
                break;
            case R.id.ib_scan: // 条码扫描
                showScanFragment();
                break;
            case R.id.ib_search: // 搜索按钮
                String search = mEtSearch.getText().toString();
                if (TextUtils.isEmpty(search)) {
                    Toast.makeText(getActivity(), "请输入商品编码查询！", Toast.LENGTH_SHORT).show();
                    return;
                }
                singleItemInfosheet(search);// 搜索商品
                break;
            case R.id.btn_confirm: // 确认-添加商品
                if (info == null) {
                    Toast.makeText(getActivity(), "请先查询商品", Toast.LENGTH_SHORT).show();
                    return;
                }

                String date = mTvManufactureDate.getText().toString(); // 生产日期
                // The date is written onto info before the price and quantity are checked, so a
                // rejected confirm still leaves the new date on the item.
                info.valid_date = date;

                String price = mEtSheetPrice.getText().toString();
                double doublePrice;
                // An empty price field is allowed; only non-empty input is parsed, rounded to two
                // decimals by ExtFunc.decimalRound and stored as valid_price.
                if (!TextUtils.isEmpty(price)) {
                    try {
                        doublePrice = Double.parseDouble(price);
                        doublePrice = ExtFunc.decimalRound(doublePrice, 2);
                        info.valid_price = doublePrice;
                    } catch (NumberFormatException e) {
                        mEtSheetPrice.setText("");
                        mEtSheetPrice.requestFocus();
                        Toast.makeText(getActivity(), "价格输入错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                double doubleVal;
                String text = mEtQty.getText().toString();
                try {
                    if (!TextUtils.isEmpty(text)) {
                        doubleVal = Double.parseDouble(text);
                        // The limits are checked after rounding, so input that rounds to 0 at two
                        // decimals is rejected as zero, and the 9999 cap applies to the rounded
                        // value. Negative values pass both checks.
                        doubleVal = ExtFunc.decimalRound(doubleVal, 2);
                        if (doubleVal == 0) {
                            Toast.makeText(getActivity(), "数量不能为0", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (doubleVal > 9999) {
                            Toast.makeText(getActivity(), "数量不能大于9999", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(getActivity(), "请输入数量", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "数量输入错误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 添加商品
                ExtFunc.hideKeyboard(mEtQty);
                // The quantity is stored only after every check has passed, so a rejected attempt
                // leaves real_qty as the query returned it.
                info.real_qty = doubleVal;
                // Without a listener, the item is dropped and the fragment still closes.
                if (mOnSheetAddGoodsListener != null) {
                    mOnSheetAddGoodsListener.onAddGoods(info);
                }

                mBaseFragmentListener.remove(this);
                break;
            case R.id.tv_manufacture_date: // 生产日期 点击事件
                setTime(mTvManufactureDate);
                break;
        }
    }

    private EditText et_stock;
    private View ll_stock;

    /**
     * Opens the scanner as another fragment; its callback fills the search box, moves the cursor
     * to the end and runs the same query as a typed search.
     */
    private void showScanFragment() {
        ScanCodeFragment scanCodeFragment = new ScanCodeFragment();
        scanCodeFragment.setCompleteBlock(new ScanCodeFragment.CompleteBlock() {
            @Override
            public void didDecodeBarcode(String result) {
                mEtSearch.setText(result);
                mEtSearch.setSelection(result.length());
                singleItemInfosheet(result);
            }
        });
        scanCodeFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
        mBaseFragmentListener.add(scanCodeFragment);
    }

    /**
     * 调用接口进行查询
     *
     * @param search 查询条件
     */
    private void singleItemInfosheet(String search) {
        ProgressFragmentUtils.show(getActivity(), "请稍后...");

        // Each query sends the sheet-type code, both branch numbers, the supplier number, the
        // search text and the operator id from DbDao; the class and brand filters are always
        // empty.
        GeneralQueryRequest qryHead = new GeneralQueryRequest("SheetSelectItemQuery", new GeneralQueryParam("sheettype", trans_no));
        qryHead.addParam(new GeneralQueryParam("branch_no", branch_no)); // 营业部编号
        qryHead.addParam(new GeneralQueryParam("d_branch_no", d_branchno)); // 调拨方营业部编号
        qryHead.addParam(new GeneralQueryParam("clsno", "")); // 分类号
        qryHead.addParam(new GeneralQueryParam("brandno", ""));  // 品牌号
        qryHead.addParam(new GeneralQueryParam("supcust_no", supcust_no)); // 供应商编号
        qryHead.addParam(new GeneralQueryParam("searchtext", search)); // 搜索条件
        qryHead.addParam(new GeneralQueryParam("operid", DbDao.getSysParms("OperId")));

        // Only the first page of up to 20 items is requested, so more matches than that are not
        // shown.
        qryHead.PageIndex = 1;
        qryHead.PageSize = 20;

        GeneralQuery.sheetItemQuery(getActivity(), new Handler(), qryHead, new GeneralQuery.GeneralQueryListener() {
            @Override
            public void onComplete(boolean result, Object objRet) {
                // The progress indicator is closed first, before any of the result branches run.
                ProgressFragmentUtils.dismiss();
                // On failure, the list and the detail panel are cleared and objRet's text, if any,
                // is added to the error dialog.
                if (!result) {
                    sheetGoodItemInfos.clear();
                    mSheetGoodsItemAdapter.notifyDataSetChanged();
                    initData(-1);
                    String msg = "商品查询失败";
                    msg += "\n" + (objRet == null ? "" : objRet.toString());
                    AlertDialogUtils.show(getActivity(), msg);
                    return;
                }

                // On success, objRet is cast to a list of SheetGoodItemInfo and the result list is
                // refilled in place.
                List<SheetGoodItemInfo> list = (List<SheetGoodItemInfo>) objRet;
                if (list != null && list.size() > 0) {
                    sheetGoodItemInfos.clear();
                    sheetGoodItemInfos.addAll(list);
                    mSheetGoodsItemAdapter.setDatas(sheetGoodItemInfos);
                    mSheetGoodsItemAdapter.notifyDataSetChanged();

                    // One hit selects itself and shows the detail panel; several hits show the
                    // list so onItemClick can select one.
                    if (sheetGoodItemInfos.size() == 1) {
                        mLvSheetGoods.setVisibility(View.GONE);
                        mLayoyoutGoodInfo.setVisibility(View.VISIBLE);
                        initData(0);
                    } else {
                        mLayoyoutGoodInfo.setVisibility(View.GONE);
                        mLvSheetGoods.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty result clears the detail panel but leaves the previous list
                    // contents and the visibility of both views unchanged.
                    initData(-1);
                    Toast.makeText(getContext(), "未查询到符合条件的商品", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

    }

    /**
     * 输入框键盘事件监听
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Loger.e(TAG, "keyCode = " + keyCode);
        // Acts only on key release, so one Enter press starts one query rather than one on press
        // and another on release.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // 查询商品
                String search = mEtSearch.getText().toString();
                if (TextUtils.isEmpty(search)) {
                    Toast.makeText(getActivity(), "请输入商品编码查询！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                singleItemInfosheet(search); // 查询商品
            }
        }
        // Always returns false, so the EditText still handles every key, Enter included, in its
        // default way.
        return false;
    }

    /**
     * Must be set by the caller before confirm; otherwise confirm adds nothing.
     */
    public void setmOnSheetAddGoodsListener(OnSheetAddGoodsListener mOnSheetAddGoodsListener) {
        this.mOnSheetAddGoodsListener = mOnSheetAddGoodsListener;
    }

    /**
     * 列表中商品选择事件监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switches from the result list to the detail panel for the tapped position, the same
        // state a single-hit search produces.
        mLayoyoutGoodInfo.setVisibility(View.VISIBLE);
        mLvSheetGoods.setVisibility(View.GONE);
        initData(position);
    }

    /**
     * 选择日期
     */
    private void setTime(final TextView tv) {
        // The listener is re-registered on every call so the shared dialog writes into whichever
        // TextView was passed in.
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String value) {
                if (tv != null) tv.setText(value);
            }
        });
        mDateTimePickerDlg.show();
    }

    @Override
    public void scannerResult(String barcode) {
        // Ignores scans that arrive before the view exists, when mEtSearch is still null, and null
        // barcodes; otherwise it behaves like the scanner fragment's callback.
        if (barcode == null || mEtSearch == null) return;
        mEtSearch.setText(barcode);
        mEtSearch.setSelection(barcode.length());
        singleItemInfosheet(barcode); // 查询扫描到的商品
    }
}
