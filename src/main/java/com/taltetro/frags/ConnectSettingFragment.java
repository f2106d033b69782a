/*
 * Edits the server host and port, kept as system parameters through DbDao, and reports completion
 * to whoever set the CompleteBlock. onCreateView finds the views, and setupControl fills them from
 * the stored values or built-in defaults and then wires the handlers. Back and confirm both hide
 * the keyboard and call didComplete; confirm first saves both fields, and only when neither is
 * empty. Tapping the version label shows device info only when the IsDeviceAbnormal parameter is
 * "1".
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.R;
import com.taltetro.util.AppUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.LibUtil;
import com.taltetro.util.widget.AlertDialogUtils;

public class ConnectSettingFragment extends Fragment {
    private TextView mTvVersion;
    private ImageButton theBackImageButton;
    private Button theConfirmButton;
    private EditText theIPEditText;
    private EditText thePortEditText;
    /**
     * Must be set through setCompleteBlock before back or confirm is tapped, because both handlers
     * call it without a check.
     */
    private CompleteBlock mCompleteBlock;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_setting, container, false);

        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        theConfirmButton = (Button) view.findViewById(R.id.theConfirmButton);
        theIPEditText = (EditText) view.findViewById(R.id.theIPEditText);
        thePortEditText = (EditText) view.findViewById(R.id.thePortEditText);
        mTvVersion = (TextView) view.findViewById(R.id.tv_version);
        setupControl(view);

        return view;
    }

    private void setupControl(View view) {
        mTvVersion.setText("当前版本："+ AppUtil.getAppVersionName(getActivity()));
        theIPEditText.setText(DbDao.getSysParms("ip", "server.example"));
        thePortEditText.setText(DbDao.getSysParms("port", "16965"));
        // Moves the cursor to the end of the host text, so typing adds to the stored value.
        theIPEditText.setSelection(theIPEditText.getText().length());

        theBackImageButton.setOnClickListener(view1 -> {
            ExtFunc.hideKeyboard(getView());
            mCompleteBlock.didComplete();
        });


        theConfirmButton.setOnClickListener(view1 -> {
            ExtFunc.hideKeyboard(getView());

            String ip = theIPEditText.getText().toString();
            String port = thePortEditText.getText().toString();

            // An empty field keeps the screen open and takes focus; nothing is saved unless both
            // values are present, and the values are not checked beyond being empty.
            if(TextUtils.isEmpty(ip)) {
                theIPEditText.requestFocus();
                return;
            }

            if(TextUtils.isEmpty(port)) {
                thePortEditText.requestFocus();
                return;
            }

            DbDao.setSysParms("ip", ip);
            DbDao.setSysParms("port", port);

            mCompleteBlock.didComplete();
        });

        mTvVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String isDeviceAbnormal=DbDao.getSysParms("IsDeviceAbnormal");
                // TextUtils.isEmpty treats null as empty, so equals is never called on a null
                // value.
                if (!TextUtils.isEmpty(isDeviceAbnormal)&&isDeviceAbnormal.equals("1")) {

                    LibUtil libUtil=new LibUtil(getActivity());
                    String inventoryObj= libUtil.GetDeviceInfo();
                    AlertDialogUtils.show(getActivity(),inventoryObj);
                }
            }
        });

    }

    public interface CompleteBlock {
        void didComplete();
    }

    public void setCompleteBlock(CompleteBlock block) {
        mCompleteBlock = block;
    }
}
