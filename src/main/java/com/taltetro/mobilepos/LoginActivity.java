/*
 * Runs the operator login screen of a point-of-sale client. Once the user name and password are
 * filled in and the needed runtime permissions are granted, it drives a fixed chain of server
 * calls and then opens the main menu. Each step is an asynchronous request whose callback posts
 * msg_next or msg_error to mProceduresHandler, which counts steps in proceduresStep and starts the
 * next method: device check, version check, operator login, flow-number check, mobile payment
 * parameters, payment methods, system parameters, company name, log upload and QR code download.
 * Results are kept as DbDao system parameters and static ApplicationContext fields that later
 * steps read back, for example BranchNo, which the device check writes and the login sends. An
 * error at any step shows a dialog and stops the chain until the next tap on the login button
 * restarts it from step zero.
 */
package com.taltetro.mobilepos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.taltetro.commom.Utils;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.data.PaymentInfo;
import com.taltetro.db.DbLog;
import com.taltetro.util.BillNoUtil;
import com.taltetro.util.ExtFunc;
import com.taltetro.util.GeneralQuery;
import com.taltetro.util.LibUtil;
import com.taltetro.util.Loger;
import com.taltetro.util.urlsession.URLSession;
import com.taltetro.util.urlsession.URLSessionCompleteBlock;
import com.taltetro.util.urlsession.URLSessionResultCode;
import com.taltetro.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class LoginActivity extends BaseActivity {

    private Button theLoginButton;
    private Button theConnectSettingButton;
    private EditText theUserNameEditText;
    private EditText thePasswdEditText;

    /**
     * Message codes for mProceduresHandler: msg_init restarts the chain, msg_next advances it by
     * one step, and msg_error ends it with a dialog whose text comes from Message.obj.
     */
    public static final int msg_init = 0;
    public static final int msg_next = 1;
    public static final int msg_error = 2;
    /**
     * Index of the last started step. msg_init resets it to 0 and each msg_next increments it
     * before dispatch, so a value of 1 runs getVersionInfo and any value above 9 opens the main
     * menu.
     */
    private int proceduresStep = 0;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Because it starts at
     * 0, the first press always shows the hint.
     */
    private long exitTime = 0;

    /**
     * Binds the views, fills in demo credentials when the demo host is set, loads the log switch
     * and wires both buttons. On a device whose deviceInit parameter is still N, it also opens the
     * settings screen once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.theUserNameEditText = (EditText)findViewById(R.id.theUserNameEditText);
        this.thePasswdEditText = (EditText)findViewById(R.id.thePasswdEditText);
        this.theLoginButton = (Button)findViewById(R.id.theLoginButton);
        this.theConnectSettingButton = (Button)findViewById(R.id.theConnectSettingButton);

        // 开发环境尽量省略手动输入登录帐号步骤
        String host = ApplicationContext.getServerURL();
        if (host.toLowerCase().startsWith("http://mobile.demo-pos.example")) {
            this.theUserNameEditText.setText("1001");
            this.thePasswdEditText.setText("1001");
            // Places the cursor after the four prefilled characters of the user name.
            this.theUserNameEditText.setSelection(4);
        }

        // 获取日志开关状态
        ApplicationContext.enableWriteLog = DbDao.getSysParms("AndoridWriteLog", "Y").equalsIgnoreCase("Y");

        // The null checks let a layout without these buttons still load. The click listener only
        // validates input and permissions; the real work starts through msg_init.
        if (this.theLoginButton != null) {
            this.theLoginButton.setOnClickListener(view -> {
                // An empty field only takes focus. No message is shown and nothing is sent.
                if (theUserNameEditText.getText().toString().isEmpty()) {
                    theUserNameEditText.requestFocus();
                    return;
                }
                if (thePasswdEditText.getText().toString().isEmpty()) {
                    thePasswdEditText.requestFocus();
                    return;
                }
                // 判断Android版本是否不低于23
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and later, each missing permission among phone state, external
                    // storage write and camera is collected and all are requested together with
                    // request code 0. That click ends there, so the login chain starts only on a
                    // click made when all three are already granted.
                    List<String> mPermissionList = new ArrayList<>();
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(Manifest.permission.READ_PHONE_STATE);
                    }
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(Manifest.permission.CAMERA);
                    }
                    if (mPermissionList.size() > 0) {
                        String[] permissions = new String[mPermissionList.size()];
                        for(int i = 0; i < mPermissionList.size(); i++) {
                            permissions[i] = mPermissionList.get(i);
                        }
                        requestPermissions(permissions, 0);
                        return;
                    }
                } else {
                    // 判断是否开启相关权限
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Below API 23 nothing can be requested at runtime, so the user is told to
                        // grant the permissions in the device's permission settings and the click
                        // ends.
                        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("应用权限被限制")
                                .setContentText("请进入设备应用权限管理界面进行授权")
                                .setConfirmText("确定")
                                .show();
                        return;
                    }
                }
                // Starts the chain on the handler. Because msg_init resets proceduresStep, a retry
                // after an error begins again with the device check.
                mProceduresHandler.sendEmptyMessage(msg_init);
            });
        }

        if (this.theConnectSettingButton != null) {
            this.theConnectSettingButton.setOnClickListener(view -> {
                Intent intent = new Intent(this, ConnectSettingActivity.class);
                startActivity(intent);
            });
        }
        Loger.e(getClass().getSimpleName(), "DB version ------>42");

        // deviceInit defaults to N when absent, so a fresh install opens SettingActivity once. The
        // flag is set to Y right after startActivity returns, without waiting for that screen to
        // finish.
        String kInit = DbDao.getSysParms("deviceInit", "N");
        if(kInit.equalsIgnoreCase("N")){
            Intent kIntent = new Intent(this, SettingActivity.class);
            startActivity(kIntent);
            DbDao.setSysParms("deviceInit", "Y");
        }
    }

    /**
     * Calls resetConfig each time the screen returns to the foreground, including after the
     * connection or settings screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ApplicationContext.getApplicationContext(this).resetConfig();
    }

    //设备校验
    private void deviceCheck(){
        // The LibUtil instance is first initialised with empty branch and POS values. On a
        // successful response it is initialised again with the branch number and POS id returned
        // by the server.
        final LibUtil libUtil = new LibUtil(this);
        libUtil.Init("", "");

        String url = ApplicationContext.getLongWebApi("call/DeviceCheck/GetDeviceCheck");
        JSONObject params = new JSONObject();

        // Any non-success result becomes msg_error carrying the server message. Data.ProductVer,
        // BranchNo and PosId are read with getString, so a missing one throws and is also reported
        // as msg_error with the exception text. BranchName uses optString and becomes empty when
        // absent.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, params, this, mHandler, false, (resultCode, json, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, message);
                mProceduresHandler.sendMessage(errMsg);
                return;
            }
            try {
                JSONObject data = json.getJSONObject("Data");
                String productVer = data.getString("ProductVer").trim();
                ApplicationContext.ProductVersion = productVer;
                String kProductVer = DbDao.getSysParms("ProductVer", "");
                // When the server product version differs from the stored one, the salesman, sale
                // flow, current member and payment flow data are cleared before the new version is
                // saved. This includes the first run, where the stored default is empty.
                if(!kProductVer.equalsIgnoreCase(ApplicationContext.ProductVersion)){
                    DbDao.setSysParms("SaleMan", "");
                    DbDao.delete("sale_flow");
                    DbDao.delete("current_use_member");
                    DatabaseManager.clearPayFlow();
                }
                DbDao.setSysParms("ProductVer", ApplicationContext.ProductVersion);
                // BranchNo is saved here and read back by userLogin, GetMaxFlowNo and the log
                // upload, so it must be written before msg_next is sent.
                String branchNo = data.getString("BranchNo").trim();
                String branchName = data.optString("BranchName").trim();
                String posId = data.getString("PosId").trim();
                //设置系统参数
                DbDao.setSysParms("BranchNo", branchNo);
                DbDao.setSysParms("BranchName", branchName);

                BillNoUtil.checkPosId(posId);

                // 使用门店号和机号重新初始化
                libUtil.Init(branchNo, posId);

                mProceduresHandler.sendEmptyMessage(msg_next);
            } catch (Exception e) {
                e.printStackTrace();
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, e.getMessage());
                mProceduresHandler.sendMessage(errMsg);
            }
        });
    }

    //检查新版本
    private void getVersionInfo() {
        // 仅手机及HUIPOS_S300设备检查版本更新
        SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.getDeviceType();
        // Only the cellphone and HUIPOS_S300 device types check for updates. Any other type skips
        // straight to the next step without sending a request.
        if(deviceType != SystemSettingUtils.DeviceType.CELLPHONE && deviceType != SystemSettingUtils.DeviceType.HUIPOS_S300){
            mProceduresHandler.sendEmptyMessage(msg_next);
            return;
        }

        String url = ApplicationContext.getLongWebApi("call/Download/DownloadApkInfo");
        JSONObject params = new JSONObject();

        showProgressFragment("正在检查版本......");
        // Every failure here, whether a network error, a missing field or a bad number, advances
        // with msg_next, so the update check never blocks login.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, params, this, mHandler, false, (resultCode, json, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                mProceduresHandler.sendEmptyMessage(msg_next);
                return;
            }
            try {
                JSONObject data = json.getJSONObject("Data");
                // The new version name comes from the top-level Message field, not from Data. The
                // file name is that name plus .apk, and the update dialog appears only when the
                // name is newer and the size is positive.
                String verName = json.optString("Message");
                // Data.Temp holds the file size in hexadecimal, so "1A" gives 26 bytes. An empty
                // or missing value makes parseLong throw, which the catch below treats as no
                // update.
                long fileSize = Long.parseLong(data.optString("Temp"), 16);
                String fileName = verName + ".apk";

                // 1、检查版本号是否大于当前版本，如果是，请求确认是否下载；
                // 2、如果是，则开始下载并打开或安装，如果否，继续业务处理
                if (checkVersion(verName) && fileSize > 0) {
                    showUpdateDialog(fileName, fileSize);
                } else {
                    mProceduresHandler.sendEmptyMessage(msg_next);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mProceduresHandler.sendEmptyMessage(msg_next);
            }
        });
    }

    //检查版本
    private boolean checkVersion(String newVersion) {
        // Compares the built-in version with newVersion segment by segment as integers. An empty
        // name never triggers an update, and a different segment count always does.
        if (newVersion.isEmpty()) {
            return false;
        }
        String[] curArray = "2.0.15".split("\\.");
        String[] newArray = newVersion.split("\\.");
        // 版本号段数不同时，默认需要更新版本
        if(curArray.length != newArray.length){
            return true;
        } else {
            boolean result = false;
            // Each pass records whether the current segment is smaller and stops at the first
            // segment that differs, so that segment decides. With current 2.0.15 and new 2.1.0,
            // segment 0 is equal, segment 1 gives 0 < 1 and the loop stops with true. With new
            // 2.0.9, the last pair gives 15 < 9, which is false. Equal versions return false.
            for (int i=0; i<newArray.length; i++){
                result = ExtFunc.ParseInt(curArray[i]) < ExtFunc.ParseInt(newArray[i]);
                if(ExtFunc.ParseInt(curArray[i]) != ExtFunc.ParseInt(newArray[i])) break;
            }
            return result;
        }
    }

    /**
     * Hides the progress view and asks whether to update. The dialog cannot be dismissed by back
     * or by an outside touch, so the chain resumes only through one of its buttons.
     */
    private void showUpdateDialog(final String fileName, final long fileSzie) {
        hideProgressFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("发现新版本，是否进行下载并更新?");
        // The negative button is labelled as the confirm action and starts the download from the
        // server's GetApk endpoint. The chain is not advanced here, because downLoadApk advances
        // it only on failure.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String downloadUrl = ApplicationContext.getServerURL() + "/GetApk?fileName=" + fileName;

                downLoadApk(downloadUrl, fileSzie);
            }
        });
        // The positive button is labelled as the cancel action. It shows the progress view again
        // and continues with the next step.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public synchronized void onClick(DialogInterface dialog, int which) {
                showProgressFragment("请稍后...");
                mProceduresHandler.sendEmptyMessage(msg_next);
            }
        });
        AlertDialog dialog = builder.create();
        // 只能通过按钮关闭对话框
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 安装应用
    private void installApk(File file) {
        // Hands the downloaded file to the system through an ACTION_VIEW intent with the APK MIME
        // type, started in a new task.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    // 下载安装包
    private void downLoadApk(final String path, final long fileSzie) {
        // 创建Progress实例
        ProgressDialog pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        // 设置进度条风格，风格为长形
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog提示信息
        pd.setMessage("正在下载更新......");
        pd.show();

        // 开启一个线程下载
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download runs off the main thread and reports progress to pd. After a
                // three-second pause the installer is launched and the login chain does not
                // continue. On any exception the progress view is shown again and the chain moves
                // to the next step; pd is dismissed in both cases.
                try {
                    File file = ExtFunc.getFileFromServer(path, fileSzie, pd);
                    Thread.sleep(3000);
                    installApk(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgressFragment("请稍后...");
                    mProceduresHandler.sendEmptyMessage(msg_next);
                } finally {
                    pd.dismiss();
                }
            }
        }).start();
    }

    // 操作员登录
    private void userLogin() {
        // The stored salesman is cleared before every login attempt, so a failed login leaves it
        // empty.
        DbDao.setSysParms("SaleMan", "");
        String url = ApplicationContext.getLongWebApi("call/Operator/Login/OperatorLogin");

        // BranchNo was stored by deviceCheck at the start of the chain. The login is sent for that
        // branch with the operator id and password typed on screen.
        String branchNo = DbDao.getSysParms("BranchNo");
        final String userName = this.theUserNameEditText.getText().toString();
        final String password = this.thePasswdEditText.getText().toString();

        final JSONObject params = new JSONObject();
        try {
            params.put("BranchNo", branchNo);
            params.put("OperId", userName);
            params.put("Password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On success the operator id is recorded in ApplicationContext and as OperId, and the
        // operator name, sale grant and string grant are stored from Data. A missing message,
        // intValue or stringValue field throws and is only printed, which leaves the later fields
        // unset even though msg_next has already been sent.
        URLSession.shareInstance().startPostTaskWithEncrypt(url, params, this, mHandler, false, (resultCode, json, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, message);
                mProceduresHandler.sendMessage(errMsg);
                return;
            }

            ApplicationContext.getApplicationContext(this).setLoginOperId(userName);
            mProceduresHandler.sendEmptyMessage(msg_next);

            DbDao.setSysParms("OperId", userName);
            try {
                JSONObject data = json.getJSONObject("Data");

                DbDao.setSysParms("OperName", data.getString("message").trim());
                DbDao.setSysParms("GrantSale", data.getString("intValue").trim());
                DbDao.setSysParms("GrantStringValue", data.getString("stringValue").trim());

                // 没有priceView字段时使用默认值
                if(!data.isNull("priceView")){
                    // isNull is true both when priceView is missing and when it holds JSON null,
                    // so either case stores the five-character default.
                    DbDao.setSysParms("kPricePermission", data.getString("priceView").trim());
                } else {
                    DbDao.setSysParms("kPricePermission", "11111");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Not stored: a copy that an earlier version stored is wiped.
            ApplicationContext.setLoginPassword(password);
            DbDao.setSysParms("Password", "");
        });
    }

    // 获取最大流水号及服务器日期
    private void GetMaxFlowNo() {
        // Step 3 reads the server date and the highest flow number and passes them to BillNoUtil.
        // It then asks the account service whether the resulting current bill number already
        // exists.
        String url = ApplicationContext.getLongWebApi("call/GetFlowNo/GetMaxFlowNo");

        URLSession.shareInstance().startPostTaskWithEncrypt(url, new JSONObject(), this, mHandler, false, (resultCode, json, message) -> {
            if (resultCode != URLSessionResultCode.SUCCESS) {
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, message);
                mProceduresHandler.sendMessage(errMsg);
                return;
            }
            try {
                JSONObject data = json.getJSONObject("Data");
                String serverDate = data.getString("today").trim();
                final String maxFlowNo = data.getString("flowNo").trim();

                // 服务器日期不足8位时补全年份
                if(serverDate.length() < 8){
                    // Only two characters are added, so a six-character value reaches eight while
                    // anything shorter still falls short. Longer values pass unchanged.
                    serverDate = "20" + serverDate;
                }
                BillNoUtil.checkDateAndFlowNo(serverDate, maxFlowNo);

                String url1 = ApplicationContext.getLongWebApi("call/Acount/QueryRequest");
                final JSONObject params = new JSONObject();
                try {
                    params.put("branch_no", DbDao.getSysParms("BranchNo"));
                    params.put("flow_no", BillNoUtil.getCurrentBillNo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String finalServerDate = serverDate;
                // The nested request treats a FAILED result whose message equals 单据不存在 (ignoring
                // case) as the expected outcome and advances. A SUCCESS means the bill number is
                // already in use, so the chain stops with a message listing the bill number,
                // server date and max flow number. Any other result stops with the server message.
                URLSession.shareInstance().startPostTaskWithEncrypt(url1, params, this, new Handler(), false, (flowResultCode, flowResult, msg) -> {
                    // 单据不存在时继续下一步
                    if (flowResultCode == URLSessionResultCode.FAILED && msg.equalsIgnoreCase("单据不存在")) {
                        mProceduresHandler.sendEmptyMessage(msg_next);
                    } else if (flowResultCode == URLSessionResultCode.SUCCESS) {
                        // 账户流水账存在单据时，终止下一步业务
                        String failedMsg = null;
                        try {
                            failedMsg = String.format("程序异常：单据%s已存在\nServerFlowNoDate - %s, MaxFlowNo - %s\n请核对是否存在POS机号重复使用的情况\n如果前后台时间不一致，请调整后重试", params.getString("flow_no"), finalServerDate, maxFlowNo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message errMsg = mProceduresHandler.obtainMessage(msg_error, failedMsg);
                        mProceduresHandler.sendMessage(errMsg);
                    } else {
                        Message errMsg = mProceduresHandler.obtainMessage(msg_error, msg);
                        mProceduresHandler.sendMessage(errMsg);
                    }
                });
            } catch (Exception e) {
                // An exception from the outer response, such as a missing today or flowNo field,
                // stops the chain with the exception message.
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, e.getMessage());
                mProceduresHandler.sendMessage(errMsg);
            }
        });
    }

    // 获取移动支付参数
    private void queryMobilePaymentParam() {
        // Step 4. On failure, the result object's toString becomes the error text.
        GeneralQuery.mobilePaymentParamQuery(this, mHandler, (ok, result) -> {
            if (!ok) {
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, result);
                mProceduresHandler.sendMessage(errMsg);
                return;
            }
            mProceduresHandler.sendEmptyMessage(msg_next);
        });
    }

    // 读取支付方式信息
    @SuppressWarnings("unchecked")
    private void queryPaymentInfos() {
        // Step 5 replaces the stored payment methods with the server list: the old entries are
        // cleared first, then the new list is added. The log switch is read again from the stored
        // parameters before the chain advances.
        GeneralQuery.paymentQuery(this, mHandler, (ok, result) -> {
            if (!ok) {
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, result);
                mProceduresHandler.sendMessage(errMsg);
            } else {
                List<PaymentInfo> payments = (List<PaymentInfo>) result;
                DbDao.clearPaymentInfos();
                DbDao.addPaymentInfos(payments);
                ApplicationContext.enableWriteLog = DbDao.getSysParms("AndoridWriteLog", "Y").equalsIgnoreCase("Y");
                mProceduresHandler.sendEmptyMessage(msg_next);
            }
        });
    }

    // 获取并设置参数
    @SuppressWarnings("unchecked")
    private void getSysParms() {
        String posID = DbDao.getSysParms("PosId");
        // Step 6 queries system parameters for the stored PosId and writes the returned map in one
        // call.
        GeneralQuery.sysParmsQuery(this, mHandler, posID, (ok, result) -> {
            if (!ok) {
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, result);
                mProceduresHandler.sendMessage(errMsg);
            } else {
                HashMap<String, String> sysParms = (HashMap<String, String>) result;
                DbDao.setSysParms(this, sysParms);
                mProceduresHandler.sendEmptyMessage(msg_next);
            }
        });
    }

    // 获取公司名称
    private void getComanyName() {
        // Step 7 stores the company name, branch name and branch number used for printing.
        // optString leaves any missing key as an empty string.
        GeneralQuery.comanyNameQuery(this, mHandler, (ok, result) -> {
            if (!ok) {
                Message errMsg = mProceduresHandler.obtainMessage(msg_error, result);
                mProceduresHandler.sendMessage(errMsg);
            } else {
                JSONObject comanyObj = (JSONObject) result;
                String comanyName = comanyObj.optString("comName");
                String branchName = comanyObj.optString("branchName");

                DbDao.setSysParms("comanyName", comanyName);
                DbDao.setSysParms("PrintBranchName", branchName);
                DbDao.setSysParms("PrintBranchNo", comanyObj.optString("branch_No"));

                mProceduresHandler.sendEmptyMessage(msg_next);
            }
        });
    }

    // 上传日志
    private void UpdateLog() {
        // Step 8. When logging is on, the log database is closed so its file can be uploaded, then
        // reopened in the callback whatever the result. Records are cleared only after a
        // successful upload, and a login record is written afterwards, so a failed upload keeps
        // the old records plus the new one. The chain advances in every case.
        String branchNo = DbDao.getSysParms("BranchNo");
        String posId = DbDao.getSysParms("PosId");
        String operId = DbDao.getSysParms("OperId");

        // 获取日志开关状态
        ApplicationContext.enableWriteLog = DbDao.getSysParms("AndoridWriteLog", "Y").equalsIgnoreCase("Y");
        if (ApplicationContext.enableWriteLog) {
            DbLog.close();

            Context mPOSContext = getApplicationContext();
            String dbPath = mPOSContext.getDatabasePath("dbLog.db").getPath();

            String url = ApplicationContext.getLongWebApi("Upload/");
            URLSession.shareInstance().UploadDbLog(mHandler, url, posId, dbPath, new URLSessionCompleteBlock() {
                @Override
                public void onComplete(URLSessionResultCode resultCode, JSONObject json, String message) {
                    ApplicationContext mPOSContext = (ApplicationContext) getApplicationContext();
                    DbLog.open(mPOSContext);
                    if (resultCode == URLSessionResultCode.SUCCESS) {
                        DbLog.clearLog();
                    }
                    DbLog.writeLog("登录", "2.0.15", "门店仓库:" + branchNo + " 机号:" + posId + " " + "操作员:" + operId);
                    mProceduresHandler.sendEmptyMessage(msg_next);
                }
            });
        } else {
            mProceduresHandler.sendEmptyMessage(msg_next);
        }
    }

    @SuppressWarnings("static-access")
    private void downloadWeiXinQrCode() {
        // Step 9 downloads the branch QR code image. The branch number is passed as a separate
        // argument, and the URL ends with the branchNo= query key.
        URLSession session = URLSession.shareInstance();
        String url = ApplicationContext.getServerURL() + "GetWeiXinQRcode?branchNo=";
        String param = DbDao.getSysParms("BranchNo");

        session.startGetFileTask(url, new Handler(), param, (ok, outputStream, result) -> {
            // Any existing qrcode.jpg in external storage is deleted on every run, whether or not
            // the download succeeds. A successful download is saved through
            // Utils.addBitmapToDataDir, and the chain advances either way.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "qrcode.jpg");
            if(file.exists()){
                file.delete();
            }
            if(ok){
                Log.e("url", "downloadWeiXinQrCode success.");
                Utils.addBitmapToDataDir("qrcode.jpg", outputStream.toByteArray());
            }

            mProceduresHandler.sendEmptyMessage(msg_next);
        });
    }

    // 进入主菜单
    private void gotoMainPageActivity() {
        // 用户成功登录则清除初始化失败标志
        DbDao.setSysParms("IsDeviceAbnormal", "0");
        // Reached only when proceduresStep goes past 9. Clearing IsDeviceAbnormal here undoes the
        // flag that msg_error sets to 1. The typed credentials are cleared after the main menu
        // starts, except on the demo host, where the prefilled values are kept.
        Intent intent = new Intent(LoginActivity.this, MainPageActivity.class);
        startActivity(intent);

        String host = ApplicationContext.getServerURL();
        if(!host.toLowerCase().startsWith("http://mobile.demo-pos.example")) {
            this.theUserNameEditText.setText("");
            this.thePasswdEditText.setText("");
        }
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, and steps run one message at a time. handleMessage returns false, so the
     * Handler's own handleMessage also runs for each message.
     */
    private Handler mProceduresHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case msg_init:
                    proceduresStep = 0;
                    showProgressFragment("请稍后...");
                    deviceCheck();
                    break;
                case msg_next:
                    proceduresStep++;
                    if (proceduresStep == 1) {
                        getVersionInfo();
                    } else if (proceduresStep == 2) {
                        userLogin();
                    } else if (proceduresStep == 3) {
                        GetMaxFlowNo();
                    } else if (proceduresStep == 4) {
                        queryMobilePaymentParam();
                    } else if (proceduresStep == 5) {
                        queryPaymentInfos();
                    } else if (proceduresStep == 6) {
                        getSysParms();
                    } else if (proceduresStep == 7) {
                        getComanyName();
                    } else if (proceduresStep == 8) {
                        UpdateLog();
                    } else if (proceduresStep == 9) {
                        downloadWeiXinQrCode();
                    } else {
                        hideProgressFragment();
                        gotoMainPageActivity();
                    }
                    break;
                case msg_error:
                    hideProgressFragment();

                    // A null obj gives an empty dialog text. A text containing 设备号异常 marks the
                    // device as abnormal until a later successful login clears the flag.
                    // proceduresStep keeps its value until msg_init resets it.
                    String text = message.obj != null ? message.obj.toString() : "";
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("登录失败")
                            .setContentText(text)
                            .setConfirmText("确定")
                            .show();
                    if(!TextUtils.isEmpty(text) && text.contains("设备号异常")){
                        // 设备初始化异常
                        DbDao.setSysParms("IsDeviceAbnormal", "1");
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onBackPressed() {
        // A second back press within 2000 ms of the hint sets RESULT_OK and finishes the activity.
        // Otherwise the hint is shown and the timer restarts.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            this.setResult(RESULT_OK);
            finish();
        }
    }
}
