/*
 * Turns the calls of an IPC print service into print jobs that run one at a time on a handler
 * thread. Each public call either changes in-memory settings (alignment, font size, buffer mode)
 * or builds a PrintOpt that snapshots those settings and is then queued in printOptBuffer while
 * buffer mode is on, or posted as a PRINT_ONE_OPT message. PrintHandler logs into the device
 * service, runs the job inside a Printer.Progress, blocks until it finishes or crashes, then logs
 * out. Text without a trailing newline waits in textBuffer until a later newline, or a non-text
 * call through checkToPrintText, sends the pending lines as one layout job. Static caches of
 * format, auto-truncation and valid width skip repeated printer setup, and most public methods are
 * synchronized because they share this state.
 */
package com.vellerel.print.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vellerel.print.service.constants.PrintCodeConst;
import com.vellerel.print.service.exception.PrintErrorException;
import com.vellerel.print.service.model.TextModel;
import com.vellerel.print.service.operater.BufferPrintOpt;
import com.vellerel.print.service.operater.PrintOpt;
import com.vellerel.print.service.originService.IPrintProgress;
import com.vellerel.print.service.util.BitmapUtil;
import com.vellerel.print.service.util.LogUtil;
import com.vellerel.print.service.util.PrinterHelper;
import com.vellerel.print.service.util.WrapUtil;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;
import com.landicorp.android.eptapi.utils.SystemInfomation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：IPrintService接口实现类
 * 
 */
public class PrintServiceImpl extends IPrintService.Stub {

  /** 服务端版本号 */
  private static final String SERVICE_VERSION = "1.0.0";

  /** 执行一次打印操作的消息 */
  private static final int PRINT_ONE_OPT = 1;

  /** 最大缓存大小 */
  private static final int BUFFER_MAX_SIZE = 10000;

  /** 上下文 */
  private Context context;

  /** 打印机消息处理 */
  private Handler printHandler = null;

  /** 打印缓存模式 */
  private boolean bufferMode = false;

  /**
   * Count of cuts made, shared by every instance because it is static. It is incremented on the
   * handler thread only when the printer reports a cutter, and this class never resets it.
   */
  private static int cutPaperTimes = 0;


  /** 字号缓存 */
  private Printer.Format fontFormat = new Printer.Format();

  /** 对齐方式缓存 */
  private Printer.Alignment innerAlignment = Printer.Alignment.LEFT;

  /** 打印顺序缓存 */
  private List<TextModel> textBuffer = new ArrayList<>();

  /** 打印内容缓存(手动搭配commitPrinterBuffer使用) */
  private List<PrintOpt> printOptBuffer = new ArrayList<>();

  /** 打印机当前格式、自动截断、可用宽度的缓存 */

  private static Printer.Format cacheFormat = null;
  /**
   * Cleared together with cacheFormat at the start of every handler message. The first setFormat
   * or setAutoTrunc in each job is therefore always sent to the printer.
   */
  private static Boolean cacheAutoTrunc = null;
  /**
   * Unlike the other two caches, this one is never cleared here, so the width read during the
   * first job is reused by all later jobs.
   */
  private static Integer cacheValidWidth = null;

  /**
   * handleMessage blocks the looper's thread for the length of each job, so jobs run strictly one
   * after another in the order they were posted.
   */
  public PrintServiceImpl(Context context, Looper looper) {
    this.context = context;

    // 打印消息的handler
    printHandler = new PrintHandler(context, looper);

    //初始化参数
    bufferMode = false;
    // 24 is the same default size that printerInit restores.
    PrinterHelper.initFormat(fontFormat, 24f);
    innerAlignment = Printer.Alignment.LEFT;
    textBuffer.clear();
    printOptBuffer.clear();
  }

  /**
   * 获取当前打印进度信息
   *
   * @return IPrintProgress
   */
  @Override public IPrintProgress getEptProgess() throws RemoteException {
    // A new object is built from the context on every call and does not share this service's
    // buffers or settings.
    return new PrintProgressImpl(context);
  }

  /**
   * 打印机初始化
   */
  @Override public synchronized void printerInit() throws RemoteException {
    LogUtil.d("printerInit");
    // Resets the settings and throws away both pending text and queued buffered operations without
    // printing them.
    bufferMode = false;
    innerAlignment = Printer.Alignment.LEFT;
    PrinterHelper.initFormat(fontFormat, 24f);
    textBuffer.clear();
    printOptBuffer.clear();
  }

  /**
   * 获取打印机状态
   *
   * @param callback 打印结果回调，成功，返回0
   */
  @Override public void getPrinterStatus(ICallback callback) throws RemoteException {
    LogUtil.d("getPrinterStatus");
    // Sent through executeCheckOpt, so the check runs at once even in buffer mode. A non-zero
    // status is thrown as a PrintErrorException that carries that status.
    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        int status = printer.getStatus();
        if (status != 0) {
          throw new PrintErrorException(status);
        }
      }
    };
    executeCheckOpt(printOpt);
  }

  /**
   * 打印机自检
   *
   * @param callback 打印结果回调，成功返回0
   */
  @Override public synchronized void printerSelfChecking(ICallback callback)
      throws RemoteException {
    LogUtil.d("printerSelfChecking");
    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        // Uses a local format, so the shared fontFormat and pending text are left alone. It prints
        // the same line at sizes 16, 24 and 32, then feeds 4 lines.
        Printer.Format format = new Printer.Format();
        PrinterHelper.initFormat(format, 16f);
        printer.printMixText(format, "打印机自检\n");
        PrinterHelper.initFormat(format, 24f);
        printer.printMixText(format, "打印机自检\n");
        PrinterHelper.initFormat(format, 32f);
        printer.printMixText(format, "打印机自检\n");
        printer.feedLine(4);
      }
    };
    executeCheckOpt(printOpt);
  }

  /**
   * 获取打印机模式
   *
   * @return 固定返回0
   */
  @Override public synchronized int getPrinterMode() throws RemoteException {
    LogUtil.d("getPrinterMode");
    // No mode detection is done, and the value is always 0.
    return 0;
  }

  /**
   * 获取打印机黑标距离
   *
   * @return 固定返回0
   */
  @Override public synchronized int getPrinterBBMDistance() throws RemoteException {
    LogUtil.d("getPrinterBBMDistance");
    // The value is always 0, and the printer is not queried.
    return 0;
  }

  /**
   * 获取打印机序列号
   *
   * @return 打印机序列号
   */
  @Override public synchronized String getPrinterSerialNo() throws RemoteException {
    LogUtil.d("getPrinterSerialNo");
    // The serial number comes from the device system information on every call and is not cached.
    String sn = SystemInfomation.getDeviceInfo().getSerialNo();
    LogUtil.d("serial no:" + sn);
    return sn;
  }

  /**
   * 获取服务版本号
   *
   * @return 应用版本名，获取不到时返回默认版本号
   */
  @Override public synchronized String getPrinterVersion() throws RemoteException {
    LogUtil.d("getPrinterVersion");
    String version = "";
    try{
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
      version = pi.versionName;
    }catch(Exception e){
      e.printStackTrace();
    }
    // Falls back to SERVICE_VERSION when the package lookup throws or the version name is null or
    // empty.
    if(TextUtils.isEmpty(version)){
      return SERVICE_VERSION;
    }else{
      return version;
    }
  }

  /**
   * 获取打印长度
   *
   * @return 固定返回0
   */
  @Override public synchronized int getPrintedLength() throws RemoteException {
    LogUtil.d("getPrintedLength");
    // Printed length is not tracked, and the value is always 0.
    return 0;
  }

  /**
   * 走纸
   *
   * @param n 走纸行数
   */
  @Override public synchronized void lineWrap(final int n, ICallback callback)
      throws RemoteException {
    LogUtil.d("lineWrap:" + n);
    // Pending text is flushed first, so the paper feed comes after the text already given rather
    // than before it.
    checkToPrintText();
    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        printer.feedLine(n);
      }
    };
    executePrintOpt(printOpt);
  }

  /**
   * 设置对齐方式
   *
   * @param alignment 1. 居中对齐 0. 左对齐 2. 右对齐 其他则回调错误
   * @param callback  打印结果回调，成功返回0
   */
  @Override public synchronized void setAlignment(int alignment, ICallback callback)
      throws RemoteException {
    LogUtil.d("setAlignment:" + alignment);
    // Only the in-memory alignment used by later text, bitmap, barcode and QR calls changes;
    // nothing is sent to the printer. An invalid value keeps the previous alignment and reports
    // code 1001.
    if (alignment == 0) {
      innerAlignment = Printer.Alignment.LEFT;
    } else if (alignment == 1) {
      innerAlignment = Printer.Alignment.CENTER;
    } else if (alignment == 2) {
      innerAlignment = Printer.Alignment.RIGHT;
    } else {
      LogUtil.e("对齐方式错误:" + alignment);
      WrapUtil.wrapCallback(callback)
          .onPrintResult(true, 1001, "对齐方式错误");
      return;
    }
    // call back with success
    WrapUtil.wrapCallback(callback).onPrintResult(true, 0, null);
  }

  /**
   * 设置默认字体（不生效）
   *
   * @param typeface 字体名
   * @param callback 打印结果回调，成功返回0
   */
  @Override public synchronized void setFontName(String typeface, ICallback callback)
      throws RemoteException {
    // The typeface is ignored, and the call still reports success.
    LogUtil.d("setFontName:" + typeface);
    // do nothing
    WrapUtil.wrapCallback(callback).onPrintResult(true, 0, null);
  }

  /**
   * 设置打印字号
   *
   * @param fontSize 字号
   * @param callback 打印结果回调，成功返回0
   */
  @Override public synchronized void setFontSize(float fontSize, ICallback callback)
      throws RemoteException {
    LogUtil.d("setFontSize:" + fontSize);
    // Reinitialises the shared fontFormat in place. Text already in textBuffer keeps its old size
    // because each TextModel stores its own copy.
    PrinterHelper.initFormat(fontFormat, fontSize);
    // call back with success
    WrapUtil.wrapCallback(callback).onPrintResult(true, 0, null);
  }

  /**
   * 打印普通文字
   *
   * @param text     打印文字
   * @param callback 打印结果回调，成功返回0
   */
  @Override public synchronized void printText(String text, ICallback callback)
      throws RemoteException {
    LogUtil.d("printText:" + text);
    // Uses the shared fontFormat set by setFontSize.
    innerPrintText(text, fontFormat, callback);
  }

  /**
   * 打印特殊字体文本
   *
   * @param text     打印文字
   * @param callback 打印结果回调，成功返回0
   */
  @Override public synchronized void printTextWithFont(String text, String typeface, float fontSize,
      ICallback callback) throws RemoteException {
    LogUtil.d("printTextWithFont:" + text + " typeface:" + typeface + " fontSize:" + fontSize);
    // The local format hides the field, so the shared font size stays unchanged. The typeface is
    // only logged.
    Printer.Format fontFormat = new Printer.Format();
    PrinterHelper.initFormat(fontFormat, fontSize);
    innerPrintText(text, fontFormat, callback);
  }

  /**
   * 指定比例打印
   *
   * @param colsTextArr 文字
   * @param colsWidthArr 比例
   * @param colsAlign 对齐方式
   * @param callback     打印结果回调，成功返回0
   */
  @Override public synchronized void printColumnsText(final String[] colsTextArr,
      final int[] colsWidthArr, final int[] colsAlign, ICallback callback)
      throws RemoteException {
    LogUtil.d("printColumnsText:" + colsTextArr);
    checkToPrintText();
    // The format is copied now so that a setFontSize call made before the handler runs this job
    // cannot change it.
    final Printer.Format format = PrinterHelper.copy(fontFormat);

    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        //参数异常
        if (colsTextArr == null || colsWidthArr == null || colsAlign == null) {
          LogUtil.e("printColumnsText 参数错误为空");
          throw new PrintErrorException(1001, "printColumnsText 参数错误");
        }
        //字符串数组和字长不等
        if (colsTextArr.length != colsWidthArr.length || colsTextArr.length != colsAlign.length) {
          LogUtil.e("printColumnsText 参数长度不一致");
          throw new PrintErrorException(1001, "printColumnsText 参数错误");
        }
        int sumWidth = 0;
        //设置对齐模式以及求总宽度
        Printer.Alignment[] align = new Printer.Alignment[colsAlign.length];
        for (int i = 0; i < colsAlign.length; i++) {
          if (colsAlign[i] == 0) {
            align[i] = Printer.Alignment.LEFT;
          } else if (colsAlign[i] == 1) {
            align[i] = Printer.Alignment.CENTER;
          } else if (colsAlign[i] == 2) {
            align[i] = Printer.Alignment.RIGHT;
          } else {
            LogUtil.e("printColumnsText 对齐方式错误：" + colsAlign[i]);
            throw new PrintErrorException(1001, "printColumnsText 对齐方式错误");
          }
          sumWidth += colsWidthArr[i];
        }
        //按照英文算每个英文的长度
        int ascSize = PrinterHelper.getAscPx(format);
        int totalWidth = getValidWidth(printer);
        //看如果总长度超过可打印范围了，按比例处理
        //转换成char数
        int[] widthArr = colsWidthArr;
        // Rejects empty arrays and all-zero widths before any multiplication or division.
        if (sumWidth <= 0) {
          LogUtil.e("printColumnsText 总长度错误：" + sumWidth);
          throw new PrintErrorException(1001, "printColumnsText 总长度错误");
        }
        // Widths are column units. If they fit, each is multiplied by ascSize: widths {10,6},
        // ascSize 12 and totalWidth 384 give 192 ≤ 384, so the result is {120,72}. Otherwise they
        // are scaled to the full width: {20,20} gives 480 > 384, so the result is {192,192}.
        if (sumWidth * ascSize <= totalWidth) {
          widthArr = new int[colsWidthArr.length];
          for (int i = 0; i < colsWidthArr.length; i++) {
            if (colsWidthArr[i] < 0) {
              LogUtil.e("printColumnsText 长度错误：" + colsWidthArr[i]);
              throw new PrintErrorException(1001,
                  "printColumnsText 长度错误");
            }
            widthArr[i] = colsWidthArr[i] * ascSize;
          }
        } else {
          //如果长度超过可打印范围，则需要按比例处理
          widthArr = new int[colsWidthArr.length];
          int totalWeight = 0;
          for (int i = 0; i < colsWidthArr.length; i++) {
            if (colsWidthArr[i] < 0) {
              LogUtil.e("printColumnsText 长度错误：" + colsWidthArr[i]);
              throw new PrintErrorException(1001,
                  "printColumnsText 长度错误");
            }
            totalWeight += colsWidthArr[i];
          }
          if (totalWeight == 0) {
            LogUtil.e("printColumnsText 总长度错误：" + totalWeight);
            throw new PrintErrorException(1001,
                "printColumnsText 长度错误");
          }
          for (int i = 0; i < colsWidthArr.length; i++) {
            // Integer division truncates, so the columns can add up to a little less than
            // totalWidth. For example, weights {1,1,1} at 385 give 128 each, which totals 384.
            widthArr[i] = colsWidthArr[i] * totalWidth / totalWeight;
          }
        }
        innerPrintColumn(printer, colsTextArr, format, align, widthArr);
      }
    };
    executePrintOpt(printOpt);
  }

  /**
   * 按照权重打印
   *
   * @param colsTextArr 文字
   * @param weightArr 权重
   * @param callback     打印结果回调，成功，返回0
   */
  @Override public synchronized void printColumnsString(final String[] colsTextArr,
      final int[] weightArr, final int[] colsAlign, ICallback callback) throws RemoteException {
    LogUtil.d("printColumnsString:");
    checkToPrintText();
    final Printer.Format format = PrinterHelper.copy(fontFormat);

    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        // 参数错误
        if (colsTextArr == null || weightArr == null || colsAlign == null) {
          LogUtil.e("printColumnsString 参数错误为空");
          throw new PrintErrorException(1001,
              "printColumnsString 参数错误");
        }
        if (colsTextArr.length != weightArr.length || colsTextArr.length != colsAlign.length) {
          LogUtil.e("printColumnsString 参数长度错误");
          throw new PrintErrorException(1001,
              "printColumnsString 参数错误");
        }
        //设置对齐模式
        Printer.Alignment[] align = new Printer.Alignment[colsAlign.length];
        for (int i = 0; i < colsAlign.length; i++) {
          if (colsAlign[i] == 0) {
            align[i] = Printer.Alignment.LEFT;
          } else if (colsAlign[i] == 1) {
            align[i] = Printer.Alignment.CENTER;
          } else if (colsAlign[i] == 2) {
            align[i] = Printer.Alignment.RIGHT;
          } else {
            LogUtil.e("printColumnsString 对齐方式错误:" + colsAlign[i]);
            throw new PrintErrorException(1001,
                "printColumnsString 对齐方式错误");
          }
        }
        // Unlike printColumnsText, widths here depend only on the weights and not on the font.
        // Weights {2,1,1} at 384 give {192,96,96}.
        int totalWidth = getValidWidth(printer);
        int[] widthArr = new int[weightArr.length];
        int totalWeight = 0;
        for (int i = 0; i < weightArr.length; i++) {
          if (weightArr[i] < 0) {
            LogUtil.e("printColumnsString 权重错误:" + weightArr[i]);
            throw new PrintErrorException(1001,
                "printColumnsString 权重错误");
          }
          totalWeight += weightArr[i];
        }
        for (int i = 0; i < weightArr.length; i++) {
          // The zero check sits inside the loop, so empty arrays skip it; innerPrintColumn then
          // has no rows and prints nothing.
          if (totalWeight == 0) {
            LogUtil.e("printColumnsString 总权重错误:" + totalWeight);
            throw new PrintErrorException(1001,
                "printColumnsString 权重错误");
          }
          widthArr[i] = weightArr[i] * totalWidth / totalWeight;
        }
        innerPrintColumn(printer, colsTextArr, format, align, widthArr);
      }
    };
    executePrintOpt(printOpt);
  }

  /**
   * 打印图片
   *
   * @param bitmap   图片
   * @param callback 打印结果回调，成功，返回0
   */
  @Override public synchronized void printBitmap(Bitmap bitmap, ICallback callback)
      throws RemoteException {
    LogUtil.d("printBitmap");
    checkToPrintText();
    // The alignment is captured at call time, so later setAlignment calls do not affect this
    // queued job.
    final Printer.Alignment align = innerAlignment;
    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        LogUtil.d("printBitmap align:" + align);
        int maxWidth = getValidWidth(printer);
        //图片为空
        if (bitmap == null) {
          LogUtil.e("printBitmap 参数错误 图片为空:" + bitmap);
          throw new PrintErrorException(1001,
              "printBitmap  参数错误 图片为空");
        }
        //宽度超过了最大宽度
        if (bitmap.getWidth() > maxWidth) {
          LogUtil.e("printBitmap 参数错误 图片宽度超过:" + maxWidth + " " + bitmap.getWidth());
          throw new PrintErrorException(1001,
              "printBitmap 参数错误 图片宽度超过:" + maxWidth);
        }
        ByteArrayOutputStream baos = null;
        InputStream sbs = null;
        try {
          // The bitmap is converted by BitmapUtil, then sent to printImage as a stream. Both
          // streams are closed in the finally block even when printing throws.
          baos = BitmapUtil.convert1BitBmp(bitmap);
          sbs = new ByteArrayInputStream(baos.toByteArray());
          printer.printImage(align, sbs);
        } finally {
          if (baos != null) {
            baos.close();
          }
          if (sbs != null) {
            sbs.close();
          }
        }
      }
    };
    executePrintOpt(printOpt);
  }

  /**
   * 打印一维条码
   *
   * @param data         打印的数据
   * @param symbology    条码类型（仅记录日志）
   * @param height       条码高度1~255
   * @param width        条码宽度 2~6
   * @param textPosition HRI打印位置 0-3
   *                     0 // 不打印
   *                     1 // 在条码上方打印
   *                     2 // 在条码下方打印
   *                     3 // 在条码上下方打印
   * @param callback     打印结果回调，成功，返回0
   */
  @Override public synchronized void printBarCode(final String data, final int symbology,
      final int height, final int width, final int textPosition, ICallback callback)
      throws RemoteException {
    LogUtil.d("data:" + data + " symbology:" + symbology + " height:" + height + " width:" + width
        + " textPosition" + textPosition);
    checkToPrintText();
    // Format and alignment are snapshots used for both the human-readable text lines and the
    // barcode.
    final Printer.Format format = PrinterHelper.copy(fontFormat);
    final Printer.Alignment alignment = innerAlignment;
    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        if (TextUtils.isEmpty(data)) {
          LogUtil.e("printBarCode data参数错误");
          throw new PrintErrorException(1001,
              "printBarCode data参数错误");
        }
        // Allowed ranges are height 1–255, width 2–6 and textPosition 0–3. Values 1 and 3 print
        // the data above the barcode; 2 and 3 print it below.
        if (height <= 0 || height > 255 || width < 2 || width > 6 || textPosition < 0
            || textPosition > 3) {
          LogUtil.e("printBarCode 参数错误");
          throw new PrintErrorException(1001,
              "printBarCode 参数错误");
        }
        if (textPosition == 1 || textPosition == 3) {
          // setFormat is sent only when this format differs from the one the printer was last
          // given in this job.
          if (isCacheFormat(format)) {
            printer.setFormat(format);
          }
          printer.printText(alignment, data + "\n");
        }

        // The height is rounded down to a multiple of 8, with 1 as the minimum. For example, 100
        // becomes 96, and 7 becomes 0 and then 1.
        int codeHeight = height / 8 * 8;
        if(codeHeight == 0){
          codeHeight = 1;
        }
        printer.printBarCode(alignment, width, codeHeight, data);

        if (textPosition == 2 || textPosition == 3) {
          if (isCacheFormat(format)) {
            printer.setFormat(format);
          }
          printer.printText(alignment, data + "\n");
        }
      }
    };
    executePrintOpt(printOpt);
  }

  /**
   * 打印二维条码
   *
   * @param data         打印的数据
   * @param modulesize   模块大小 1-16
   * @param errorLevel   纠错等级 (0-3)
   *                     0 - L (7%)
   *                     1 - M (15%)
   *                     2 - Q (25%)
   *                     3 - H (30%)
   * @param callback     打印结果回调，成功，返回0
   */
  @Override public synchronized void printQRCode(final String data, final int modulesize,
      final int errorLevel, ICallback callback) throws RemoteException {
    LogUtil.d("printQRCode data:" + data + " modulesize:" + modulesize + " errorLevel:" + errorLevel);
    checkToPrintText();
    final Printer.Alignment alignment = innerAlignment;
    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        if (TextUtils.isEmpty(data)) {
          LogUtil.e("printQRCode data参数错误");
          throw new PrintErrorException(1001,
              "printQRCode data参数错误");
        }
        // The module size must be 1–16. The symbology-like parameters are not passed on; the size
        // only affects the image height below.
        if (modulesize <= 0 || modulesize > 16) {
          LogUtil.e("printQRCode 参数错误");
          throw new PrintErrorException(1001,
              "printQRCode 参数错误");
        }
        int qrErrorLevel = 0;
        // Values 0–3 pass through unchanged, and any other value is rejected with code 1001.
        switch (errorLevel) {
          case 0:
            qrErrorLevel = 0;
            break;
          case 1:
            qrErrorLevel = 1;
            break;
          case 2:
            qrErrorLevel = 2;
            break;
          case 3:
            qrErrorLevel = 3;
            break;
          default:
            LogUtil.e("printQRCode errorLevel错误");
            throw new PrintErrorException(1001,
                "printQRCode errorLevel错误");
        }
        QrCode qrCode = new QrCode(data, qrErrorLevel);
        // The height grows linearly with the module size; for example, 4 gives 4*10+200 = 240.
        int imageHeight = modulesize * 10 + 200;
        printer.printQrCode(alignment, qrCode, imageHeight);
      }
    };
    executePrintOpt(printOpt);
  }

  /**
   * 打印原始文本
   *
   * @param text     打印文字
   * @param callback 打印结果回调，成功，返回0
   */
  @Override public synchronized void printOriginalText(String text, ICallback callback)
      throws RemoteException {
    // Nothing is printed, and pending text is not flushed; the call always reports code 1005.
    LogUtil.d("printOriginalText text:" + text);
    // not support
    WrapUtil.wrapCallback(callback)
        .onPrintResult(true, 1005,
            PrintCodeConst.getErrorDescription(1005));
  }

  /**
   * 进入打印机缓存模式
   *
   * @param clean 是否清除之前的缓存
   */
  @Override public synchronized void enterPrinterBuffer(boolean clean) throws RemoteException {
    LogUtil.d("enterPrinterBuffer:" + clean);
    // The flush happens before buffer mode is switched on. Outside buffer mode, earlier pending
    // text is therefore printed at once instead of being queued.
    checkToPrintText();
    // With clean false, operations queued earlier stay in the buffer and are committed together
    // with the new ones.
    if (clean) {
      printOptBuffer.clear();
    }
    bufferMode = true;
  }

  /**
   * 打印缓存模式中的内容
   */
  @Override public synchronized void commitPrinterBuffer() throws RemoteException {
    LogUtil.d("commitPrinterBuffer");
    // A null callback means no result is reported for the committed batch.
    commitPrinterBufferWithCallback(null);
  }

  /**
   * 打印缓存模式中的内容
   *
   * @param callback 打印结果回调，成功，返回0
   */
  @Override public synchronized void commitPrinterBufferWithCallback(ICallback callback)
      throws RemoteException {
    LogUtil.d("commitPrinterBufferWithCallback");
    checkToPrintText();
    // Buffer mode stays on after the commit. Outside buffer mode this reports code 1004 and prints
    // nothing.
    executeBufferPrint(callback);
  }

  /**
   * 退出打印机缓存模式
   */
  @Override public synchronized void exitPrinterBuffer(boolean commit) throws RemoteException {
    LogUtil.d("exitPrinterBuffer:" + commit);
    exitPrinterBufferWithCallback(commit, null);
  }

  /**
   * 退出打印机缓存模式，可选择先打印缓存中的内容
   */
  @Override public synchronized void exitPrinterBufferWithCallback(boolean commit,
      ICallback callback) throws RemoteException {
    LogUtil.d("exitPrinterBufferWithCallback:" + commit);
    // Pending text is flushed while buffer mode is still on, so it joins the queue.
    checkToPrintText();
    // With commit false, the queued operations are not cleared. They are kept for a later
    // enterPrinterBuffer(false) and commit.
    if (commit) {
      executeBufferPrint(callback);
    }
    bufferMode = false;
  }

  /**
   * 切割纸张
   *
   * @param callback 打印结果回调，成功，返回0
   */
  @Override public synchronized void cutPaper(ICallback callback) throws RemoteException {
    LogUtil.d("cutPaper");
    checkToPrintText();
    PrintOpt printOpt = new PrintOpt(callback) {
      @Override protected void executePrint(Printer printer) throws Exception {
        // Without a cutter the job does nothing, the count stays the same, and the job still
        // finishes normally. With a cutter it feeds 3 lines before cutting.
        if(printer.isSupportCutter()) {
          printer.feedLine(3);
          printer.cutPaper();
          cutPaperTimes++;
        }
      }
    };
    executePrintOpt(printOpt);
  }

  /**
   * 获取累计切纸次数
   *
   * @return 累计切纸次数
   */
  @Override public synchronized int getCutPaperTimes() throws RemoteException {
    LogUtil.d("getCutPaperTimes");
    // The count comes from the static counter, so it includes cuts made through every instance.
    return cutPaperTimes;
  }

  /**
   * 打开钱箱
   *
   * @param callback 打印结果回调，成功，返回0
   */
  @Override public void openDrawer(ICallback callback) throws RemoteException {
    // This method is not synchronized and touches no shared state; it always reports code 1005.
    LogUtil.d("doesn't support");
    // not support
    WrapUtil.wrapCallback(callback)
        .onPrintResult(true, 1005,
            PrintCodeConst.getErrorDescription(1005));
  }

  /**
   * 获取打开钱箱累计次数
   *
   * @return 打开钱箱累计次数
   */
  @Override public synchronized int getOpenDrawerTimes() throws RemoteException {
    LogUtil.d("getOpenDrawerTimes");
    // Drawer openings are not tracked, and the value is always 0.
    return 0;
  }

  /**
   * 底层打印 RAW数据
   *
   * @param data     打印数据
   * @param callback 打印结果回调，成功，返回0
   */
  @Override public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
    // The data is ignored, and the call always reports code 1005.
    LogUtil.d("sendRAWData doesn't support");
    // not support
    WrapUtil.wrapCallback(callback)
        .onPrintResult(true, 1005,
            PrintCodeConst.getErrorDescription(1005));
  }


  /**
   * 清除缓存
   */
  @Override public synchronized void clearBuffer() throws RemoteException {
    LogUtil.d("clearBuffer");
    // Drops pending text and queued operations but leaves buffer mode, alignment and font size as
    // they are.
    textBuffer.clear();
    printOptBuffer.clear();
  }

  /**
   * 获取打印机Modal
   *
   * @return 型号
   */
  @Override public String getPrinterModal() throws RemoteException {
    LogUtil.d("model:" + Build.MODEL);
    // Reports the device model from the platform build information.
    return Build.MODEL;
  }

  /**
   * 静态类 防止内部泄漏
   */
  private static class PrintHandler extends Handler {
    Context context;

    PrintHandler(Context context, Looper looper) {
      super(looper);
      this.context = context;
    }

    @Override public void handleMessage(Message msg) {
      LogUtil.d("msg:" + msg);
      PrintOpt printOpt;
      int what = msg.what;
      switch (what) {
        // Result codes used here are 1002 when login fails, 1003 when the job cannot start, 1000
        // on a crash, and otherwise the printer's finish code.
        case PRINT_ONE_OPT:
          printOpt = (PrintOpt) msg.obj;
          if (printOpt == null) {
            LogUtil.e("printOpt is null");
            return;
          }
          try {
            // A login happens for each job, and every exit path after it logs out again.
            DeviceService.login(context);
          } catch (Exception e) {
            e.printStackTrace();
            printOpt.done(1002);
            return;
          }
          // Each job is a new printer session, so the format and auto-truncation caches are
          // cleared to force the first settings to be sent again.
          cacheFormat = null;
          cacheAutoTrunc = null;
          //开启打印任务流程
          final ConditionVariable cv = new ConditionVariable();
          Printer.Progress progress = new Printer.Progress() {

            @Override public void doPrint(Printer printer) throws Exception {
              // When the operation reports that it did nothing, a status read is still sent to the
              // printer within the job.
              boolean result = printOpt.doPrint(printer);
              if (!result) {
                LogUtil.d("doPrint do nothing???");
                printer.getStatus();
              }
              LogUtil.d("doPrint done:" + printOpt);
            }

            @Override public void onFinish(int code) {
              LogUtil.d("onFinish:" + code);
              // Opens the condition variable first, which releases handleMessage, then reports the
              // code to the operation.
              cv.open();
              printOpt.done(code);
            }

            @Override public void onCrash() {
              LogUtil.d("onCrash");
              cv.open();
              printOpt.done(1000);
            }
          };

          try {
            // If start throws, neither onFinish nor onCrash will come, so the handler returns here
            // without blocking.
            progress.start();
          } catch (RequestException e) {
            e.printStackTrace();
            printOpt.done(1003);
            DeviceService.logout();
            return;
          }
          // Waits here until onFinish or onCrash; the next queued message waits as well.
          cv.block();
          DeviceService.logout();
          break;
        default:
          break;
      }
    }
  }


  /**
   * 实际的打印函数
   *
   * @param printer 打印机对象
   * @param colsTextArr 打印文字
   * @param format 文字格式
   * @param align 对齐格式
   * @param widthArr 每列宽度
   */
  private void innerPrintColumn(Printer printer, final String[] colsTextArr, Printer.Format format, Printer.Alignment[] align, int[] widthArr)
          throws Exception {

    List<List<String>> lists = new ArrayList<>();
    // 只有一列且明显窄于可用宽度时，使用整行宽度
    int validWidth = getValidWidth(printer);
    // A single column narrower than the valid width by more than 100 is widened to the full width.
    // With a valid width of 384, a width of 120 becomes 384, while 300 stays 300. The caller's
    // array is changed in place.
    if (widthArr.length == 1 && widthArr[0] < (validWidth - 100)) {
      LogUtil.d("reset width:" + widthArr[0] + " to " + validWidth);
      widthArr[0] = validWidth;
    }

    int max = 0;
    for (int i = 0; i < colsTextArr.length; i++) {
      // Each cell is broken into lines that fit its column width in this format, and max becomes
      // the tallest column's line count.
      List<String> list = PrinterHelper.splitString(colsTextArr[i], format, widthArr[i]);
      lists.add(list);
      if (lists.get(i).size() > max) {
        max = lists.get(i).size();
      }
    }

    // 行数不够的列填空
    for (int i = 0; i < lists.size(); i++) {
      for (int j = lists.get(i).size(); j < max; j++) {
        lists.get(i).add("");
      }
    }

    //依次按照行来打印 此时已经是单列了
    for (int i = 0; i < max; i++) {
      StringBuilder sb = new StringBuilder();
      for (int j = 0; j < lists.size(); j++) {
        // fillText pads each cell to its column width with its alignment, and the cells are joined
        // into one printed line.
        sb.append(PrinterHelper.fillText(lists.get(j).get(i), format, align[j], widthArr[j]));
      }
      sb.append("\n");
      // Auto-truncation is switched off so the padded line is not cut; the call is sent only when
      // the cached value differs.
      if (isCacheAutoTrunc(false)) {
        printer.setAutoTrunc(false);
      }
      if (isCacheFormat(format)) {
        printer.setFormat(format);
      }
      printer.printText(sb.toString());
    }
  }

  /**
   * 实际的文字打印函数
   *
   * @param text 打印文字
   * @param fontFormat 字体格式
   * @throws RemoteException 异常
   */
  private void innerPrintText(final String text, final Printer.Format fontFormat, ICallback callback) throws RemoteException{
    LogUtil.d("innerPrintText:"+text);
    // Null or empty text queues nothing. Success is reported only outside buffer mode and only
    // when a callback is given.
    if(TextUtils.isEmpty(text)){
      LogUtil.d("empty text!");
      if(!bufferMode){
        if (callback != null) {
          WrapUtil.wrapCallback(callback).onPrintResult(true, 0, null);
        }
      }
      return;
    }
    // A limit of -1 keeps trailing empty strings. "a\nb\n" gives ["a","b",""], while "abc" gives
    // ["abc"], which goes to the single-segment path below.
    String[] arr = text.split("\n", -1);
    LogUtil.d("arr size:"+arr.length);
    if (arr.length >= 2) {
      //如果含有\n 为了方便排版，先把除去\n之外的内容缓存 最后一个单独存。先做排版，在执行
      //**************//** 加入缓存 *******************************///
      for (int i = 0; i < arr.length - 1; i++) {
        // If the limit is reached partway through, the segments already added stay in textBuffer
        // and code 1006 is reported.
        if (textBuffer.size() >= BUFFER_MAX_SIZE) {
          LogUtil.d("text buffer already over flow:" + text);
          WrapUtil.wrapCallback(callback).onPrintResult(true, 1006,
                  PrintCodeConst.getErrorDescription(1006));
          return;
        }
        // Each complete line stores its own format copy and the current alignment, so later
        // setFontSize or setAlignment calls do not change it.
        TextModel textModel = new TextModel(PrinterHelper.copy(fontFormat), innerAlignment, arr[i] + "\n");
        textBuffer.add(textModel);
      }
      //**************//** 发起排版 ***********************///
      final List<TextModel> tmpBuffer = new ArrayList<>(textBuffer);
      textBuffer.clear();
      if(!"".equals(arr[arr.length-1])){
        TextModel textModel = new TextModel(PrinterHelper.copy(fontFormat), innerAlignment, arr[arr.length-1]);
        textBuffer.add(textModel);
      }
      PrintOpt printOpt = new PrintOpt(callback) {
        @Override
        protected void executePrint(Printer printer) throws Exception {
          LogUtil.e("pint text buffer:" + tmpBuffer);
          int totalSize = getValidWidth(printer);
          LogUtil.e("valid width:" + totalSize);
          // splitLines groups the models into printed lines that fit the valid width.
          List<List<TextModel>> lines = PrinterHelper.splitLines(tmpBuffer, totalSize);
          for (List<TextModel> line : lines) {
            //如果是空行直接打印空串或者\n
            if (line.isEmpty() || line == null) {
              //打印空串或者\n
              printer.println(" ");
              continue;
            }
            Printer.Format format = null;
            boolean change = false;
            StringBuilder textBuilder = new StringBuilder();
            for (TextModel textModel : line) {
              textBuilder.append(textModel.getText());
              if (format == null) {
                format = textModel.getFormat();
              } else {
                // A line counts as mixed when any model's ASCII size or scale differs from the
                // first model's.
                if (format.getAscSize() != textModel.getFormat().getAscSize()
                        || format.getAscScale() != textModel.getFormat().getAscScale()) {
                  change = true;
                }
              }
            }
            //如果字体存在变化，详细打印，同行不同字号字体：
            if (change) {
              // Mixed lines are completed by fillLine, and each piece is printed with its own
              // format through printMixText.
              line = PrinterHelper.fillLine(line, totalSize);
              for (TextModel textModel : line) {
                format = textModel.getFormat();
                String text = textModel.getText();
                printer.printMixText(format, text);
              }
            } else {
              // Uniform lines are printed in one call. The alignment comes from the line's last
              // model, and setFormat is sent only when the format differs from the cache.
              Printer.Alignment alignment = line.get(line.size() - 1).getAlignment();
              if (isCacheFormat(format)) {
                printer.setFormat(format);
              }
              printer.printText(alignment, textBuilder.toString());

            }

          }
        }
      };
      executePrintOpt(printOpt);
      return;
    }
    // Text with no newline is only held in textBuffer. It is printed later, when a newline arrives
    // or a non-text call flushes it.
    if(textBuffer.size() >= BUFFER_MAX_SIZE){
      LogUtil.d("text buffer over flow:"+text);
      WrapUtil.wrapCallback(callback).onPrintResult(true, 1006, PrintCodeConst.getErrorDescription(1006));
      return;
    }
    TextModel textModel = new TextModel(PrinterHelper.copy(fontFormat), innerAlignment, text);
    textBuffer.add(textModel);
    // In buffer mode the callback is not called for text that is only held here.
    if(!bufferMode && callback != null){
      LogUtil.d("add text:"+text);
      WrapUtil.wrapCallback(callback).onPrintResult(true, 0, null);
    }
  }

  /**
   * 提交打印缓冲区中内容
   * @param callback
   */
  private void executeBufferPrint(ICallback callback){
    // Outside buffer mode, code 1004 is reported and the queue is left untouched.
    if(!bufferMode){
      int errCode = 1004;
      if(callback != null){
        try {
          WrapUtil.wrapCallback(callback).onPrintResult(true, errCode, PrintCodeConst.getErrorDescription(errCode));
        } catch (RemoteException e) {
          e.printStackTrace();
        }
      }
      return;
    }
    // The whole queue is posted as one message, so the buffered operations run as a single printer
    // job. printOptBuffer is then cleared for the next batch.
    BufferPrintOpt bufferPrintOpt = new BufferPrintOpt(callback, printOptBuffer);
    Message message = printHandler.obtainMessage(PRINT_ONE_OPT, bufferPrintOpt);
    printHandler.sendMessage(message);
    printOptBuffer.clear();
  }

  /**
   * 执行打印操作，缓存模式下先加入缓冲区
   *
   * @param printOpt 打印对象
   */
  private void executePrintOpt(PrintOpt printOpt) {
    //如果当前是缓冲区打印模式
    if (bufferMode) {
      // When the queue is full, the operation is finished at once with code 1006 and is not
      // queued.
      if (printOptBuffer.size() >= BUFFER_MAX_SIZE) {
        LogUtil.d("printOptBuffer size until max:" + printOptBuffer.size());
        printOpt.done(1006);
        return;
      }
      printOptBuffer.add(printOpt);
      return;
    }
    Message message = printHandler.obtainMessage(PRINT_ONE_OPT, printOpt);
    printHandler.sendMessage(message);
  }

  /**
   * 执行检查操作，不经过缓冲区
   *
   * @param printOpt 打印对象
   */
  private void executeCheckOpt(PrintOpt printOpt) {
    // Buffer mode is ignored, so status checks and self-tests run immediately even while
    // operations are being buffered.
    Message message = printHandler.obtainMessage(PRINT_ONE_OPT, printOpt);
    printHandler.sendMessage(message);
  }

  /**
   * 检查文字缓冲区是否打印完成
   */
  private void checkToPrintText() {
    //如果文字缓冲区还有内容，则打印时换行
    if (!textBuffer.isEmpty()) {
      // innerPrintText("\n") splits into ["",""], which appends a line-ending model and sends all
      // pending text as one layout job with no callback.
      LogUtil.d("textBuffer is not empty, to print \\n");
      try {
        innerPrintText("\n", fontFormat, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 设置文字缓存的函数
   *
   * @param format 缓存的格式
   * @return 是否需要刷新缓存内容
   */
  private boolean isCacheFormat(Printer.Format format) {
    // Returns true when the printer needs a setFormat call. The first call after a cache reset
    // stores the format and returns true. After that, a null format returns false, and a format
    // that matches on all four size and scale values returns false.
    boolean result = true;
    if (cacheFormat == null) {
      cacheFormat = format;
      LogUtil.d("first change text format:" + cacheFormat);
    } else {
      if (format == null) {
        result = false;
      } else {
        if (format.getAscScale() == cacheFormat.getAscScale()
                && format.getAscSize() == cacheFormat.getAscSize()
                && format.getHzScale() == cacheFormat.getHzScale()
                && format.getHzSize() == cacheFormat.getHzSize()) {
          result = false;
        } else {
          cacheFormat = format;
          LogUtil.d("change text format:" + cacheFormat);
        }
      }
    }
    return result;
  }

  /**
   *
   * 设置是否自动截断的缓存函数
   * @param autoTrunc 是否自动截断
   * @return true为不一致需重新设置
   */
  private boolean isCacheAutoTrunc(boolean autoTrunc){
    // Returns true and stores the value when it is the first in the job or differs from the cached
    // one. A repeated value returns false, so the printer call is skipped.
    boolean result = true;
    if(cacheAutoTrunc == null){
      cacheAutoTrunc = autoTrunc;
    } else {
      if(autoTrunc == cacheAutoTrunc){
        result = false;
      } else {
        cacheAutoTrunc = autoTrunc;
      }
    }
    return result;
  }

  /**
   * 获取可用宽度缓存
   *
   * @param printer
   * @return 宽度
   */
  private int getValidWidth(Printer printer){
    // Only the first call ever queries the printer, and every later job reuses that width.
    if(cacheValidWidth == null){
      cacheValidWidth = printer.getValidWidth();
    }
    return cacheValidWidth;
  }
}
