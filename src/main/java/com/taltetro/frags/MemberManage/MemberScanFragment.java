/*
 * Shows a camera barcode scanner for reading a member code and hands the result to a
 * CompleteBlock. The scanner view is created on the first resume; its camera is started on every
 * resume, its preview is stopped on pause and the camera is stopped on stop. With the general scan
 * type checked, the decoded text is returned as it is. Otherwise the text is sent to a remote
 * lookup that returns a card number, and a failed or invalid lookup shows an error and resumes
 * scanning. The fragment removes itself once a code has been delivered.
 */
package com.taltetro.frags.MemberManage;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.zxing.Result;
import com.taltetro.mobilepos.R;
import com.taltetro.scanner.ZXingScannerView;
import com.taltetro.util.SoundPoolPlayer;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;

import org.json.JSONException;

public class MemberScanFragment extends BaseFragment implements ZXingScannerView.ResultHandler {
    private RadioButton radioButtonScanTypeGen;
    private RadioButton radioButtonScanTypeWx;
    private FrameLayout theScannerViewLayout;
    private ZXingScannerView mScannerView;
    private SoundPoolPlayer mMusicPlayer;
    /**
     * Called without a null check once a code is read, so it must be set before scanning succeeds.
     */
    private CompleteBlock completeBlock;

    public void setCompleteBlock(CompleteBlock completeBlock) {
        this.completeBlock = completeBlock;
    }

    public interface CompleteBlock {
        public void didDecodeBarcode(String barcode);
    }

    public MemberScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_scan, container, false);
        theScannerViewLayout = (FrameLayout) rootView.findViewById(R.id.theScannerViewLayout);
        theScannerViewLayout.setKeepScreenOn(true);
        radioButtonScanTypeGen = (RadioButton) rootView.findViewById(R.id.radioButtonScanTypeGen);
        radioButtonScanTypeWx = (RadioButton) rootView.findViewById(R.id.radioButtonScanTypeWx);
        ImageButton theBackImageButton = (ImageButton) rootView.findViewById(R.id.theBackImageButton);
        theBackImageButton.setOnClickListener((view) -> {
            mBaseFragmentListener.remove(this);
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creating the view lazily means a later resume reuses the same scanner view and sound
        // player instead of adding a second view to the layout.
        if (mScannerView == null) {
            mScannerView = new ZXingScannerView(getActivity());
            theScannerViewLayout.addView(mScannerView);
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mMusicPlayer = new SoundPoolPlayer(getActivity());
        }
        // Started on every resume, paired with stopCamera in onStop.
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) {
            mScannerView.stopCameraPreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result result) {
        // The alert sound plays for every decode, before the scan type is checked.
        mMusicPlayer.playAlert();
        // With the general type checked, the decoded text itself is treated as the card number.
        if (radioButtonScanTypeGen.isChecked()) {
            completeBlock.didDecodeBarcode(result.getText());
            mBaseFragmentListener.remove(MemberScanFragment.this);
        } else {
            readWxMemberCode(result.getText());
        }
    }

    private void readWxMemberCode(String codeNo) {
        SweetProgressDialog dialog = new SweetProgressDialog();
        SweetAlertDialog sweetAlertDialog = dialog.show(getActivity(), "请稍候");
        // Uri.encode escapes the scanned text, so characters such as & or spaces cannot break the
        // query string.
        String url = "https://shop.example/OperAtion/C?operation=getpaycodeinfo&code=" + Uri.encode(codeNo);
        URLSession.shareInstance().startGetTask(url, new Handler(), (resultCode, extraDict, message) -> {
            sweetAlertDialog.dismiss();
            // Confirming the error dialog resumes the preview with this handler registered, so
            // another code can be scanned.
            if (resultCode != URLSessionResultCode.SUCCESS) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("获取会员卡号失败")
                        .setContentText(message)
                        .setConfirmText("确定")
                        .setConfirmClickListener(sweetAlertDialog1 -> {
                            sweetAlertDialog1.dismiss();
                            mScannerView.resumeCameraPreview(this);
                        }).show();
            } else {
                String content = "";
                try {
                    // If "content" is missing, the JSONException leaves content empty, which then
                    // falls into the invalid-code dialog below.
                    content = extraDict.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Quotes are stripped, so a content of "\"123\"" becomes 123. An empty result or
                // "error" in any letter case counts as an invalid code.
                content = content.replace("\"", "");
                if (TextUtils.isEmpty(content) || content.equalsIgnoreCase("error")) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("获取会员卡号失败")
                            .setContentText("付款码无效或过期")
                            .setConfirmText("确定")
                            .setConfirmClickListener(sweetAlertDialog1 -> {
                                sweetAlertDialog1.dismiss();
                                mScannerView.resumeCameraPreview(this);
                            }).show();
                } else {
                    // The cleaned card number is delivered and the scanner screen is closed.
                    completeBlock.didDecodeBarcode(content);
                    mBaseFragmentListener.remove(MemberScanFragment.this);
                }
            }

        });
    }
}
