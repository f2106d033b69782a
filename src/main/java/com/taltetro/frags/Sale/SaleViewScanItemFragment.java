/*
 * Camera scanning screen for the sale bill. The ZXing view hands each decoded code to
 * handleResult, which beeps and calls query. query posts a general item query to the server (a
 * fresh-item query with member card for 13-digit amount codes), lists the matches, and adds the
 * goods straight to the bill when exactly one comes back. Camera preview is resumed after each
 * reply or dialog so scanning can continue. load and unload create and tear down the scanner view
 * under the fragment's lock.
 */
package com.taltetro.frags.Sale;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.taltetro.commom.ProductFunction;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DbDao;
import com.taltetro.data.FreshCodeData;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.GoodItemInfo;
import com.taltetro.data.MemberInfo;
import com.taltetro.data.SaleFlow;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.scanner.ZXingScannerView;
import com.taltetro.util.FreshCodeUtil;
import com.taltetro.util.SoundPoolPlayer;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
  Description: 扫描录入商品
 */

public class SaleViewScanItemFragment extends SaleViewFragment
                                      implements ZXingScannerView.ResultHandler,AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView; load returns early until it and the bound layout exist.
     */
    private Activity mActivity;
    private ZXingScannerView mScannerView;
    private SoundPoolPlayer mMusicPlayer;

    /**
     * Results of the last successful query. The adapter shows this same list, and each successful
     * reply clears and refills it.
     */
    private ArrayList<GoodItemInfo> mGoodItems = new ArrayList<>();

    @BindView(R.id.theScannerViewLayout)
    FrameLayout theScannerViewLayout;
    @BindView(R.id.theGoodItemListView)
    ListView theGoodItemListView;

    Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scan_item, container, false);
        unbinder = ButterKnife.bind(this, v);

        // 键盘弹出时不调整布局
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        mActivity = getActivity();

        mItemAdapter = new SaleItemAdapter(mActivity,mGoodItems);
        mItemAdapter.setOrderListener(this);
        theGoodItemListView.setAdapter(mItemAdapter);
        theGoodItemListView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the camera only when the fragment is visible, so hidden pages do not hold the
        // camera.
        if (this.getUserVisibleHint()) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        // unload runs before unbind because it removes the scanner view from theScannerViewLayout,
        // a bound view.
        unload();

        unbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void load() {
        // The lock keeps load and unload from interleaving. Because unload nulls mScannerView, the
        // next load builds a new scanner view and sound player.
        synchronized(this) {
            Log.e("system",this.getClass().getSimpleName() + " load");

            if(this.mActivity == null || theScannerViewLayout == null)
                return;

            if(mScannerView == null) {
                mScannerView = new ZXingScannerView(mActivity);
                theScannerViewLayout.addView(mScannerView);
                mScannerView.setResultHandler(this);


                mMusicPlayer = new SoundPoolPlayer(mActivity);
            }

            mScannerView.startCamera();
        }
    }

    @Override
    public void unload() {
        synchronized (this) {
            Log.e("system",this.getClass().getSimpleName() + " unload");
            if(mScannerView != null) {
                mScannerView.stopCamera();
                theScannerViewLayout.removeView(mScannerView);
                mScannerView = null;
            }
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // mMusicPlayer exists whenever this is called, because load creates it together with the
        // view that calls back here. Preview stays paused until one of the resumeCameraPreview
        // calls in query's callbacks.
        mMusicPlayer.playAlert();

        // 查询
        query(rawResult.getText());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GoodItemInfo good = mGoodItems.get(position);

        // 已加过的商品
        SaleFlow theSaleFlow = SaleViewModel.shareInstance().findSaleFlowWithItemNo(good.item_no);
        // Goods not yet on the bill go through the add check. Goods already there open
        // GoodDetailFragment for that row's flow_id.
        if(theSaleFlow == null) {
           checkGoodItemToAdd(good);
        } else {
            GoodDetailFragment frag = GoodDetailFragment.newInstance(theSaleFlow.flow_id);
            frag.setBaseFragmentListener(mBaseFragmentListener);
            mBaseFragmentListener.add(frag);
        }
    }

    /**
     * Description: 获取购物条目
     */
    private void query(final String _code) {
        // freshCode is null when fresh codes are disabled or the parser returns null. The item
        // number then falls back to the raw scanned text.
        final FreshCodeData freshCode = ProductFunction.isFreshCodeEnable() ?
                                        FreshCodeUtil.getInstance(mActivity).parseFreshCode(_code) : null;

        final String itemNo = freshCode != null ? freshCode.itemNo : _code;

        final String reqUrl = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        final GeneralQueryRequest queryRequest;

        // Only 13-digit amount codes use GoodFreshItemQuery with the member's card number, or ""
        // when there is no member. Weighed and plain codes use GoodItemQuery.
        if (freshCode != null && freshCode.is13FreshCode && !freshCode.isWgtMode) {
            MemberInfo memberInfo = DbDao.getCurrentUseMember(mActivity);

            queryRequest = new GeneralQueryRequest("GoodFreshItemQuery",
                    new GeneralQueryParam("searchText", itemNo));

            queryRequest.addParam(new GeneralQueryParam("cardNo", memberInfo == null ? "" : memberInfo.card_id));
        } else {
            queryRequest = new GeneralQueryRequest("GoodItemQuery",
                    new GeneralQueryParam("searchText", itemNo));
        }

        SweetAlertDialog sweetAlertDialog = new SweetProgressDialog().show(mActivity, "请稍后..");
        URLSession.shareInstance().startPostTaskWithEncrypt(reqUrl,
                queryRequest.toJson(), getActivity(), new Handler(), false, (result, object, error) -> {

            // The progress dialog is closed first, in every outcome.
            sweetAlertDialog.dismiss();

            if (result != URLSessionResultCode.SUCCESS) {
                Utils.showErrorDialogWithCallback(mActivity, "获取商品信息失败", error, sweetAlertViewController -> {
                    sweetAlertViewController.dismiss();

                    if (mScannerView != null)
                        mScannerView.resumeCameraPreview(SaleViewScanItemFragment.this);
                });
            } else {
                try {
                    // Cleared only on success; a failed request keeps the previous results listed.
                    mGoodItems.clear();
                    JSONArray jsonArrayInfo = object.getJSONArray("Data");

                    for (int i = 0; i < jsonArrayInfo.length(); i++) {
                        JSONObject jsonObjectInfo = jsonArrayInfo.getJSONObject(i);
                        GoodItemInfo goodItemInfo = new Gson().fromJson(jsonObjectInfo.toString(), GoodItemInfo.class);
                        mGoodItems.add(goodItemInfo);
                    }

                    mItemAdapter.notifyDataSetChanged();

                    if (mGoodItems.size() > 0) {
                        if (theGoodItemListView != null)
                            theGoodItemListView.setSelection(0);

                        //  直接添加
                        if (mGoodItems.size() == 1) {
                            if (freshCode == null)
                                checkGoodItemToAdd(mGoodItems.get(0));
                            else
                                addSaleFlow(mGoodItems.get(0), freshCode);
                        }

                        // With matches, scanning resumes at once. For no match or errors, it
                        // resumes only after the dialog is dismissed.
                        if (mScannerView != null)
                            mScannerView.resumeCameraPreview(this);

                    } else {
                        Utils.showMessageDialogWithCallback(mActivity, "温馨提示", "找不到编号为[" + itemNo + "]的商品", sweetAlertDialog1 -> {
                            sweetAlertDialog1.dismiss();

                            if (mScannerView != null) {
                                mScannerView.resumeCameraPreview(this);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON shows the same failure dialog with the parser's message.
                    e.printStackTrace();
                    Utils.showErrorDialogWithCallback(mActivity, "获取商品信息失败",
                            e.getLocalizedMessage(), sweetAlertDialog1 -> {
                                sweetAlertDialog1.dismiss();
                                if (mScannerView != null) {
                                    mScannerView.resumeCameraPreview(SaleViewScanItemFragment.this);
                                }
                            });
                }
            }
        });
    }

}
