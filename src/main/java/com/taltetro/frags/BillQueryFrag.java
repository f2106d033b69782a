/*
 * Shows a form for searching micro-orders by bill number or phone within a start and end time, and
 * opens a result list when rows come back. Setup wires the back and query buttons and makes both
 * time fields open one shared date-time picker on tap instead of the soft keyboard. A query builds
 * a request from the three fields, shows a progress dialog and sends the outcome to mHandler as a
 * message. mHandler then either adds a BillListFrag carrying the rows or shows an alert with the
 * error text.
 */
package com.taltetro.frags;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.mobilepos.MainPageActivity;
import com.taltetro.mobilepos.R;
import com.taltetro.util.Constant;
import com.taltetro.util.DateUtil;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;
import com.taltetro.view.DateTimePickerDlg;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BillQueryFrag extends BaseFragment implements View.OnClickListener, View.OnTouchListener{


    private String TAG = "BillQueryFrag";

    private ImageButton mIbBack  ;
    private EditText mEtBillNoPhone  ;

    private EditText mEtStartTime;
    private EditText mEtEndTime;

    private Button mBtnQuery  ;


    /**
     * Created once in initialize and reused for both time fields; setTime decides which field
     * receives the picked value.
     */
    private DateTimePickerDlg mDateTimePickerDlg ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_query_bill, container, false);
        initialize(view);
        initData();
        return view ;
    }

    private void  initialize(View view){
        mIbBack = (ImageButton)view.findViewById(R.id.ib_back);

        mEtStartTime = (EditText)view.findViewById(R.id.et_start_time);
        mEtEndTime = (EditText)view.findViewById(R.id.et_end_time);

        mEtBillNoPhone = (EditText) view.findViewById(R.id.et_billno_phone);

        mBtnQuery = (Button)view.findViewById(R.id.btn_query);


        // Runs before the touch listeners are attached, so that tapping a time field opens only
        // the picker and never a text keyboard.
        hideKeyBoard(mEtStartTime);
        hideKeyBoard( mEtEndTime);

        mIbBack.setOnClickListener(this);
        mBtnQuery.setOnClickListener(this);

        mEtStartTime.setOnTouchListener(this);
        mEtEndTime.setOnTouchListener(this);

        //时间选择的dialog
        mDateTimePickerDlg = new DateTimePickerDlg(getActivity(), DateTimePickerDlg.sdf1);

        //设置默认的日期
        String startTime = DateUtil.getToday() + " 08:00";
        String endTime = DateUtil.getToday() + " 23:59";
        mEtStartTime.setText(startTime);
        mEtEndTime.setText(endTime);
    }

    private void initData(){

    }


    @Override
    public void onClick(View view) {
       switch (view.getId()){
           case R.id.ib_back:
               ((MainPageActivity)getActivity()).attachMainPageFragment();
               break;
           case R.id.btn_query:
               wOrderListQuery();
               break;
       }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP opens the picker, so one tap opens it once and not on both press and
        // release.
        if(motionEvent.getAction() ==  MotionEvent.ACTION_UP){
            switch (view.getId()){
                case R.id.et_start_time:
                    setTime(mEtStartTime);
                    break;
                case R.id.et_end_time:
                    setTime(mEtEndTime);
                    break;
            }
        }
        // Returning false lets the EditText still handle the touch itself, such as taking focus.
        return false;
    }

    private void setTime(final EditText et){
        // The listener is replaced on every call, so the shared dialog writes its result into the
        // field tapped most recently.
        mDateTimePickerDlg.setOnDateTimeChangeListener(new DateTimePickerDlg.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeChanged(String time) {
                if (null != et) {
                    et.setText(time);
                }
            }
        });
        mDateTimePickerDlg.show();
    }


    private void wOrderListQuery(){
        GeneralQueryRequest queryRequest= new GeneralQueryRequest("wOrderList");
        // All three values are sent as typed, even when empty; there is no check that the start
        // time is before the end time.
        queryRequest.addParam(new GeneralQueryParam("billNo", mEtBillNoPhone.getText().toString()));
        queryRequest.addParam(new GeneralQueryParam("startTime", mEtStartTime.getText().toString()));
        queryRequest.addParam(new GeneralQueryParam("endTime", mEtEndTime.getText().toString()));

        // The progress dialog is dismissed first thing in the callback, on success, failure and
        // empty results alike.
        ProgressFragmentUtils.show(getActivity(), "请稍后...");
        // The callback only posts to mHandler. Code WORDER_LIST_QUERY_SUCCESS carries a non-empty
        // list; WORDER_LIST_QUERY_FAILED carries alert text for a failure or for a null or empty
        // list.
        GeneralQuery.wOrderListQuery(getActivity(), new Handler(),queryRequest, (isSuccess, result) -> {
            ProgressFragmentUtils.dismiss();
            if(!isSuccess){
                Message message = new Message();
                // The fixed failure heading goes on the first line and the result's text on the
                // next.
                message.obj = "微订单明细查询失败\n" + result.toString();
                message.what = Constant.Msg.WORDER_LIST_QUERY_FAILED;
                mHandler.sendMessage(message);
            }else{
                List wOrderList = (List)result;
                if(null != wOrderList && wOrderList.size() >0){
                    Message message = new Message();
                    message.what = Constant.Msg.WORDER_LIST_QUERY_SUCCESS;
                    message.obj = wOrderList;
                    mHandler.sendMessage(message);
                }else{
                    Message message = new Message();
                    message.obj = "没有查询到微订单明细数据！";
                    message.what = Constant.Msg.WORDER_LIST_QUERY_FAILED;
                    mHandler.sendMessage(message);
                }
            }
        });
    }


    /**
     * 隐藏系统键盘
     */
    private  void hideKeyBoard(EditText editText ){
        // Very old platform versions take the plain route of turning off the input type. Newer
        // ones hide the window's soft input and call setShowSoftInputOnFocus(false) through
        // reflection.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt <= 10) { // 2.3
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            }catch (NoSuchMethodException e){
                e.printStackTrace();
            }catch (InvocationTargetException e) {
                e.printStackTrace();
            }catch (IllegalAccessException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The codes WORDER_LIST_QUERY_SUCCESS and WORDER_LIST_QUERY_FAILED must match those posted by
     * wOrderListQuery.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Constant.Msg.WORDER_LIST_QUERY_SUCCESS:
                    BillListFrag billListFrag = new BillListFrag();
                    Bundle bundle = new Bundle();
                    // The list is stored under "INTENT_DATA_KEY", so its concrete type must be
                    // Serializable or this cast throws.
                    bundle.putSerializable("INTENT_DATA_KEY", (Serializable) msg.obj);
                    billListFrag.setArguments(bundle);
                    // The new fragment gets the same base activity as its listener before it is
                    // added, so it can add and remove fragments in the same way.
                    billListFrag.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());
                    mBaseFragmentListener.add(billListFrag);

                    break;
                case Constant.Msg.WORDER_LIST_QUERY_FAILED:
                    AlertDialogUtils.show(getActivity(),msg.obj.toString());
                    break;

            }
        }
    };
}
