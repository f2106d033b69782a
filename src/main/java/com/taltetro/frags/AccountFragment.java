/*
 * Read-only account page. It fills its fields from stored system parameters, the app id and the
 * app version, and closes itself when the back button is tapped. Views are bound when the layout
 * is inflated and unbound when the view is destroyed.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.R;
import com.taltetro.util.AppUtil;
import com.taltetro.util.LibUtil;
import com.taltetro.view.BaseFragment;

public class AccountFragment extends BaseFragment {

    Unbinder unbinder;
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;
    @BindView(R.id.theAccountEditText)
    EditText theAccountEditText;//用户名
    @BindView(R.id.theBranchEditText)
    EditText theBranchEditText;//门店代码
    @BindView(R.id.thePosIdEditText)
    EditText thePosIdEditText;//机号
    @BindView(R.id.theDeviceIdEditText)
    EditText theDeviceIdEditText;//设备串号
    @BindView(R.id.theVersionTextView)
    TextView theVersionTextView;//版本

    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_account, container, false);
        // Binding must come before the setText calls below, because the annotated fields stay null
        // until then.
        unbinder = ButterKnife.bind(this, root);

        // Each value is looked up by key among the stored system parameters: operator id, branch
        // number and POS id.
        theAccountEditText.setText(DbDao.getSysParms("loginOperId"));
        theBranchEditText.setText(DbDao.getSysParms("BranchNo"));
        thePosIdEditText.setText(DbDao.getSysParms("PosId"));
        theDeviceIdEditText.setText(new LibUtil(getActivity()).GetAppId());
        //版本
        theVersionTextView.setText(String.format("版本 %s", AppUtil.getAppVersionName(getActivity())));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so this fragment no longer holds the destroyed view.
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onViewClicked() {
        // Asks the hosting listener to remove this page.
        mBaseFragmentListener.remove(AccountFragment.this);
    }

}
