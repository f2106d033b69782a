/*
 * Shows one sale line's details and lets the operator change its quantity, bargain its price,
 * toggle it as a gift or delete it. The item arrives in the arguments under "INTENT_DATA_KEY", and
 * every edit mutates that one GoodItemInfo in place. saveData writes it back through DbDao and
 * passes it to the registered OnGoodsDetailListener. A price change goes from OrderDiscountFrag
 * either straight to handler message 531, or through a server permission check. That check may
 * lead to a second operator's grant dialog (CHECK_GRANT), which also ends in 531.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.commom.ProductFunction;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.OperPosGrantRequest;
import com.taltetro.data.OperPosGrantResponse;
import com.taltetro.interfaces.NumChangeListener;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.module.SaleModule;
import com.taltetro.util.Constant;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.Loger;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.CheckGrantDialog;
import com.taltetro.view.CircleAddAndSubView;

public class GoodsDetailFrag extends BaseFragment implements View.OnClickListener, NumChangeListener
{
    private String TAG = GoodsDetailFrag.class.getSimpleName();

    private ImageButton mIbBack;
    private TextView mTvGoodsName, mTvGoodsCode, mTvSalePrice, mTvUnit, mTvDelete, mTvSourcePrice;
    private CircleAddAndSubView mCaasvSaleQty;
    private EditText mEtCount;
    private Button mBtnBargaining;
    private Button mBtnGive;
    /**
     * Shared state for every handler below. It stays null until initData finds it in the
     * arguments, and onClick, onNumChanged and saveData use it unchecked, so they rely on initData
     * having set it.
     */
    private GoodItemInfo goodItemInfo;
    private TextView textViewMemo;

    /**
     * saveData calls this without a null check, so it has to be set before the view is created
     * (see the text watcher note in initialize).
     */
    private OnGoodsDetailListener onGoodsDetailListener = null;

    /**
     * Receives the same mutated item after each save or delete.
     */
    public interface OnGoodsDetailListener
    {
    	void onUpdateItemInfo(GoodItemInfo info);
    }
    
    // region 方法

    public void setOnGoodsDetailListener(OnGoodsDetailListener listener) {
    	onGoodsDetailListener = listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// initialize must run before initData, because initData writes into the views that
    	// initialize looks up.
    	View view = inflater.inflate(R.layout.frag_goods_detail, container,false);
    	initialize(view);
    	initData();
    	return view;
    }

    /**
     * Looks up the views and routes clicks to onClick, stepper changes to onNumChanged and typed
     * text to watcherTextQty.
     */
    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
        mTvGoodsCode = (TextView) view.findViewById(R.id.tv_goods_code);
        mTvSalePrice = (TextView) view.findViewById(R.id.tv_sale_price);
        mTvUnit = (TextView) view.findViewById(R.id.tv_unit);
        mTvSourcePrice = (TextView) view.findViewById(R.id.tv_source_price);
        textViewMemo = (TextView)view.findViewById(R.id.textViewMemo);
        mCaasvSaleQty = (CircleAddAndSubView) view.findViewById(R.id.caasv_sale_qty);
        mEtCount = (EditText) view.findViewById(R.id.et_count);
        mTvDelete = (TextView) view.findViewById(R.id.tv_delete);
        mBtnBargaining = (Button) view.findViewById(R.id.btn_bargaining);
        mBtnGive = (Button) view.findViewById(R.id.btn_give);

        mIbBack.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mBtnBargaining.setOnClickListener(this);
        mBtnGive.setOnClickListener(this);

        //添加数字监听器
        mCaasvSaleQty.setOnNumberChangeListener(this);
        //添加文本变化监听器
        mEtCount.addTextChangedListener(watcherTextQty);
        
        // Hidden here when the present feature is off; the later text changes in initData do not
        // show it again.
        if(!ProductFunction.isPresentEnable()) {
        	mBtnGive.setVisibility(View.GONE);
        }
    }

    /**
     * Returns quietly, leaving the layout's defaults, when there are no arguments, the key is
     * missing or the stored item is null.
     */
    public void initData()
    {
        Bundle intent = getArguments();
        if(null == intent) {
        	return;
        }
    	if(!intent.containsKey("INTENT_DATA_KEY"))
    		return;

        goodItemInfo = (GoodItemInfo) intent.getSerializable("INTENT_DATA_KEY");
        if(goodItemInfo == null) {
            return;
        }

        mTvGoodsName.setText(goodItemInfo.item_name);
        mTvGoodsCode.setText(goodItemInfo.item_no);
        mTvSalePrice.setText(ExtFunc.formatDoubleValue(goodItemInfo.sale_price));
        mTvUnit.setText("/" + goodItemInfo.unit_no);
        // Example: source 12.5 with sale 10 shows the original price; source 10 with sale 10, or
        // source 0, leaves the line blank.
        if( goodItemInfo.source_price > 0 && goodItemInfo.source_price != goodItemInfo.sale_price ) {
            mTvSourcePrice.setText("原价：￥" + ExtFunc.formatDoubleValue(goodItemInfo.source_price));
        } else {
            mTvSourcePrice.setText("");
        }

        if(!TextUtils.isEmpty(goodItemInfo.memo)) {
        	textViewMemo.setText("备注：" + goodItemInfo.memo);
        }

            // The hint keeps the starting quantity, and the back button restores it when the typed
            // value is zero or unparsable. selectAll lets the operator type over the value.
            mCaasvSaleQty.setNum(goodItemInfo.sale_qnty);
            mEtCount.setText(ExtFunc.formatDoubleValue(goodItemInfo.sale_qnty));
            mEtCount.setHint(ExtFunc.formatDoubleValue(goodItemInfo.sale_qnty));
            mEtCount.selectAll();
            // A gift line ("C") cannot have its quantity typed in.
            if(goodItemInfo.sell_way.equalsIgnoreCase("C")) {
                mEtCount.setEnabled(false);
            }

        // Visibility is decided in steps, and later steps override earlier ones: the change_price
        // flag, then a zero source price, then pre-sale, then sale way "B". Example: a pre-sale
        // item under sale way "B" ends with bargaining visible and giving hidden.
        if(goodItemInfo.change_price.equals("1")) {
            mBtnBargaining.setVisibility(View.VISIBLE);
        } else {
            mBtnBargaining.setVisibility(View.GONE);
        }

        //无原价的商品允许议价
        if(goodItemInfo.source_price == 0) {
            mBtnBargaining.setVisibility(View.VISIBLE);
        }

        //处理预售商品
        if(goodItemInfo.isPreSale == 1){
            mBtnBargaining.setVisibility(View.GONE);
            mBtnGive.setVisibility(View.GONE);
        }

        String sale_way = DbDao.getSysParms("SALE_WAY_KEY");
        if(!TextUtils.isEmpty(sale_way) && sale_way.equalsIgnoreCase("B")){
            mBtnBargaining.setVisibility(View.VISIBLE);
        }

        // Fresh-code items cannot change quantity by stepper or by typing.
        if(goodItemInfo.isFreshCode == 1){
            mCaasvSaleQty.setAddSubBtnEnable(false);
            mEtCount.setEnabled(false);
        }

        // Sets only the label for the current gift state; visibility stays as decided above.
        if(!TextUtils.isEmpty(goodItemInfo.sell_way)) {
            if(goodItemInfo.sell_way.equalsIgnoreCase("C")){
                mBtnGive.setText("取消赠送");
                mBtnGive.setBackgroundResource(R.drawable.btn_green_selector);
                mBtnGive.setEnabled(true);
            }else{
                mBtnGive.setText("赠送");
                mBtnGive.setBackgroundResource(R.drawable.btn_green_selector);
                mBtnGive.setEnabled(true);
            }
        }

        // canGive false hides the gift button whatever the other settings say.
        if(!goodItemInfo.canGive) {
            mBtnGive.setVisibility(View.GONE);
        }
    }

    @Override
    public synchronized void onClick(View v)
    {
        switch (v.getId())
        {
		case R.id.btn_bargaining: {
			// 已赠送的商品不允许议价
			if (goodItemInfo.sell_way.equalsIgnoreCase("C")) {
				SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
				alertDialog.setTitleText("已赠送商品不能议价").show();
				return;
			} else {
				Loger.e(TAG, "goodItemInfo.source_price = " + goodItemInfo.source_price);
				// The discount screen works on a sale-flow copy built from the item and reports
				// back an actual price and a discount rate.
				OrderDiscountFrag fragment = OrderDiscountFrag.newInstance(mBaseFragmentListener.getBaseActivity(),
						SaleModule.toSaleFlow(goodItemInfo));
                //接收议价返回
                fragment.setCompleteListener((requestCode, actualPrice, discountRate) -> {
                    // Under sale way "B" the price is applied directly with no permission check;
                    // otherwise the operator's rights are checked first.
                    if (DbDao.getSysParms("SALE_WAY_KEY").equalsIgnoreCase("B")) {
                        // 531: 显示议价后的价格
                        Message msg = mHandler.obtainMessage(531);
                        Bundle bd = new Bundle();
                        bd.putDouble("discountPrice", actualPrice);
                        bd.putDouble("discountRate", discountRate);
                        msg.setData(bd);
                        mHandler.sendMessage(msg);
                    } else {
                        operPosGrantCheck(actualPrice, discountRate);
                    }
                    return true;
                });
                mBaseFragmentListener.add(fragment);
                break;
			}
        }
		case R.id.btn_give: {
				String sell_way = goodItemInfo.sell_way;
                if(!TextUtils.isEmpty(sell_way)) {
                    // Turning the gift on resets sale_price to source_price and clears spec_flag,
                    // dropping any bargained price. Turning it off restores sell_way from the
                    // system setting but keeps the current price.
                    if( !sell_way.trim().equalsIgnoreCase("C") ) {
                        goodItemInfo.sell_way = "C";
                        goodItemInfo.sale_price = goodItemInfo.source_price;
                        goodItemInfo.spec_flag = "";
                        mBtnGive.setText("取消赠送");
                    }else {
                        goodItemInfo.sell_way = DbDao.getSysParms("SALE_WAY_KEY");
                        mBtnGive.setText("赠送");
                    }
                    // Saves, then reuses the back button's path to check the quantity and close.
                    // An empty sell_way does nothing.
                    saveData();
                    mIbBack.performClick();
                }
                break;
            }
        case R.id.ib_back:
        {
            // Unparsable text leaves qty at 0 and is handled like a zero entry.
            double qty = 0;
            try {
                qty = Double.parseDouble(mEtCount.getText().toString().trim());
            }catch(Exception e) {
                e.printStackTrace();
            }
            if(qty == 0) {
                // Restoring the hint fires the text watcher, which saves that quantity again if it
                // is positive. The fragment closes either way.
                mEtCount.setText(mEtCount.getHint().toString());
                Toast.makeText(getContext(), "无效的商品数量", Toast.LENGTH_SHORT).show();
            }
            mBaseFragmentListener.remove(this);
            break;
        }
        case R.id.tv_delete:
        {
            // A zero quantity makes saveData delete the row instead of updating it.
            goodItemInfo.sale_qnty = 0;
            saveData();
            mBaseFragmentListener.remove(this);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onNumChanged(double number)
    {
        // Gift lines may only shrink. An increase is refused and the stepper's text is put back to
        // the stored quantity.
        if(number > goodItemInfo.sale_qnty && goodItemInfo.sell_way.equalsIgnoreCase("C")) {
            SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
            alertDialog.setTitleText("已赠送商品不能增加数量").show();
            mCaasvSaleQty.editText.setText(ExtFunc.formatDoubleValue(goodItemInfo.sale_qnty));
        }else {
            Loger.d("onNumChanged", ExtFunc.formatDoubleValue(goodItemInfo.sale_qnty));
            // The log above shows the old quantity. The new one is rounded to two decimals,
            // stored, and mirrored into mEtCount, whose watcher saves it when positive.
            goodItemInfo.sale_qnty = ExtFunc.round(number, 2);
            mEtCount.setText(ExtFunc.formatDoubleValue(goodItemInfo.sale_qnty));
            mEtCount.selectAll();
        }
    }

    /**
     * Keeps typed text, stepper and item in step. Each edit is parsed and, when valid, saved at
     * once.
     */
    private TextWatcher watcherTextQty = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
			String strQty = s.toString();
			Loger.e("watcherTextQty", "onTextChanged  " + s.toString());
			if (!TextUtils.isEmpty(strQty)) {
				try {
					// Lets an entry in progress like "3." parse as 3.0 instead of failing.
					if (strQty.endsWith(".")) {
						strQty += "0";
					}
					double qty = Double.parseDouble(strQty);
					// 商品数量不允许超过999
					if(qty>999){
                        // Clearing the field gives empty text, which the watcher skips, so the
                        // last valid quantity stays stored.
                        mEtCount.setText("");
						   Toast.makeText(getActivity(), "数量不允许超过999，请重新输入！" , Toast.LENGTH_SHORT).show();
					}else if(qty>0){
						mCaasvSaleQty.setNum(qty);
	                    goodItemInfo.sale_qnty = qty;
	                    saveData();
					}
				} catch (Exception e) {
					// Unparsable input clears the field and keeps the previous stored quantity.
					mEtCount.setText("");
					Toast.makeText(getActivity(), "输入不合法，请重新输入！" , Toast.LENGTH_SHORT).show();
				}
			}
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    
    private void saveData()
    {
        // Example: price 3.5 and quantity 2 give sale_money 7.0, rounded to two decimals.
        // branch_no is refreshed from the system settings on each save.
        if(goodItemInfo.sale_qnty > 0)
        {
            goodItemInfo.sale_money = ExtFunc.round(goodItemInfo.sale_price * goodItemInfo.sale_qnty, 2);
            goodItemInfo.branch_no = DbDao.getSysParms("BranchNo");
            DbDao.updateSaleFlow(goodItemInfo, false);
        }
        else
            DbDao.deleteSaleFlow(goodItemInfo.item_no, goodItemInfo._id);
        // Runs after an update or a delete, so the listener also learns of removed lines, seen as
        // sale_qnty 0.
        onGoodsDetailListener.onUpdateItemInfo(goodItemInfo);
    }

    @Override
    public void onDestroy() {
    	// Logs the teardown.
    	Loger.e(this.getClass().getSimpleName(), "onDestroy");
    	super.onDestroy();
    }

    /**
     * 531 applies a bargained price. CHECK_GRANT asks another operator to grant it. Both
     * the network callback and the grant dialog post here instead of changing the item themselves.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what)
            {
                // 显示议价后的价格
                case 531:
                {
                    // A 531 that arrives with no item loaded is dropped.
                    if(goodItemInfo!=null)
                    {
                        Bundle data = msg.getData();
                        double discountPrice = data.getDouble("discountPrice");

                        // Shows the bargained price and stores it with spec_flag "pc", which the
                        // gift toggle later clears. saveData then recomputes sale_money from the
                        // new price.
                        mTvSalePrice.setText(ExtFunc.formatDoubleValueEx(discountPrice));
                        goodItemInfo.sale_price = discountPrice;
                        goodItemInfo.spec_flag = "pc";
                        saveData();
                    }
                    break;
                }
                // 需要他人授权
                case Constant.Action.CHECK_GRANT:
                {
                    Bundle data = msg.getData();
                    // The dialog is filled in with the requested rate and price. A grant is
                    // applied only through the 531 posted from its success callback, using the
                    // values the dialog passes back.
                    CheckGrantDialog checkGrantDialog = new CheckGrantDialog(getActivity());
                    // Uses the same grant code, PosOperGrantItemChgPrice, as the request sent in
                    // operPosGrantCheck.
                    checkGrantDialog.setGrant(Constant.OperGrant.PosOperGrantItemChgPrice, data.getDouble("discountRate"), data.getDouble("discountPrice"));
                    checkGrantDialog.setOnGrantCheckListener(new CheckGrantDialog.OnGrantCheckListener()
                    {
                        @Override
                        public void OnGrantCheckSuccess(OperPosGrantResponse response, double discountRate, double discountPrice)
                        {
                            Message msg = mHandler.obtainMessage(531);
                            Bundle data = new Bundle();
                            data.putDouble("discountPrice", discountPrice);
                            data.putDouble("discountRate", discountRate);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                    });
                    checkGrantDialog.show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Checks the logged-in operator's right to change an item price, sending the current OperId
     * and login password. The answer decides between applying the price, offering another
     * operator's grant, or showing an error.
     */
    private void operPosGrantCheck(double actualPrice, double discountRate) {
        String operId = DbDao.getSysParms("OperId");
        String password = ApplicationContext.getLoginPassword();

        OperPosGrantRequest operPosGrantRequest = new OperPosGrantRequest();
        operPosGrantRequest.OperId = operId;
        operPosGrantRequest.Password = password;
        operPosGrantRequest.Grant = String.valueOf(Constant.OperGrant.PosOperGrantItemChgPrice);
        // The progress dialog shown here is dismissed first thing in the callback, before any
        // result handling.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        GeneralQuery.operPosGrantCheck(getActivity(), mHandler, operPosGrantRequest,(boolean isSuccess,Object object) -> {
            try{
                ProgressFragmentUtils.dismiss();
                if(!isSuccess) {
                    // A failed request shows the returned object's text after the failure message.
                    AlertDialogUtils.show(getActivity(), "收银员权限验证失败\n"+ object.toString());
                } else {
                    // Any exception in handling the response, such as a failed cast, is caught
                    // below and shown as a dialog.
                    OperPosGrantResponse response = (OperPosGrantResponse)object;

                    if (response != null) {
                        if (response.isgrant.equalsIgnoreCase("1")) {
                            // A rate below the operator's limit is refused, and the user is
                            // offered another operator's grant (CHECK_GRANT). Otherwise the price
                            // is applied (531).
                            if (discountRate < response.limitdiscount) {
                                AlertDialogUtils.show(getActivity(), "", "您的折扣额度不足，请选择他人授权！", "确定", (dialog, which) -> {
                                    Loger.e("确定", "OK");
                                    Message msg = mHandler.obtainMessage(Constant.Action.CHECK_GRANT);
                                    Bundle data = new Bundle();
                                    data.putDouble("discountPrice", actualPrice);
                                    data.putDouble("discountRate", discountRate);
                                    msg.setData(data);
                                    mHandler.sendMessage(msg);
                                }, "取消", (dialog, which) -> {
                                    Loger.e("取消", "CANCEL");
                                });
                            }else{
                                Message msg = mHandler.obtainMessage(531);
                                Bundle data = new Bundle();
                                data.putDouble("discountPrice", actualPrice);
                                data.putDouble("discountRate", discountRate);
                                msg.setData(data);
                                mHandler.sendMessage(msg);
                            }
                        } else if (response.isgrant.equalsIgnoreCase("2")){
                            // "2" means the operator lacks the permission. Confirming takes the
                            // same CHECK_GRANT path as an insufficient limit, and cancelling only
                            // logs.
                            AlertDialogUtils.show(getActivity(), "", "您无此操作权限，请选择他人授权！", "确定", (dialog, which) -> {
                                    Loger.e("确定", "OK");
                                    Message msg = mHandler.obtainMessage(Constant.Action.CHECK_GRANT);
                                    Bundle data = new Bundle();
                                    data.putDouble("discountPrice", actualPrice);
                                    data.putDouble("discountRate", discountRate);
                                    msg.setData(data);
                                    mHandler.sendMessage(msg);
                            }, "取消", (dialog, which) -> {
                                Loger.e("取消", "CANCEL");
                            });
                        }  else if (response.isgrant.equalsIgnoreCase("3")) {
                            // "3" reports a wrong operator or password. Any other code is treated
                            // as an invalid answer.
                            AlertDialogUtils.show(getActivity(), "操作员或密码错误！");
                        } else{
                            AlertDialogUtils.show(getActivity(), "收银员权限验证失败: 错误的返回信息");
                        }
                    }else{
                        AlertDialogUtils.show(getActivity(), "收银员权限验证失败：返回null");
                    }
                }
            }
            catch(Exception e)
            {
                AlertDialogUtils.show(getActivity(), e.toString());
            }
        });
    }
    // endregion
}
