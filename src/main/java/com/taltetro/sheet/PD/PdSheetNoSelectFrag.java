/*
 * Collects the inputs for creating an inventory-count sheet. Tapping the sheet number opens
 * PdSheetNoListFrag with this fragment as its select listener, and OnPdSheetNoSelect then stores
 * the chosen master and fills the labels. Next requires a chosen sheet and a memo within the
 * length limit, writes the memo onto that same object and passes it to PdSheetCreateFrag. Back
 * notifies the OnPdSheetNoSelectListener set by the caller, which must be set before back is
 * tapped.
 */
package com.taltetro.sheet.PD;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taltetro.commom.Utils;
import com.taltetro.data.t_im_check_master;
import com.taltetro.interfaces.OnPdSheetNoSelectlistener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.view.BaseFragment;

public class PdSheetNoSelectFrag extends BaseFragment implements View.OnClickListener, OnPdSheetNoSelectlistener{
	
	private String TAG = "PdSheetNoSelectFrag";

	private ImageButton mIbBack;
	private TextView mTvSheetNo,mTvRange, mTvBranch, mTvBrand;
	private EditText mEtMemo;
	private Button mBtnNext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sheet_no_select, container, false);
		initialize(view);
		initData();
		return view;
	}
	
	private void initialize(View view){
		mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
		mTvSheetNo = (TextView) view.findViewById(R.id.tv_sheet_no);
		mTvRange = (TextView) view.findViewById(R.id.tv_range);
		mTvBranch = (TextView) view.findViewById(R.id.tv_branch);
		mTvBrand = (TextView) view.findViewById(R.id.tv_brand);
		mEtMemo = (EditText) view.findViewById(R.id.et_memo);
		mBtnNext = (Button) view.findViewById(R.id.btn_next);
		
		mIbBack.setOnClickListener(this);
		mTvSheetNo.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			onPdSheetNoSelectListener.didFinish();
			mBaseFragmentListener.remove(this);
			break;
		case R.id.tv_sheet_no:
			PdSheetNoListFrag pdSheetNoListFrag = new PdSheetNoListFrag();
			pdSheetNoListFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
			pdSheetNoListFrag.setOnPdSheetNoSelectlistener(this);
			mBaseFragmentListener.add(pdSheetNoListFrag);
			break;
		case R.id.btn_next:
			
			// data stays null until a sheet is picked from the list.
			if(data == null){
				AlertDialogUtils.show(getActivity(), "请选择盘点批号！");
				return;
			}
			
			String memo = mEtMemo.getText().toString();
			// An empty memo leaves data.memo as it was, so a memo set on an earlier tap of next
			// remains on the object.
			if(!TextUtils.isEmpty(memo)){
				if(ExtFunc.getStrLength(memo)>20){
					Utils.showMessageDialog(getActivity(), "温馨提示", "备注输入过长，不能超过20个汉字");
					return;
				}
				
				data.memo = memo;
			}
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("INTENT_DATA_KEY", data);
			PdSheetCreateFrag sheetCreateFrag = new PdSheetCreateFrag();
			sheetCreateFrag.setArguments(bundle);
			sheetCreateFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
			mBaseFragmentListener.add(sheetCreateFrag);
			break;
		}
	}

	private void initData(){

	}
	
	private OnPdSheetNoSelectListener onPdSheetNoSelectListener;

	public void setOnPdSheetNoSelectListener(OnPdSheetNoSelectListener listener) {
		this.onPdSheetNoSelectListener = listener;
	}

	public interface OnPdSheetNoSelectListener {
		public void didFinish();
	}
	
	/**
	 * The master chosen in the list screen; the memo is written onto it and it is handed on as
	 * INTENT_DATA_KEY.
	 */
	private t_im_check_master data;
	
	@Override
	public void OnPdSheetNoSelect(t_im_check_master temp) {
		// A null pick is ignored, which keeps any earlier selection and its labels.
		if(temp != null){
			data = temp;
			mTvSheetNo.setText(data.sheet_no);
			mTvRange.setText(data.oper_range_name);
			mTvBranch.setText(data.branch_name);
			// The label shows the class code alone when there is no name; otherwise code "01" with
			// name "Fruit" reads "[01]Fruit".
			if(TextUtils.isEmpty(data.check_cls_name)){
				mTvBrand.setText(data.check_cls);
			}else{
				mTvBrand.setText("["+data.check_cls+"]"+data.check_cls_name);
			}
		}
	}
}
