/*
 * Edits one purchase sheet line passed in the arguments, with price, box count, loose piece count
 * and, for sheet type 8, a manufacture date. On open, the hints show the current price and
 * real_qty split into whole boxes plus leftover pieces. On confirm, each input is parsed, and an
 * empty field falls back to its hint. real_qty, large_qty and sub_amt are then recomputed, the
 * line is written through DbDao, the listener is notified and the fragment closes. Delete removes
 * the line by item_no.
 */
package com.taltetro.sheet.PM;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetro.dao.DbDao;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.interfaces.OnSheetGoodsModifyListener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;

/**
 *采购入库和采购订单 商品录入
 */
public class PmSheetGoodsDetailFrag extends BaseFragment implements
		View.OnClickListener {
	private String TAG = "PmSheetGoodsDetailFrag";
	private ImageButton mIbBack;
	private EditText mEtSheetPrice;
	private EditText mEtBoxQty;
	private EditText mEtQty;
	private LinearLayout mLayoutManufactureDate;
	private TextView mTvManufactureDate;
	private TextView mTvPurchaseSpec;
	private Button mBtnConfirm;
	/**
	 * The line being edited, taken from INTENT_DATA_KEY in initData; confirm, delete and the date
	 * row all read it.
	 */
	private t_pm_sheet_detail info;
	private TextView mTvItemName;
	private TextView mTvItemNo;
	private TextView mTvUnit;
	private OnSheetGoodsModifyListener mOnSheetGoodsModifyListener;
	//时间选择对话框
	private DateTimePickerDlg mDateTimePickerDlg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sheet_goods_detail,
				container, false);
		initialize(view);
		// initData must run after initialize because it writes to the views found there.
		initData();
		return view;
	}

	private void initialize(View view) {
		mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
		TextView mtv_delete = (TextView) view.findViewById(R.id.tv_delete);
		mTvItemName = (TextView) view.findViewById(R.id.tv_item_name);
		mTvItemNo = (TextView) view.findViewById(R.id.tv_item_no);
		mTvUnit = (TextView) view.findViewById(R.id.tv_unit_no);
		mTvPurchaseSpec = (TextView) view.findViewById(R.id.tv_purchase_spec);
		mEtSheetPrice = (EditText) view.findViewById(R.id.et_sheet_price);
		mEtBoxQty = (EditText) view.findViewById(R.id.et_box_qty);
		mEtQty = (EditText) view.findViewById(R.id.et_qty);
		mLayoutManufactureDate = (LinearLayout) view
				.findViewById(R.id.ll_manufacture_date);
		mTvManufactureDate = (TextView) view.findViewById(R.id.tv_manufacture_date);
		mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);

		ll_stock= view.findViewById(R.id.ll_stock);
		et_stock = (EditText) view.findViewById(R.id.et_stock);


		mIbBack.setOnClickListener(this);
		mtv_delete.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		mTvManufactureDate.setOnClickListener(this);
		//初始化时间对话框
		mDateTimePickerDlg = new DateTimePickerDlg(getActivity(),DateTimePickerDlg.sdf2);

	}

	private EditText et_stock;
	private View ll_stock;
	private void initData() {
		Bundle bundle=getArguments()	;
		// Every field is blanked first, so with no arguments the form stays empty.
		mTvItemNo.setText("");
		mTvItemName.setText("");
		mTvUnit.setText("");
		mTvPurchaseSpec.setText("");
		mEtSheetPrice.setText("");
		mEtSheetPrice.setHint("");
		mEtBoxQty.setText("");
		mEtBoxQty.setHint("");
		mEtQty.setText("");
		mEtQty.setHint("");


		if(bundle!=null){
			if(bundle.containsKey("INTENT_DATA_KEY")){
				info = (t_pm_sheet_detail) bundle
						.getSerializable("INTENT_DATA_KEY");
				if(TextUtils.isEmpty(info.item_size)){
					mTvItemName.setText(info.item_name.trim());
				}else{
					mTvItemName.setText(info.item_name.trim()+"("+info.item_size.trim()+")");
				}
				mTvItemNo.setText(info.item_no.trim());
				mTvPurchaseSpec.setText(ExtFunc.formatDoubleValueEx(info.purchase_spec));
				mTvUnit.setText(info.unit_no);
				mEtSheetPrice.setHint(ExtFunc.formatDoubleValueEx(info.valid_price));
				// A purchase_spec of 1 makes boxes meaningless: the box field is disabled with
				// hint 0, and the whole quantity is hinted as pieces.
				if(info.purchase_spec==1){
					mEtBoxQty.setEnabled(false);
					mEtBoxQty.setHint("0");
					mEtQty.setHint(ExtFunc.formatDoubleValue(info.real_qty));
				}else{
					// The cast truncates, e.g. real_qty 26 with purchase_spec 12 gives 2 boxes and
					// a piece hint of 26 - 24 = 2.
					int box=((int)(info.real_qty/info.purchase_spec));
					mEtBoxQty.setHint(ExtFunc.formatDoubleValue((double) box));
					mEtQty.setHint(ExtFunc.formatDoubleValue(info.real_qty-info.purchase_spec*box));
				}
			}
			//采购入库单(8)显示生产日期
			if(bundle.containsKey("SHEET_TYPE_KEY")){
				int sheetType=bundle.getInt("SHEET_TYPE_KEY");
				// For type 8 the date row is shown and prefilled from info.valid_date; otherwise
				// it is hidden, and confirm then leaves valid_date untouched.
				if(sheetType==8){
					//生产日期显示
					mLayoutManufactureDate.setVisibility(View.VISIBLE);
					mTvManufactureDate.setText(info.valid_date);
				}else{
					mLayoutManufactureDate.setVisibility(View.GONE);
				}
			}else{
				mLayoutManufactureDate.setVisibility(View.GONE);
			}


		}
	}

	@Override
	public synchronized void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_back:
				mBaseFragmentListener.remove(this);
				break;
			case R.id.btn_confirm:
				//如果不为空，判断是否输入正确
				String priceStr= mEtSheetPrice.getText().toString();
				// An empty price field keeps the existing valid_price, which the hint displays.
				if(!TextUtils.isEmpty(priceStr)){
					try{
						double price=Double.parseDouble(priceStr);
						info.valid_price=price;
					}catch(NumberFormatException e){
						mEtSheetPrice.selectAll();
						mEtSheetPrice.requestFocus();
						Toast.makeText(getActivity(), "价格输入有误", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				//取整箱箱数
				String boxStr=mEtBoxQty.getText().toString();
				double big_qty=0;
				if(!TextUtils.isEmpty(boxStr)){
					try{
						big_qty=Double.parseDouble(boxStr);
						// Only the upper limit is checked for boxes; zero and negative box counts
						// pass here.
						if(big_qty>9999){
							Toast.makeText(getActivity(), "箱数不能大于9999", Toast.LENGTH_SHORT).show();
							return;
						}
					}catch(NumberFormatException e){
						mEtBoxQty.selectAll();
						mEtBoxQty.requestFocus();
						Toast.makeText(getActivity(), "箱数输入有误", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					// An empty box field uses its hint: 0 when boxes are disabled, otherwise the
					// whole-box count computed in initData.
					String hintStr = mEtBoxQty.getHint().toString();
					try {
						big_qty = Double.parseDouble(hintStr);
					} catch (NumberFormatException e) {
						Toast.makeText(getActivity(), "箱数输入有误", Toast.LENGTH_SHORT)
								.show();
					}
				}

				//件数
				double real_qty=0;
				String qtyStr=mEtQty.getText().toString();
				if(!TextUtils.isEmpty(qtyStr)){
					try{
						real_qty=Double.parseDouble(qtyStr);
						// Only a typed piece count is checked for being above 0 (0 is allowed when
						// boxes are given) and at most 9999.
						// A value taken from the hint skips these checks.
						if(real_qty<0||(real_qty==0&&big_qty<=0)){
							Toast.makeText(getActivity(), "件数不能小于或等于0", Toast.LENGTH_SHORT).show();
							return;
						}
						if(real_qty>9999){
							Toast.makeText(getActivity(), "件数不能大于9999", Toast.LENGTH_SHORT).show();
							return;
						}
					}catch(NumberFormatException e){
						mEtQty.selectAll();
						mEtQty.requestFocus();
						Toast.makeText(getActivity(), "件数输入有误", Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					// An empty piece field uses its hint, the leftover pieces computed in
					// initData.
					String hintStr = mEtQty.getHint().toString();
					try {
						real_qty = Double.parseDouble(hintStr);
					} catch (NumberFormatException e) {
						Toast.makeText(getActivity(), "件数输入有误", Toast.LENGTH_SHORT)
								.show();
					}
				}
				//箱数*规格+件数，四舍五入保留两位
				info.real_qty = ExtFunc.decimalRound(big_qty * info.purchase_spec
						+ real_qty, 2);
				// The total expressed in boxes, e.g. 27 / 12 = 2.25.
				info.large_qty=ExtFunc.decimalRound(info.real_qty/info.purchase_spec,2);
				//生产日期
				if(mLayoutManufactureDate.getVisibility()==View.VISIBLE){
					info.valid_date=mTvManufactureDate.getText().toString();
				}
				//小计金额
				info.sub_amt=ExtFunc.round(info.valid_price*info.real_qty,2);
				//数据库中更新
				DbDao.updatePmSheetDetail(info);
				if(mOnSheetGoodsModifyListener!=null){
					//通知列表刷新
					mOnSheetGoodsModifyListener.OnSheetGoodsModifed();
				}
				ExtFunc.hideKeyboard(mEtQty);
				mBaseFragmentListener.remove(this);
				break;
			case R.id.tv_delete:
				//参数传入item_no号码
				DbDao.deletePmSheetDetail(info.item_no);
				if(mOnSheetGoodsModifyListener!=null){
					mOnSheetGoodsModifyListener.OnSheetGoodsModifed();
				}
				// Reuses the back branch to remove this fragment.
				mIbBack.performClick();
				break;
			case R.id.tv_manufacture_date:
				setTime(mTvManufactureDate);
				break;
		}
	}

	/**
	 * Optional; when it is null, confirm and delete still save but no list refresh is triggered.
	 */
	public void setOnSheetGoodsModifyListener(
			OnSheetGoodsModifyListener onSheetGoodsModifyListener) {
		mOnSheetGoodsModifyListener = onSheetGoodsModifyListener;
	}
	//时间监听
	private void setTime(final TextView tv) {
		// 开启时间选择对话框
		mDateTimePickerDlg
				.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
					@Override
					public void onDateTimeChanged(String datetime) {
						if (tv != null)
							tv.setText(datetime);
					}

				});
		// The listener is replaced before each show, so the picked date goes to the TextView
		// passed in.
		mDateTimePickerDlg.show();
	}
}
