/*
 * Runs a cashier reconciliation query for a chosen time range and can print the result. Two text
 * fields hold the start and end times, which default to today 08:00 and 23:59 and can be changed
 * with a DateTimePickerFragment. The Check button validates the range and posts an encrypted
 * CashierCheckQuery request carrying branch, operator, POS id and the two times. Each non-"null"
 * entry of the response's Data array becomes a text line in mItems, which the list adapter shows.
 * The Print button sends those same lines to the printer as many times as PrintCount says.
 */
package com.taltetro.frags;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.taltetro.adapter.TextLabelListViewAdapter;
import com.taltetro.dao.DbDao;
import com.taltetro.data.GeneralQueryParam;
import com.taltetro.data.GeneralQueryRequest;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.R;
import com.taltetro.printer.PrinterUtils;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.util.widget.AlertDialogUtils;
import com.taltetro.util.widget.DateTimePickerFragment;
import com.taltetro.util.widget.ProgressFragmentUtils;
import com.taltetro.view.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class CashierCheckFragment extends BaseFragment {


    public CashierCheckFragment() {
        // Required empty public constructor
    }

    private ImageButton theBackImageButton;
    private EditText theBeginTimeEditText;
    private EditText theEndTimeEditText;
    private ListView theDetailListView;
    private Button thePrintButton;
    private Button theCheckButton;


    /**
     * Holds the lines from the last successful query. It is shared by the list adapter and
     * onPrint, and an empty list blocks printing.
     */
    private ArrayList<String> mItems = new ArrayList<String>();
    private TextLabelListViewAdapter mAdapter;
    private Activity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashier_check, container, false);
        theBackImageButton = (ImageButton) view.findViewById(R.id.theBackImageButton);
        theDetailListView = (ListView) view.findViewById(R.id.theDetailListView);
        theBeginTimeEditText = (EditText) view.findViewById(R.id.theBeginTimeEditText);
        theEndTimeEditText = (EditText) view.findViewById(R.id.theEndTimeEditText);
        thePrintButton = (Button) view.findViewById(R.id.thePrintButton);
        theCheckButton = (Button) view.findViewById(R.id.theCheckButton);


        // mActivity must be set before setupControl, which builds the adapter and dialogs from it.
        mActivity = getActivity();
        setupControl();
        return view;
    }

    /**
     * 设置控制事件
     */
    private void setupControl() {

        //返回
        theBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaseFragmentListener.remove(CashierCheckFragment.this);
            }
        });

        // The default text uses the same "yyyy-MM-dd HH:mm" shape that the picker handler parses
        // below.
        theBeginTimeEditText.setText(ExtFunc.getFormatDateString("yyyy-MM-dd ") + "08:00");
        theBeginTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String current_dateTime = theBeginTimeEditText.getText().toString();
                DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
                dateTimePickerFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());

                // When the field is empty, the picker keeps its own starting time. When the text
                // cannot be parsed, the picker starts at 08:00.
                if (!TextUtils.isEmpty(current_dateTime)) {
                    //设置一个pattern
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = null;
                    //必须捕获异常
                    try {
                        date = sdf.parse(current_dateTime);
                    } catch (ParseException px) {
                        px.printStackTrace();
                    }

                    if (date != null) {
                        // Only the hour and minute go to the picker, so the date part of the field
                        // is not passed on.
                        dateTimePickerFragment.setCurrentHour(date.getHours());
                        dateTimePickerFragment.setCurrentMinute(date.getMinutes());
                    } else {
                        dateTimePickerFragment.setCurrentHour(8);
                        dateTimePickerFragment.setCurrentMinute(0);
                    }
                }

                // Whatever the picker returns replaces the field text, formatted without seconds.
                dateTimePickerFragment.setCompleteBlock(parameter -> theBeginTimeEditText.setText(ExtFunc.formatDateTimeNoSec(parameter)));
                mBaseFragmentListener.add(dateTimePickerFragment);
            }
        });


        // The end field defaults to the last minute of the current day.
        theEndTimeEditText.setText(ExtFunc.getFormatDateString("yyyy-MM-dd ") + "23:59");
        theEndTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String current_dateTime = theEndTimeEditText.getText().toString();
                DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
                dateTimePickerFragment.setBaseFragmentListener(mBaseFragmentListener.getBaseActivity());

                if (!TextUtils.isEmpty(current_dateTime)) {
                    //设置一个pattern
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = null;
                    //必须捕获异常
                    try {
                        date = sdf.parse(current_dateTime);
                    } catch (ParseException px) {
                        px.printStackTrace();
                    }

                    if (date != null) {
                        dateTimePickerFragment.setCurrentHour(date.getHours());
                        dateTimePickerFragment.setCurrentMinute(date.getMinutes());
                    } else {
                        // An unparsable end time falls back to 23:59, matching the default end
                        // value.
                        dateTimePickerFragment.setCurrentHour(23);
                        dateTimePickerFragment.setCurrentMinute(59);
                    }
                }

                dateTimePickerFragment.setCompleteBlock(parameter -> theEndTimeEditText.setText(ExtFunc.formatDateTimeNoSec(parameter)));
                mBaseFragmentListener.add(dateTimePickerFragment);
            }
        });

        theCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All checks below are string comparisons. Because both fields are zero-padded
                // "yyyy-MM-dd HH:mm", character order follows time order, so "…08:00" sorts before
                // "…23:59".
                String current_datetime = ExtFunc.getSimpleDateTime();
                String data_begin = theBeginTimeEditText.getText().toString();
                String data_end = theEndTimeEditText.getText().toString();

                if (TextUtils.isEmpty(data_begin) || TextUtils.isEmpty(data_end)) {
                    AlertDialogUtils.show(mActivity, "请正确输入查询时间");
                    return;
                }

                // The start is compared with the string from ExtFunc.getSimpleDateTime, so a start
                // in the future is refused before any request is sent.
                if (data_begin.compareTo(current_datetime) > 0) {
                    AlertDialogUtils.show(getActivity(), "开始时间不能晚于当前时间，请重新设置");
                    return;
                }

                if (data_begin.compareTo(data_end) > 0) {
                    AlertDialogUtils.show(getActivity(), "开始时间不能晚于结束时间，请重新设置");
                    return;
                }
                onQuery();
            }
        });

        thePrintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Printing needs lines from a prior query, and a query that returns no entries
                // also leaves this list empty.
                if (mItems.size() == 0) {
                    AlertDialogUtils.show(mActivity, "请查询数据后再打印");
                } else {
                    onPrint();
                }

            }
        });

        mAdapter = new TextLabelListViewAdapter(mActivity, mItems);
        theDetailListView.setAdapter(mAdapter); //设置适配器

    }

    /**
     * 查询数据
     */
    private void onQuery() {
        // The request names the server-side query CashierCheckQuery, and each parameter is added
        // by name.
        String url = ApplicationContext.getLongWebApi("call/GeneralQuery/Request");
        GeneralQueryRequest queryRequest = new GeneralQueryRequest("CashierCheckQuery");

        // Branch number and POS id come from the local system parameters, and the operator id
        // comes from the current login.
        queryRequest.addParam(new GeneralQueryParam("as_branchNo", DbDao.getSysParms("BranchNo")));
        queryRequest.addParam(new GeneralQueryParam("oper_id", ApplicationContext.getApplicationContext(mActivity).getLoginOperId()));
        queryRequest.addParam(new GeneralQueryParam("as_posId", DbDao.getSysParms("PosId")));
        queryRequest.addParam(new GeneralQueryParam("start_date", theBeginTimeEditText.getText().toString()));
        queryRequest.addParam(new GeneralQueryParam("end_date", theEndTimeEditText.getText().toString()));

        // The progress dialog shown here is dismissed first in the callback, whatever the outcome.
        ProgressFragmentUtils.show(mActivity, "请稍后...");
        URLSession mSessionInstance = URLSession.shareInstance();

        // The Handler is created on the UI thread that handles the button click and is passed to
        // the session with the request.
        mSessionInstance.startPostTaskWithEncrypt(url, queryRequest.toJson(), mActivity, new Handler(), false,
                (taskResultCode, object, message) -> {

                    ProgressFragmentUtils.dismiss();
                    // On failure, mItems is left untouched, so the list keeps showing the previous
                    // result.
                    if (taskResultCode != URLSessionResultCode.SUCCESS) {
                        AlertDialogUtils.show(mActivity, "查询收银对账数据失败\n" + message);
                    } else {
                        // The list is cleared before parsing. If a JSONException stops the loop
                        // partway, the lines read so far stay and are still shown.
                        mItems.clear();
                        try {
                            JSONArray dataTab = object.getJSONArray("Data");
                            for (int i = 0; i < dataTab.length(); i++) {
                                String s_temp = dataTab.get(i).toString();
                                // Entries that print as the text "null" are skipped and never
                                // reach the list.
                                if (!s_temp.equalsIgnoreCase("null")) {
                                    try {
                                        // Entries longer than 32 UTF-8 bytes are cut to their
                                        // first 16 characters. A 20-character Chinese line is 60
                                        // bytes and becomes 16 characters, while a 30-character
                                        // ASCII line is 30 bytes and stays whole.
                                        if (s_temp.getBytes("utf-8").length > 32) {
                                            s_temp = s_temp.substring(0, s_temp.length() > 16 ? 16 : s_temp.length());
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    mItems.add(s_temp);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The adapter is refreshed after parsing on the success path, even when a
                        // JSONException stopped the parsing partway.
                        mAdapter.notifyDataSetChanged();
                    }

                });
    }


    /**
     * 打印
     */
    private void onPrint() {
        ProgressFragmentUtils.show(mActivity, "正在打印...");
        // The printer is opened through the base activity's device service. The callback reports
        // success, a print interface (which may be null) and a message.
        PrinterUtils.initPrinter(mActivity, new Handler(), mBaseFragmentListener.getBaseActivity().getAidlDeviceService(), (success, printFun, message) -> {
            ProgressFragmentUtils.dismiss();
            if (success) {
                if (printFun != null) {
                    // PrintCount sets the number of copies. A missing or empty value gives 1 copy,
                    // "0" prints nothing, and any other value must be integer text for parseInt.
                    String printTime = DbDao.getSysParms("PrintCount");
                    int _cnt = 1;
                    if (!TextUtils.isEmpty(printTime)) {
                        _cnt = Integer.parseInt(printTime);
                    }
                    for (int i = 0; i < _cnt; i++) {

                        // Each copy prints the title, then every stored line left-aligned, then
                        // three newlines before the cut.
                        printFun.PrintTitle("收银对账\n");

                        for (String theString : mItems) {
                            if (theString.equalsIgnoreCase("null")) {
                                continue;
                            }
                            printFun.PrintLeftString(theString);
                        }

                        printFun.PrintLeftString("\n\n\n");
                        printFun.PrintCut();
                    }
                } else {
                    // The printer set up without error but returned no print interface, so nothing
                    // is printed.
                    AlertDialogUtils.show(mActivity, "设备不支持打印功能或未设置打印机");
                }
            } else {
                AlertDialogUtils.show(mActivity, "打印失败\n" + message);
            }

        });
    }

}
