/*
 * Looks up presell orders by the number the user types or scans and lists the results. A search
 * action, the query button or a finished scan all lead to query, which shows a progress dialog and
 * calls GeneralQuery.presellQuery. The callback either shows a shortened error message or replaces
 * models in place, refreshes the list and warns when nothing was found. The back button hands
 * control to MainPageActivity.
 */
package com.taltetro.frags;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.adapter.PresellQueryListViewAdapter;
import com.taltetro.data.PresellQueryModel;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

public class PresellQueryFragment extends BaseFragment {

    /**
     * The activity is captured when the view is created and used later for the dialogs and the
     * adapter.
     */
    private Activity mActivity;
    private ImageButton theBackImageButton;
    private ListView theDetailListView;
    private EditText theInputEditText;
    private ImageButton theScanButton;
    private ImageButton theQueryButton;
    private PresellQueryListViewAdapter mPresellQueryListViewAdapter;

    /**
     * The adapter is given this list. query clears and refills it rather than assigning a new one.
     */
    private ArrayList<PresellQueryModel> models = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_presell_query, container, false);
        mActivity = getActivity();
        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        theDetailListView = (ListView) view.findViewById(R.id.theDetailListView);
        theInputEditText = (EditText) view.findViewById(R.id.theInputEditText);
        theScanButton = (ImageButton) view.findViewById(R.id.theScanButton);
        theQueryButton = (ImageButton) view.findViewById(R.id.theQueryButton);
        setupControl();
        return view;
    }

    private void setupControl() {
        theBackImageButton.setOnClickListener(v -> {
            // The keyboard is hidden before switching screens. The cast requires the host activity
            // to be MainPageActivity.
            ExtFunc.hideKeyboard(getView());
            ((MainPageActivity) getActivity()).attachMainPageFragment();
        });
        theScanButton.setOnClickListener(v -> {
            ExtFunc.hideKeyboard(getView());
            showScanFragment();
        });
        // Only the search action starts a query. Returning false leaves the default editor
        // handling in place.
        theInputEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                query();
            }
            return false;
        });
        theQueryButton.setOnClickListener(v -> {
            // This empty check matches the one inside query, so both paths show the same prompt.
            if (TextUtils.isEmpty(theInputEditText.getText().toString())) {
                new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("请输入查询内容")
                        .setConfirmText("确定").show();
            } else {
                query();
            }
        });
        // The adapter is created only when the layout contains the list view.
        if (theDetailListView != null) {
            mPresellQueryListViewAdapter = new PresellQueryListViewAdapter(mActivity, models);
            theDetailListView.setAdapter(mPresellQueryListViewAdapter);
        }
    }

    private void showScanFragment() {
        ScanCodeFragment mScanCodeFragment = new ScanCodeFragment();
        // The scanned text is written into the input field and a query starts at once, with no
        // button press.
        mScanCodeFragment.setCompleteBlock(text -> {

            theInputEditText.setText(text);
            // The cursor goes to the end of the text but no further than position 18. A
            // 12-character code puts it at 12, and a 25-character code puts it at 18.
            theInputEditText.setSelection(text.length() <= 18 ? text.length() : 18);

            query();//扫描完即开始查询
        });
        // The scan fragment gets the base activity as its listener and is then pushed on top
        // through add.
        mScanCodeFragment.setBaseFragmentListener(this.mBaseFragmentListener.getBaseActivity());
        this.mBaseFragmentListener.add(mScanCodeFragment);
    }

    private void query(){
        String inputText = theInputEditText.getText().toString();
        if (TextUtils.isEmpty(inputText)) {
            new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("请输入查询内容")
                    .setConfirmText("确定").show();
            return;
        }
        SweetAlertDialog dialog = new SweetAlertDialog(mActivity, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText("请稍候");
        dialog.setCancelable(false);
        dialog.show();
        // The type of result depends on success: a String message on failure and an ArrayList of
        // PresellQueryModel on success.
        GeneralQuery.presellQuery(mActivity, new Handler(), inputText,(success, result) -> {
            dialog.dismiss();
            if (!success) {
                String msgText = (String) result;
                // A 500-character message is cut to its first 384 characters before it is shown.
                if (msgText.length() > 384) {//若消息过长，截取前384个字符
                    msgText = msgText.substring(0, 384);
                }
                new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("查询失败")
                        .setContentText(msgText)
                        .setConfirmText("确定").show();
            } else {
                // The list is refreshed even when the reply is empty, so earlier results are
                // cleared before the no-data prompt appears.
                models.clear();
                models.addAll((ArrayList<PresellQueryModel>) result);
                mPresellQueryListViewAdapter.notifyDataSetChanged();
                if(models.size() == 0){
                    new SweetAlertDialog(mActivity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("查询无数据")
                            .setContentText("请确认单号输入是否正确")
                            .setConfirmText("确定").show();
                }
            }
        });
    }
}
