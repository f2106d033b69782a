/*
 * Lets the user pick one entry (member type, inventory range, category or brand) from a list that
 * GeneralQuery loads. initData reads the arguments into the report name, type id and labels, then
 * starts queryType, whose result replaces typeDatas and is shown by the adapter. The query button
 * filters typeDatas by substring on id or name into a new list for the adapter, so typeDatas keeps
 * the full set. Tapping a row passes that row to the listener and then closes the fragment.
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

import com.taltetro.adapter.TypeAdapter;
import com.taltetro.data.TypeData;
import com.taltetro.interfaces.OnTypeSelectLitener;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectFrag extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = TypeSelectFrag.class.getSimpleName();

    private ImageButton mIbBack;
    private TextView mTvTitle;
    private TextView mTvId;
    private TextView mTvName;
    private EditText mEtQuery;
    private TextView mTvQuery;
    private ListView mLvTypes;

    private String reportName;
    private String typeId;
    private int action;

    private TypeAdapter mTypeAdapter;
    private List<TypeData> typeDatas = new ArrayList<>();

    private OnTypeSelectLitener mOnTypeSelectLitener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View roots = inflater.inflate(R.layout.frag_type_select, container, false);

        initialize(roots);
        // initData has to come after initialize because it writes labels into the views that
        // initialize looks up.
        initData();

        return roots;
    }

    private void initialize(View view) {
        mIbBack = (ImageButton) view.findViewById(R.id.ib_back);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvId = (TextView) view.findViewById(R.id.tv_id);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvQuery = (TextView) view.findViewById(R.id.tv_query);
        mEtQuery = (EditText) view.findViewById(R.id.et_query);
        mLvTypes = (ListView) view.findViewById(R.id.lv_member_types);

        mIbBack.setOnClickListener(this);
        mTvQuery.setOnClickListener(this);
        mLvTypes.setOnItemClickListener(this);

        mTypeAdapter = new TypeAdapter(getContext());
        mTypeAdapter.setDatas(typeDatas);
        mLvTypes.setAdapter(mTypeAdapter);
    }

    private void initData() {
        // ACTION_KEY picks the report and the labels. TYPE_KEY is applied afterwards, so its
        // labels override those of the action. For "1" they read category and for "0" brand.
        // Action REQUEST_BRAND sets no labels of its own. An unknown action leaves reportName unset.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("ACTION_KEY")) {
                action = bundle.getInt("ACTION_KEY");
                switch (action) {
                    case Constant.Action.REQUEST_MEMBER_TYPE:
                        reportName = "VipTypeQuery";
                        mTvTitle.setText("会员类别选择");
                        mEtQuery.setHint("请输入类别或名称搜索");
                        mTvId.setText("类别");
                        mTvName.setText("名称");
                        break;

                    case Constant.Action.REQUEST_INVENTORY_RANGE:
                        reportName = "CheckRangeQuery";
                        mTvTitle.setText("盘点范围选择");
                        mEtQuery.setHint("请输入盘点号或盘点名称搜索");
                        mTvId.setText("盘点号");
                        mTvName.setText("名称");
                        break;

                    case Constant.Action.REQUEST_BRAND:
                        reportName = "CheckRangeclsorbrQuery";
                        break;
                }
            }

            if (bundle.containsKey("TYPE_KEY")) {
                typeId = bundle.getString("TYPE_KEY");
                if (typeId.equals("1")) {
                    mTvTitle.setText("类别选择");
                    mEtQuery.setHint("请输入类别搜索");
                    mTvId.setText("类别");
                    mTvName.setText("名称");
                } else if (typeId.equals("0")) {
                    mTvTitle.setText("品牌选择");
                    mEtQuery.setHint("请输入品牌搜索");
                    mTvId.setText("品牌");
                    mTvName.setText("名称");
                }
            }
        }

        // The query runs even with no arguments, and reportName and typeId then stay null.
        queryType();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            mBaseFragmentListener.remove(this);
        } else if (v.getId() == R.id.tv_query) {
            String theKey = mEtQuery.getText().toString();
            // An empty key restores the full loaded list; if nothing has loaded, the adapter is
            // left as it was.
            if (TextUtils.isEmpty(theKey)) {
                if (typeDatas != null && typeDatas.size() > 0) {
                    mTypeAdapter.setDatas(typeDatas);
                    mTypeAdapter.notifyDataSetChanged();
                }
                return;
            }

            List<TypeData> datas = new ArrayList<>();
            if (typeDatas != null && typeDatas.size() > 0) {
                for (TypeData type: typeDatas) {
                    // The match is a case-sensitive substring test, so key "01" matches id "A01"
                    // or any name that contains "01". When nothing has loaded, the adapter is not
                    // touched.
                    if (type.type_id.contains(theKey) || type.type_name.contains(theKey)) {
                        datas.add(type);
                    }
                }
                mTypeAdapter.setDatas(datas);
                mTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    private void queryType() {
        // The progress dialog is dismissed first in the callback for both outcomes. On failure obj
        // is shown as the message text; on success it is cast to List<TypeData>.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        GeneralQuery.typeQuery(getActivity(), new Handler(), reportName, typeId,(isSuc, obj) -> {
            ProgressFragmentUtils.dismiss();
            if (!isSuc) {
                AlertDialogUtils.show(getActivity(), obj.toString());
                return;
            }
            // The field is replaced rather than filled, so later filtering runs on this new
            // result.
            this.typeDatas = (List<TypeData>) obj;
            mTypeAdapter.setDatas(typeDatas);
            mTypeAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (typeDatas != null && typeDatas.size() > 0 && position < typeDatas.size()) {
            // The row comes from the adapter's current list, which after a filter is the filtered
            // one, so position indexes what is on screen; the check against the full list cannot
            // reject a visible row because the filtered list is never longer.
            if (mOnTypeSelectLitener != null) mOnTypeSelectLitener.onTypeSelect((TypeData) mTypeAdapter.getDatas().get(position));
        }
        // Closes through the back button in every case, even when no listener is set or the
        // position is out of range.
        mIbBack.performClick();
    }

    /**
     * Optional listener; without it a tap just closes the list.
     */
    public void setOnTypeSelectLitener(OnTypeSelectLitener onTypeSelectLitener) {
        mOnTypeSelectLitener = onTypeSelectLitener;
    }
}
