/*
 * Lets the user pick a branch from a list loaded for a transaction number and branch type given in
 * the arguments. On creation it reads those arguments and starts the load, showing a progress
 * dialog until SheetActions calls back with the list or an error. The loaded list stays in
 * branchInfos as the full list; typing text and tapping query shows only matching entries, and
 * empty text shows everything again. Tapping an entry passes it to the registered
 * OnBranchSelectLitener and then closes this fragment through the back button.
 */
package com.taltetro.frags;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.taltetro.adapter.BranchInfoAdapter;
import com.taltetro.data.BranchInfo;
import com.taltetro.interfaces.OnBranchSelectLitener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.SheetActions;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//门店选择
public class BranchSelectFrag extends BaseFragment implements View.OnClickListener ,AdapterView.OnItemClickListener{

    private String TAG="BranchSelectFrag";

    private ImageButton mIbBack;

    private TextView mTvQuery;

    private EditText mEtQuery;

    private ListView mLvBranch;

    private String tranNo;

    private String branchType;

    private BranchInfoAdapter mBranchInfoAdapter;

    /**
     * Holds every branch loaded, even while the adapter shows a filtered subset; searches always
     * filter this full list.
     */
    private List<BranchInfo> branchInfos = new ArrayList<BranchInfo>();

    private OnBranchSelectLitener mOnBranchSelectLitener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_branch_select, container, false);
        initialize(view);
        initData();
        return view ;
    }

    private void initialize(View view){
        mIbBack = (ImageButton)view.findViewById(R.id.ib_back);
        mTvQuery = (TextView) view.findViewById(R.id.tv_query);
        mEtQuery = (EditText) view.findViewById(R.id.et_query);
        mLvBranch = (ListView) view.findViewById(R.id.lv_branch);

        mIbBack.setOnClickListener(this);
        mTvQuery.setOnClickListener(this);
        mLvBranch.setOnItemClickListener(this);

        mBranchInfoAdapter = new BranchInfoAdapter(getContext());
        mBranchInfoAdapter.setDatas(branchInfos);
        mLvBranch.setAdapter(mBranchInfoAdapter);

    }

    private void initData(){
        Bundle bundle = this.getArguments();
        // The load starts only when arguments exist. A missing key leaves that value null, and
        // null is then passed on to the query.
        if (bundle != null){
            if(bundle.containsKey("TRAN_NO_KEY"))
                tranNo = bundle.getString("TRAN_NO_KEY");
            if(bundle.containsKey("BRANCH_TYPE_KEY"))
                branchType = bundle.getString("BRANCH_TYPE_KEY");

            queryBranchInfo(tranNo,branchType);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_back:
                mBaseFragmentListener.remove(BranchSelectFrag.this);
                break;
            case R.id.tv_query:
                String cond= mEtQuery.getText().toString();
                // Empty text puts the full list back into the adapter, which undoes any earlier
                // filter.
                if(TextUtils.isEmpty(cond)){
                    if(null!=branchInfos && branchInfos.size()>0){
                        mBranchInfoAdapter.setDatas(branchInfos);
                        mBranchInfoAdapter.notifyDataSetChanged();
                    }
                }else{
                    List<BranchInfo> selectBranchInfos = new  ArrayList<BranchInfo>();
                    if(null!=branchInfos && branchInfos.size()>0){
                        Iterator<BranchInfo> iterator = branchInfos.iterator();
                        while (iterator.hasNext()){
                            BranchInfo  next =  iterator.next();
                            // Case-sensitive substring match on number or name. For example, "01"
                            // matches branch number "A010" as well as any name containing "01".
                            if(next.branch_no.contains(cond)|| next.branch_name.contains(cond)){
                                selectBranchInfos.add(next);
                            }
                        }
                        mBranchInfoAdapter.setDatas(selectBranchInfos);
                        mBranchInfoAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(null!=branchInfos && branchInfos.size()>0 && i<branchInfos.size()){
            if(null!=mOnBranchSelectLitener){
                // The item comes from the adapter's current data, so after a filter the position
                // refers to the filtered list.
                mOnBranchSelectLitener.onBranchSelect((BranchInfo) mBranchInfoAdapter.getDatas().get(i));
            }
        }
        // Clicking the back button closes the screen after a selection; it also closes it when
        // nothing is selected or no listener is set.
        mIbBack.performClick();
    }



    /**
     * 加载所有的门店信息
     */
    private void queryBranchInfo(final String tranNo, final String branchType) {


        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        SheetActions.shareInstance(getActivity(), mHandler).queryBranchInfo(tranNo,branchType,new SheetActions.GeneralQueryListener() {
            @Override
            public void onComplete(boolean isSuccess, Object result) {
                ProgressFragmentUtils.dismiss();
                if (!isSuccess) {
                    AlertDialogUtils.show(getActivity(), result.toString());
                } else {
                    // The result replaces the full list, so filters typed later search the new
                    // data.
                    branchInfos = (List<BranchInfo>) result;
                    mBranchInfoAdapter.setDatas(branchInfos);
                    mBranchInfoAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Given to SheetActions with the query; it acts on no message codes.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    /**
     * The listener must be set before the user taps an entry; if it is null, a tap only closes the
     * fragment.
     */
    public void setOnBranchSelectLitener(OnBranchSelectLitener onBranchSelectLitener) {
        this.mOnBranchSelectLitener = onBranchSelectLitener;
    }
}
