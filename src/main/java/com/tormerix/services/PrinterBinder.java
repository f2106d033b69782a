/*
 * Exposes the device's built-in POS printer to scripts and service clients, turning a JSON job
 * description plus optional bitmaps into printer cache entries and reporting progress to a
 * caller-supplied OnPrinterListener. The constructor opens printer 0 and registers a receiver that
 * reopens it after a reconnect broadcast. print and printNoFeed parse the job's "spos" array into
 * the shared AIDLPrintTaskManager queue, render each task through PrintModel, then call
 * PosPrinter.print. Completion and failure come back asynchronously through mPrintEventListener,
 * which forwards to printerListener and so to the current printer_callback. CallBackCount and the
 * key-stroke step flag are set up per job and restored when the job ends.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;

import com.tormerix.aidl.OnPrinterListener;
import com.tormerix.base.application.BaseService;
import com.tormerix.define.ConstParam;
import com.tormerix.define.PrinterInfo;
import com.tormerix.language.LanguageUtils;
import com.tormerix.log.LogUtil;
import com.tormerix.models.AIDLPrintModel;
import com.tormerix.models.AIDLPrintTaskManager;
import com.tormerix.utils.FileOperate;
import com.tormerix.utils.GlobalTransData;
import com.tormerix.utils.SaveBitmap;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterBinder extends BaseService {
    private static String TAG = "AIDLPrinterService";

    /**
     * Maximum bitmap width in pixels; getFixedBitmap clamps wider images down to this value before
     * rounding to a multiple of 8.
     */
    private static int ScreenSize = 384;

    public static final String ACTION_RECONNECT_POS_SERVICE = "com.pos.action.RECONNECT_POS_SERVICE";

    public static final int PRINTER_ERROR_NO_PAPER = -40002;
    public static final int PRINTER_ERROR_OVER_HEAT = -40003;
    public static final int PRINTER_ERROR_OTHER = -40005;

    private static String bmp_url = ConstParam.BILL_Path + "sign/sign" + "/bmp.bmp";

    /**
     * Overwritten with the saved file's path each time a content-type 2 task adds a bitmap, so it
     * holds the most recently cached image.
     */
    private static String jpg_url = ConstParam.BILL_Path + "sign/sign" + "/jpg.bmp";

    /**
     * Caller listener for the current job; replaced on every print, printNoFeed, beginPrint or
     * refreshCallBack, so events from a running job go to whichever listener was set last.
     */
    private OnPrinterListener printer_callback = null;

    private PrinterInfo mPrinterInfo = null;

    /**
     * Null-checks printer_callback and logs before forwarding, so printer events that arrive with
     * no listener set are dropped silently.
     */
    private PrinterListener printerListener = new PrinterListener() {
        @Override
        public void onStart() {
            if (printer_callback != null) {
                LogUtil.i(this.getClass(), "printerListener.onStart");
                printer_callback.onStart();
            }
        }

        @Override
        public void onFinish() {
            if (printer_callback != null) {
                LogUtil.i(this.getClass(), "printerListener.onFinish");
                printer_callback.onFinish();
            }
        }

        @Override
        public void onError(int errorNum, String detail) {
            if (printer_callback != null) {
                LogUtil.i(this.getClass(), "printerListener.onError:" + errorNum + ":" + detail);
                printer_callback.onError(errorNum, detail);
            }
        }
    };

    /**
     * Position in the bitmap array passed to print; each content-type 2 task takes the next
     * bitmap, and the counter goes back to 0 once all tasks are rendered so the next job starts
     * from the first bitmap.
     */
    private int index = 0;

    /**
     * Number of extra newlines that print appends after the fixed three; set by
     * printBottomFeedLine and kept for later jobs.
     */
    private int feedlineNum = 0;

    private JSONObject Jpaser = null;

    private String feedline = "";

    private PosPrinter mPosPrinter = null;

    /**
     * Gate for event reporting: set to 1 when a job starts, and decremented by
     * mPrintEventListener.onError, so after one error further onError and onInfo events are
     * ignored until the next job resets it.
     */
    private int CallBackCount = 1;

    /**
     * Printer count cached by the constructor and getPrinterInfo; selectPosPrinter checks its
     * index against this cached value rather than querying again.
     */
    private int printerNum = 0;

    public PrinterBinder(Context context) {
        super();
        androidContext = context;

        // Opens printer 0 only when at least one printer is reported; with none, mPosPrinter stays
        // null and the print methods report PRINTER_ERROR_OTHER instead of printing.
        if (mPosPrinter == null) {
            // 获取打印机数量
            printerNum = PosPrinter.getNumberOfPrinters();
            if (printerNum > 0) {
                LogUtil.i(this.getClass(), "打印机数量为:" + printerNum);
                PosPrinterInfo info = new PosPrinterInfo();
                PosPrinter.getPrinterInfo(0, info);
                if (info != null) {
                    if (info.mPixelX != 1048575) {
                        LogUtil.i(this.getClass(), "获取打印机X轴像素点长度为" + info.mPixelX);
                    }
                }

                mPosPrinter = PosPrinter.open(0);
            } else {
                LogUtil.e(this.getClass(), "无打印机！请检查设备！");
            }
        }
        // 检测底层服务异常时广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RECONNECT_POS_SERVICE);
        androidContext.registerReceiver(myReceiver, intentFilter);

    }

    /**
     * Built once on first call from printer 0 and then cached; selectPosPrinter rewrites the same
     * object, so later calls reflect the printer selected last.
     */
    public PrinterInfo getPrinterInfoForNow() {
        if (mPrinterInfo == null) {
            mPrinterInfo = new PrinterInfo();
            PosPrinterInfo info = new PosPrinterInfo();
            PosPrinter.getPrinterInfo(0, info);
            mPrinterInfo.setType(info.mType);
            mPrinterInfo.setName(info.mName);
            mPrinterInfo.setMac(info.mAddress);
            mPrinterInfo.setId(0);
        }
        return mPrinterInfo;
    }

    public int getPrinterNum() {
        return PosPrinter.getNumberOfPrinters();
    }

    /**
     * Queries the count again on each call and builds one PrinterInfo per printer, with id equal
     * to its index; returns null rather than an empty list when no printer exists.
     */
    public List<PrinterInfo> getPrinterInfo() {
        List<PrinterInfo> list = new ArrayList<PrinterInfo>();
        printerNum = PosPrinter.getNumberOfPrinters();
        if (printerNum > 0) {
            LogUtil.i(this.getClass(), "getNumberOfPrinters numOfPrinter= " + printerNum);
            for (int i = 0; i < printerNum; i++) {
                PosPrinterInfo info = new PosPrinterInfo();
                PrinterInfo info1 = new PrinterInfo();
                PosPrinter.getPrinterInfo(i, info);
                LogUtil.i(this.getClass(), "i = " + i + ", info= " + info.toString());
                info1.setType(info.mType);
                info1.setName(info.mName);
                info1.setMac(info.mAddress);
                info1.setId(i);
                list.add(info1);
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Releases the open printer before opening the requested one. If opening fails it falls back
     * to printer 0, fills mPrinterInfo from it and returns false. For example, with printerNum 2,
     * index 2 is rejected at once and the current printer is kept open.
     */
    public boolean selectPosPrinter(int index) {
        if (index > printerNum - 1) {
            LogUtil.e(this.getClass(), "选择打印机索引溢出，设备打印机数目为" + printerNum
                    + "选择索引不能大于" + (printerNum - 1) + "选择索引" + PrinterBinder.this.index);
            return false;
        }
        if (mPosPrinter != null) {
            LogUtil.i(this.getClass(), "release PosPrinter!");
            mPosPrinter.release();
            mPosPrinter = null;
        }
        if (mPrinterInfo == null) {
            mPrinterInfo = new PrinterInfo();
        }
        LogUtil.i(this.getClass(), "selectPosPrinter [" + index + "]");
        mPosPrinter = PosPrinter.open(index);
        PosPrinterInfo info = new PosPrinterInfo();
        if (mPosPrinter != null) {
            PosPrinter.getPrinterInfo(index, info);
            mPrinterInfo.setType(info.mType);
            mPrinterInfo.setName(info.mName);
            mPrinterInfo.setMac(info.mAddress);
            mPrinterInfo.setId(index);
            return true;
        } else {
            mPosPrinter = PosPrinter.open(0);
            PosPrinter.getPrinterInfo(0, info);
            mPrinterInfo.setType(info.mType);
            mPrinterInfo.setName(info.mName);
            mPrinterInfo.setMac(info.mAddress);
            mPrinterInfo.setId(0);
            return false;
        }
    }

    /**
     * Runs the job on a new thread, so the caller returns at once and learns the outcome only
     * through listener callbacks. The job is built while holding the AIDLPrintTaskManager class
     * lock, so two concurrent calls cannot interleave their tasks in the shared queue. Steps:
     * record the JSON in the global transaction data and verify it, reset CallBackCount, parse
     * "spos" into tasks, clear the printer cache, render each task, clear the queue, report
     * onStart, append the feed lines, then print.
     */
    @JavascriptInterface
    public void print(final String json, final Bitmap bitmap[], final OnPrinterListener listener) throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AIDLPrintTaskManager.class) {
                GlobalTransData.getInstance().vData.printStr = json;
                ServiceManager.getInstence().verifyPrint(GlobalTransData.getInstance().vData.toPString());
                //为设备打印设置监听器
                CallBackCount = 1;
                // Without an opened printer the listener is still installed first, so the error
                // below reaches this caller.
                if (mPosPrinter == null) {
                    printer_callback = listener;
                    printerListener.onError(PRINTER_ERROR_OTHER, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
                    return;
                }
                // Key-stroke stepping is switched off for the job; it is switched back on by the
                // error path here or by the finish and error events in mPrintEventListener.
                setPrintStepEnable(false);
                printer_callback = listener;
                try {
                    Jpaser = new JSONObject(json);
                    int i = 0;
                    LogUtil.i(this.getClass(), "-------获取打印单元数据------");

                    JSONArray jsonArray = Jpaser.getJSONArray("spos");
                    while (i < jsonArray.length()) {
                        LogUtil.i(this.getClass(), "获取第" + (i + 1) + "JSON数据");
                        // opt returns null for a missing element and the cast assumes each array
                        // entry is a JSON object; a missing "spos" key or bad JSON throws
                        // JSONException and ends in the catch below.
                        AIDLPrintModel taskModel = new AIDLPrintModel((JSONObject) jsonArray.opt(i));
                        AIDLPrintTaskManager.addTask(taskModel);
                        i++;
                    }

                    LogUtil.i(this.getClass(), "-------开始打印数据------");

                    // Clearing the cache before rendering keeps text or images left over from an
                    // earlier job out of this printout.
                    mPosPrinter.cleanCache();

                    mPosPrinter.setOnEventListener(mPrintEventListener);
                    i = 0;
                    // i is pre-incremented inside the log call, so getTask(i - 1) walks indices 0
                    // to size-1 while the log counts from 1.
                    while (i < AIDLPrintTaskManager.getTaskSize()) {
                        LogUtil.i(this.getClass(), "组织第" + (++i) + "条打印数据");
                        PrintModel(AIDLPrintTaskManager.getTask(i - 1), bitmap);
                    }

                    AIDLPrintTaskManager.clearTask();
                    index = 0;

                    LogUtil.i(this.getClass(), "-------onStart()------");
                    printerListener.onStart();

                    LogUtil.i(this.getClass(), "-------组织feedline------");
                    // The trailing feed is three newlines plus feedlineNum more; for example
                    // feedlineNum 2 gives five newlines after the content.
                    feedline = "\n\n\n";
                    for (i = 0; i < feedlineNum; i++) {
                        feedline = feedline + "\n";
                    }
                    mPosPrinter.addTextToCurCache(feedline);

                    LogUtil.i(this.getClass(), "-------Print()------");
                    mPosPrinter.print();
                } catch (JSONException e) {
                    e.printStackTrace();
                    setPrintStepEnable(true);
                    printerListener.onError(PRINTER_ERROR_OTHER, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
                }
                }

            }
        }).start();
    }

    @JavascriptInterface
    public void printNoFeed(final String json, final Bitmap bitmap[], final OnPrinterListener listener) throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AIDLPrintTaskManager.class) {
                GlobalTransData.getInstance().vData.printStr = json;
                ServiceManager.getInstence().verifyPrint(GlobalTransData.getInstance().vData.toPString());
                //为设备打印设置监听器
                CallBackCount = 1;
                if (mPosPrinter == null) {
                    printer_callback = listener;
                    printerListener.onError(PRINTER_ERROR_OTHER, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
                    return;
                }
                setPrintStepEnable(false);
                printer_callback = listener;
                try {
                    Jpaser = new JSONObject(json);
                    int i = 0;
                    LogUtil.i(this.getClass(), "-------获取打印单元数据------");

                    JSONArray jsonArray = Jpaser.getJSONArray("spos");
                    while (i < jsonArray.length()) {
                        LogUtil.i(this.getClass(), "获取第" + (i + 1) + "JSON数据");
                        AIDLPrintModel taskModel = new AIDLPrintModel((JSONObject) jsonArray.opt(i));
                        AIDLPrintTaskManager.addTask(taskModel);
                        i++;
                    }

                    LogUtil.i(this.getClass(), "-------开始打印数据------");

                    mPosPrinter.cleanCache();

                    mPosPrinter.setOnEventListener(mPrintEventListener);
                    i = 0;
                    while (i < AIDLPrintTaskManager.getTaskSize()) {
                        LogUtil.i(this.getClass(), "组织第" + (++i) + "条打印数据");
                        PrintModel(AIDLPrintTaskManager.getTask(i - 1), bitmap);
                    }

                    AIDLPrintTaskManager.clearTask();
                    index = 0;

                    LogUtil.i(this.getClass(), "-------onStart()------");
                    printerListener.onStart();

                    LogUtil.i(this.getClass(), "-------Print()------");
                    mPosPrinter.print();
                } catch (JSONException e) {
                    e.printStackTrace();
                    setPrintStepEnable(true);
                    printerListener.onError(PRINTER_ERROR_OTHER, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
                }
                }

            }
        }).start();

    }

    @JavascriptInterface
    public void printBottomFeedLine(int num) throws Exception {
        feedlineNum = num;
    }

    /*
     * 处理组装打印数据
     */
    @JavascriptInterface
    public void PrintModel(AIDLPrintModel taskModel, Bitmap bitmap[]) {
        // Each task reads the current parameters, changes them and writes them back before adding
        // content, so font, effect and alignment settings carry over to later tasks unless a task
        // sets them again.
        PosPrinter.Parameters printParam = mPosPrinter.getParameters();
        PosPrintStateInfo stateInfo = new PosPrintStateInfo();
        // Content types: 1 text, 2 bitmap from the caller's array, 3 and 4 image files named by
        // the task content; any other type adds nothing.
        switch (taskModel.getContentType()) {
            case 1:
                LogUtil.i(this.getClass(), "-------增加文本打印数据------");
                //设置字号
                LogUtil.i(this.getClass(), "-------设置字体大小:" + taskModel.getSize());
                printParam.setFontSize(taskModel.getSize());

                LogUtil.i(this.getClass(), "-------增加文本打印数据1------");
                //设置字体效果
                LogUtil.i(this.getClass(), "加粗 = " + taskModel.getBold());
                LogUtil.i(this.getClass(), "斜体 = " + taskModel.getItalic());

                // Bold and italic map to effect values: both gives 3, bold only 1, italic only 2,
                // neither 0.
                if (taskModel.getBold() && taskModel.getItalic()) {
                    LogUtil.i(this.getClass(), "加粗斜体 ");
                    printParam.setFontEffet(3);
                } else if (taskModel.getBold() && !taskModel.getItalic()) {
                    LogUtil.i(this.getClass(), "加粗");
                    printParam.setFontEffet(1);
                } else if (taskModel.getItalic() && !taskModel.getBold()) {
                    LogUtil.i(this.getClass(), "斜体");
                    printParam.setFontEffet(2);
                } else {
                    LogUtil.i(this.getClass(), "正常");
                    printParam.setFontEffet(0);
                }

                // Position 5 aligns with 0 (logged as left), 6 with 1 (center), 7 with 2 (right);
                // any other position falls back to 0.
                switch (taskModel.getPosition()) {
                    case 5:
                        printParam.setPrintAlign(0);
                        mPosPrinter.setParameters(printParam);
                        mPosPrinter.addTextToCurCache(taskModel.getContent());
                        LogUtil.i(this.getClass(), "left");
                        break;
                    case 6:
                        printParam.setPrintAlign(1);
                        mPosPrinter.setParameters(printParam);
                        mPosPrinter.addTextToCurCache(taskModel.getContent());
                        LogUtil.i(this.getClass(), "center");
                        break;
                    case 7:
                        printParam.setPrintAlign(2);
                        mPosPrinter.setParameters(printParam);
                        mPosPrinter.addTextToCurCache(taskModel.getContent());
                        LogUtil.i(this.getClass(), "right");
                        break;
                    default:
                        printParam.setPrintAlign(0);
                        mPosPrinter.setParameters(printParam);
                        mPosPrinter.addTextToCurCache(taskModel.getContent());
                        LogUtil.i(this.getClass(), "left");
                        break;
                }
                break;

            case 2:
                LogUtil.i(this.getClass(), "-------增加JPG图片数据------");
                // A type 2 task with no bitmap left, or a null entry, is skipped without consuming
                // an index, so the next type 2 task tries the same slot.
                if (bitmap == null || index >= bitmap.length || bitmap[index] == null) {
                    // 没有可用的图片，跳过
                } else {
                    // The bitmap is first scaled to a width the printer accepts, then saved under
                    // a name built from the incremented index, so the first image becomes
                    // jpg1.bmp, the second jpg2.bmp.
                    Bitmap newBitmap = getFixedBitmap(bitmap[index++]);
                    int width = newBitmap.getWidth();
                    SaveBitmap save = new SaveBitmap();
                    save.saveBmp(newBitmap, "jpg" + index + ".bmp");
                    // The cache reads from ConstParam.BILL_Path plus that name, so this relies on
                    // saveBmp writing the file into that folder.
                    jpg_url = ConstParam.BILL_Path + "jpg" + index + ".bmp";
                    LogUtil.i(this.getClass(), "路径:" + jpg_url + " 宽度为:" + width);
                    // getFixedBitmap normally returns a multiple-of-8 width; any other width makes
                    // the image drop out of the job silently, with no error callback.
                    if (width % 8 != 0) {
                        // 宽度不是8的倍数时不打印
                    } else {
                        switch (taskModel.getPosition()) {
                            case 5:
                            default:
                                printParam.setPrintAlign(0);
                                mPosPrinter.setParameters(printParam);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                            case 6:
                                printParam.setPrintAlign(1);
                                mPosPrinter.setParameters(printParam);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                            case 7:
                                printParam.setPrintAlign(2);
                                mPosPrinter.setParameters(printParam);
                                mPosPrinter.addBmpToCurCache(jpg_url);
                                break;
                        }
                    }
                }
                break;

            case 3:
                LogUtil.i(this.getClass(), "-------增加一维码图片数据------");

                LogUtil.i(this.getClass(), "路径:" + taskModel.getContent() + " 宽度为:" + taskModel.getSize());
                // For types 3 and 4 the task size is taken as the image width and the content as
                // the file path; a size such as 100 (100 % 8 = 4) is skipped silently, while 96 or
                // 384 is added.
                if (taskModel.getSize() % 8 != 0) {
                    // 宽度不是8的倍数时不打印
                } else {
                    switch (taskModel.getPosition()) {
                        case 5:
                        default:
                            printParam.setPrintAlign(0);
                            mPosPrinter.setParameters(printParam);
                            mPosPrinter.addBmpToCurCache(taskModel.getContent());
                            break;
                        case 6:
                            printParam.setPrintAlign(1);
                            mPosPrinter.setParameters(printParam);
                            mPosPrinter.addBmpToCurCache(taskModel.getContent());
                            break;
                        case 7:
                            printParam.setPrintAlign(2);
                            mPosPrinter.setParameters(printParam);
                            mPosPrinter.addBmpToCurCache(taskModel.getContent());
                            break;
                    }
                }
                break;

            case 4:
                LogUtil.i(this.getClass(), "-------增加二维码图片数据------");

                LogUtil.i(this.getClass(), "路径:" + taskModel.getContent() + " 宽度为:" + taskModel.getSize());
                if (taskModel.getSize() % 8 != 0) {
                    // 宽度不是8的倍数时不打印
                } else {
                    switch (taskModel.getPosition()) {
                        case 5:
                        default:
                            printParam.setPrintAlign(0);
                            mPosPrinter.setParameters(printParam);
                            mPosPrinter.addBmpToCurCache(taskModel.getContent());
                            break;
                        case 6:
                            printParam.setPrintAlign(1);
                            mPosPrinter.setParameters(printParam);
                            mPosPrinter.addBmpToCurCache(taskModel.getContent());
                            break;
                        case 7:
                            printParam.setPrintAlign(2);
                            mPosPrinter.setParameters(printParam);
                            mPosPrinter.addBmpToCurCache(taskModel.getContent());
                            break;
                    }
                }
                break;

            default:
                break;
        }

        LogUtil.i(this.getClass(), "添加数据成功");

    }
    @JavascriptInterface
    @SuppressWarnings("deprecation")
    public Bitmap getFixedBitmap(Bitmap bitmap) {
        LogUtil.i(this.getClass(), "getFixedBitmap");
        int originWidth = bitmap.getWidth();
        int originHeigth = bitmap.getHeight();
        LogUtil.i(this.getClass(), "原来width = " + originWidth + " 原来height = " + originHeigth);
        if (originWidth > ScreenSize) {
            originWidth = ScreenSize;
        }
        int fix = originWidth % 8;
        if (fix != 0) {
            if (originWidth > 8) {
                LogUtil.i(this.getClass(), "宽度大于8 缩放fix = " + fix);
                originWidth = originWidth - fix;
                originHeigth = originHeigth - fix;
            } else {
                LogUtil.e(this.getClass(), "图片宽度小于8，请确认图片是否存在异常");
                fix = 8 - fix;
                LogUtil.i(this.getClass(), "宽度小于8 扩大fix = " + fix);
                originWidth = originWidth + fix;
                originHeigth = originHeigth + fix;
            }
        }
        // Integer arithmetic truncates the height, and the max keeps it at least 1 so a very wide,
        // thin image still yields a valid bitmap.
        originHeigth = Math.max(1, bitmap.getHeight() * originWidth / bitmap.getWidth());
        LogUtil.i(this.getClass(), "width = " + originWidth);
        LogUtil.i(this.getClass(), "height = " + originHeigth);
        Bitmap newbm = Bitmap.createScaledBitmap(bitmap, originWidth, originHeigth, true);
        return newbm;
    }
    @JavascriptInterface
    public void setFontSize(int mType) throws Exception {
        PosPrinter.Parameters printParam = mPosPrinter.getParameters();
        printParam.setFontSize(mType);
        mPosPrinter.setParameters(printParam);
    }
    @JavascriptInterface
    public void setPrintFont(String name) throws Exception {
        // Only a relative name without ".." segments is accepted, so the resulting path stays
        // inside the system fonts folder.
        if (!isRelativeFileName(name)) {
            throw new IllegalArgumentException("invalid font name: " + name);
        }
        PosPrinter.Parameters printParam = mPosPrinter.getParameters();
        printParam.setFontName("/system/fonts/" + name);
        mPosPrinter.setParameters(printParam);
    }
    @JavascriptInterface
    public void setPrintFontByAsserts(String name) throws Exception {
        if (!isRelativeFileName(name)) {
            throw new IllegalArgumentException("invalid font name: " + name);
        }
        FileOperate.copyFileToSD(androidContext, name, ConstParam.SD_Path + "fonts/", name);

        PosPrinter.Parameters printParam = mPosPrinter.getParameters();
        printParam.setFontName(ConstParam.ASSERT_FONTS_Path + name);
        mPosPrinter.setParameters(printParam);
    }

    /**
     * Rejects null, empty, names starting with / or \, names containing NUL, and any / or \
     * separated segment that is exactly "..". For example "sub/a.ttf" and "..a.ttf" pass, while
     * "a/../b.ttf" and "\\a.ttf" fail.
     */
    private static boolean isRelativeFileName(String name) {
        if (name == null || name.length() == 0 || name.startsWith("/") || name.startsWith("\\")
                || name.indexOf('\0') >= 0) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * true writes 1 and false writes 0 to the key-stroke step setting; the print methods set false
     * at start and the event listener sets true when a job ends.
     */
    private void setPrintStepEnable(boolean bStat) {
        PosPrinter.Parameters printParam = mPosPrinter.getParameters();
        if (bStat) {
            printParam.setPrintStepByKeyStroke(1);
        } else {
            printParam.setPrintStepByKeyStroke(0);
        }
        mPosPrinter.setParameters(printParam);
    }
    @JavascriptInterface
    public void setPrintGray(int mType) throws Exception {
        PosPrinter.Parameters printParam = mPosPrinter.getParameters();
        printParam.setPrintGray(mType);
        mPosPrinter.setParameters(printParam);
    }
    @JavascriptInterface
    public void setLineSpace(int mType) throws Exception {
        PosPrinter.Parameters printParam = mPosPrinter.getParameters();
        printParam.setLineSpace(mType);
        mPosPrinter.setParameters(printParam);
    }
    @JavascriptInterface
    public void setParameters(PosPrinter.Parameters mType) throws Exception {
        mPosPrinter.setParameters(mType);
    }
    @JavascriptInterface
    public PosPrinter.Parameters getParameters() throws Exception {
        return mPosPrinter.getParameters();
    }
    @JavascriptInterface
    public void cleanCache() {
        mPosPrinter.cleanCache();
        GlobalTransData.getInstance().vData.printStr = "";
    }
    @JavascriptInterface
    public void addText(String text) {
        mPosPrinter.addTextToCurCache(text);
        // Text is appended both to the printer cache and to the global record that beginPrint
        // verifies; addBitMap adds to the cache only, so images do not appear in that record.
        GlobalTransData.getInstance().vData.printStr += text;
    }
    @JavascriptInterface
    public void addBitMap(String bmppath) {
        mPosPrinter.addBmpToCurCache(bmppath);
    }
    @JavascriptInterface
    public void beginPrint(OnPrinterListener listener) {
        ServiceManager.getInstence().verifyPrint(GlobalTransData.getInstance().vData.toPString());
        CallBackCount = 1;
        printer_callback = listener;
        printerListener.onStart();
        mPosPrinter.setOnEventListener(mPrintEventListener);
        mPosPrinter.print();
    }
    @JavascriptInterface
    public void printText(String text) {
        mPosPrinter.printText(text);
    }
    @JavascriptInterface
    public void PrintStep(int mType) throws Exception {
        mPosPrinter.setPrintCtrlFeed(mType);
    }
    @JavascriptInterface
    public int PrintStepI(int mType) throws Exception {
        return mPosPrinter.setPrintCtrlFeed(mType);
    }
    @JavascriptInterface
    public int PrintStepByBlackTag(int mType, int tag) {
        return mPosPrinter.setPrintCtrlFeed(mType, tag);
    }
    @JavascriptInterface
    public int PrintStepByBlackTagMax(int mType, int tag, int max) {
        return mPosPrinter.setPrintCtrlFeed(mType, tag, max);
    }
    @JavascriptInterface
    public boolean queryIfHavePaper() {
        PosPrinterInfo pinfo = new PosPrinterInfo();
        PosPrinter.getPrinterInfo(0, pinfo);
        if (pinfo != null) {
            if (pinfo.mHavePaper > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    @JavascriptInterface
    public void refreshCallBack(OnPrinterListener listener) {
        this.printer_callback = listener;
    }

    /**
     * Translates printer events into listener calls for the job that is running. Its results
     * depend on CallBackCount, which the print methods reset to 1.
     */
    PosPrinter.EventListener mPrintEventListener = new PosPrinter.EventListener() {

        @Override
        public void onCursorChanged(PosPrinter printer, int oldPosX, int oldPosY, int newPosX, int newPosY) {
        }

        @Override
        public void onError(PosPrinter printer, int status, int value) {
            LogUtil.i(this.getClass(), "打印onError返回 status = " + status + " extra = " + value);
            if (CallBackCount > 0) {
                switch (status) {
                    case 1:
                        printerListener.onError(-40003, LanguageUtils.getInstanse().getLanguageString("打印机过热", "Printer overheat"));
                        break;
                    case 2:
                        printerListener.onError(-40002, LanguageUtils.getInstanse().getLanguageString("打印机缺纸", "Printer out of paper"));
                        break;
                    default:
                        printerListener.onError(-40005, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
                        break;
                }
                LogUtil.i(this.getClass(), "finishBroadcast---");
                LogUtil.i(this.getClass(), "unregister");
                setPrintStepEnable(true);
                CallBackCount--;
            }
        }

        @Override
        public void onInfo(PosPrinter printer, int what, int value) {
            PosPrintStateInfo stateInfo = new PosPrintStateInfo();
            mPosPrinter.getPrintStateInfo(stateInfo);
            int status = stateInfo.mState;
            LogUtil.i(this.getClass(), "打印onInfo返回 status = " + status + " what = " + what + " extra = " + value);
            if (CallBackCount > 0) {
                switch (status) {
                    case 1:
                        printerListener.onFinish();
                        setPrintStepEnable(true);
                        break;
                    case 4:
                        printerListener.onError(-40002, LanguageUtils.getInstanse().getLanguageString("打印机缺纸", "Printer out of paper"));
                        setPrintStepEnable(true);
                        break;
                    case 5:
                        printerListener.onError(-40003, LanguageUtils.getInstanse().getLanguageString("打印机过热", "Printer overheat"));
                        setPrintStepEnable(true);
                        break;
                    case 6:
                        printerListener.onError(-40005, LanguageUtils.getInstanse().getLanguageString("其他错误", "Other errors"));
                        setPrintStepEnable(true);
                        break;
                }

            }
        }

    };

    /**
     * Internal callback contract mirroring OnPrinterListener's three events; its single instance,
     * printerListener, forwards to whatever printer_callback holds.
     */
    private interface PrinterListener {
        void onStart();

        void onFinish();

        void onError(int errorcode, String msg);
    }

    /**
     * 打印状态类，主要是设备的打印状态
     */
    private class PrintStatus {

        private PosPrintStateInfo statInfo = null;
        private int mStatus = 0;

        /**
         * 是否占线
         *
         * @return true：占线 false：空闲
         */
        @SuppressWarnings("deprecation")
        public boolean isBusy() {

            statInfo = new PosPrintStateInfo();
            mPosPrinter.getPrintStateInfo(statInfo);
            mStatus = statInfo.mState;
            // States 0 and 1 count as idle and every other state counts as busy, including the
            // out-of-paper and overheat states.
            if (mStatus != 1 && mStatus != 0) {
                LogUtil.i(this.getClass(), "打印机正忙! mStatus = " + mStatus + " details = " + getPrinterErrorDetail(mStatus));
                return true;
            }

            return false;
        }

        /**
         * 获取当前状态错误码
         *
         * @return 错误码
         */
        public int getErrorCode() {
            return mStatus;
        }

        /**
         * 获取当前错误码的详细内容
         *
         * @return 详细信息
         */
        @SuppressWarnings("deprecation")
        public String getErrorMsg() {
            return getPrinterErrorDetail(mStatus);
        }

        /**
         * 获取错误码描述
         *
         * @param errorCode 错误码
         * @return 对应错误码的语言描述
         */
        @SuppressWarnings("deprecation")
        public String getPrinterErrorDetail(int errorCode) {
            String ret = "";
            // States 2 to 5 map to typesetting, printing, out of paper and overheat; any other
            // code, including 0 and 1, reads as unknown error.
            switch (errorCode) {
                case 2:
                    ret = LanguageUtils.getInstanse().getLanguageString("正在排版", "It's typesetting");
                    break;
                case 3:
                    ret = LanguageUtils.getInstanse().getLanguageString("正在打印", "Printing");
                    break;
                case 4:
                    ret = LanguageUtils.getInstanse().getLanguageString("打印机缺纸", "Printer out of paper");
                    break;
                case 5:
                    ret = LanguageUtils.getInstanse().getLanguageString("打印机过热", "Printer overheat");
                    break;
                default:
                    ret = LanguageUtils.getInstanse().getLanguageString("未知错误", "An unknown error");
            }

            return ret;
        }

    }

    /**
     * Handles ACTION_RECONNECT_POS_SERVICE by opening the printer again with the no-argument open,
     * and only when at least one printer is reported. The opened instance replaces mPosPrinter, so
     * settings and the event listener must be applied again; the print methods do that at the
     * start of each job.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e(this.getClass(), "底层service出现异常，重新初始化打印机实例");
            // 获取打印机数量
            if (PosPrinter.getNumberOfPrinters() > 0) {
                PosPrinterInfo info = new PosPrinterInfo();
                PosPrinter.getPrinterInfo(0, info);
                if (info != null) {
                    if (info.mPixelX != 1048575) {
                        LogUtil.i(this.getClass(), "获取打印机X轴像素点长度为" + info.mPixelX);
                    }
                }

                mPosPrinter = PosPrinter.open();
            }
        }
    };
}
