/*
 * Fetches notification messages from the server each time the screen resumes and lists them in a
 * RecyclerView. queryNotifier posts a "SysMailMsgQuery" general query and maps each element of the
 * reply's "Data" array onto a Notifier. The adapter reports a tap through onReadNotifier. After
 * the user confirms, onReadNotifier posts "SysMailMsgUpdate" for that message's subject and, on
 * success, marks the local item as read.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.taltetro.adapter.NotifierListViewAdapter;
import com.taltetro.commom.Utils;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.data.Notifier;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.util.SweetProgressDialog;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifierFragment extends BaseFragment implements NotifierListViewAdapter.ReadBock{

    @BindView(R.id.theListView)
    RecyclerView theRecyclerView;
    Unbinder unbinder;
    @BindView(R.id.theBackImageButton)
    ImageButton theBackImageButton;

    private ArrayList<Notifier> mNotifiers;

    private NotifierListViewAdapter mNotifierListViewAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifier, container,false);
        // ButterKnife fills the @BindView fields from this view. The returned Unbinder is released
        // in onDestroyView, so the fields stop pointing at a destroyed view.
        unbinder = ButterKnife.bind(this, view);

        theRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        theRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        theRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The list starts empty and is handed to the adapter. queryNotifier clears and refills
        // this same reference instead of assigning a new list, then notifies the adapter.
        mNotifiers = new ArrayList<>();
        mNotifierListViewAdapter = new NotifierListViewAdapter(getActivity(),mNotifiers);
        // Registers this fragment as the adapter's ReadBock, which routes read requests to
        // onReadNotifier.
        mNotifierListViewAdapter.setReadBlock(this);
        theRecyclerView.setAdapter(mNotifierListViewAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back to this screen re-fetches the
        // list from the server.
        queryNotifier();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.theBackImageButton)
    public void onViewClicked() {
        mBaseFragmentListener.remove(this);
    }

    private void queryNotifier(){
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest request = new GeneralQueryRequest("SysMailMsgQuery");

        // The progress dialog stays up until the first step of the callback dismisses it, whatever
        // the result.
        SweetAlertDialog dialog = new SweetProgressDialog().show(getActivity(),"请稍后..");
        URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), getActivity(), new Handler(), false, (resultCode, result, msg) -> {

            dialog.dismiss();
            if(resultCode != URLSessionResultCode.SUCCESS){
                // On failure the server or session message is shown and the current list is left
                // as it is.
                Utils.showErrorDialog(getActivity(),"获取通知失败",msg);
            }else {
                try {
                    // Clearing happens only on success, so a failed request leaves the previous
                    // list on screen. If parsing throws partway, the items already added stay in
                    // the list and the adapter is still notified.
                    mNotifiers.clear();
                    // The reply must hold a JSON array under "Data". If it is missing or not an
                    // array, a JSONException is thrown and handled by the catch below.
                    JSONArray dataArray = result.getJSONArray("Data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        // Each element is turned back into JSON text and mapped by Gson onto
                        // Notifier fields, with a new Gson instance for every item.
                        Notifier notifier = new Gson().fromJson(item.toString(),Notifier.class);
                        mNotifiers.add(notifier);
                    }
                    mNotifierListViewAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mNotifierListViewAdapter.notifyDataSetChanged();
                    Utils.showErrorDialog(getActivity(),"获取通知失败",e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void onReadNotifier(Notifier notifier) {
        // Nothing is sent until the user confirms. The prompt warns that marking the notice as
        // read stops it from reaching other POS devices of the same store.
        Utils.showOptionalDialog(getActivity(), "温馨提示", "标识通知为已阅读后其它相同门店的POS机将不会收到本通知，请确认是否继续", sweetAlertDialog -> {
            sweetAlertDialog.dismiss();
            SweetAlertDialog dialog = new SweetProgressDialog().show(getActivity(),"请稍后..");
            String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
            GeneralQueryRequest request = new GeneralQueryRequest("SysMailMsgUpdate");
            // The server is told which message to update only by its msg_subject.
            request.addParam(new GeneralQueryParam("msg_subject",notifier.msg_subject));

            URLSession.shareInstance().startPostTaskWithEncrypt(url, request.toJson(), getActivity(), new Handler(), false, (resultCode, result, msg) -> {
                dialog.dismiss();
                if(resultCode == URLSessionResultCode.SUCCESS){
                    // If the fragment is no longer visible when the reply arrives, no message is
                    // shown and the local item stays unchanged, even though the server accepted
                    // the update.
                    if(isVisible()){
                        Utils.showMessageDialog(getActivity(),"温馨提示","通知已标识为已阅读");
                        // Sets readflag_branch on the local object to the PrintBranchNo system
                        // parameter, so the redraw shows it as read without querying again.
                        notifier.readflag_branch = DbDao.getSysParms("PrintBranchNo");
                        mNotifierListViewAdapter.notifyDataSetChanged();
                    }
                }else {
                    Utils.showErrorDialog(getActivity(),"操作失败",msg);
                }
            });
        });
    }
}
