/*
 * Picks, builds and opens a printer from the stored printer type and device type, and reports the
 * outcome through CompleteBlock. Every outcome is delivered through handler.post, so block runs on
 * the handler's thread. In the serial branch each device class is created and opened on the
 * calling thread. The network branch opens a WifiPrinter on a new thread, and Bluetooth setup is
 * handed to BluetoothPrinterUtils. Some outcomes report success with a null printer, so callers
 * must accept a null PrintFun even when success is true.
 */
package com.taltetro.printer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.taltetro.device.AidlDeviceServiceInterface;
import com.taltetro.mobilepos.SystemSettingUtils;

public class PrinterUtils {
    /**
     * 打印机初始化完成的回调
     */
    public interface CompleteBlock {
        /**
         * success true with a null printer occurs for the P960 model and for printer types not
         * matched below; msg is only set on failure.
         */
        void didComplete(boolean success, PrintFun printer, String msg);
    }

    // 打印机初始化方法,根据打印机类型分别初始化打印机
    public static synchronized void initPrinter(final Context c, final Handler handler, final IInterface lklservice, final CompleteBlock block) {
        SystemSettingUtils.PrinterType ptype = SystemSettingUtils.getPrinterType();
        // The Bluetooth result is posted twice in nested calls, so block runs in a later message
        // than the inner post.
        if (ptype == SystemSettingUtils.PrinterType.bluetouch) {
            // 调用蓝牙设备
            BluetoothPrinterUtils.initBluetoothPrinter(c, (success, printer, msg) -> handler.post(() -> handler.post(() ->
                    block.didComplete(success, printer, msg))));
        } else if (ptype == SystemSettingUtils.PrinterType.serial) {
            SystemSettingUtils.DeviceType atype = SystemSettingUtils.getDeviceType();
            if (SystemSettingUtils.getDeviceType() == SystemSettingUtils.DeviceType.LAKALA
                    || SystemSettingUtils.getDeviceType() == SystemSettingUtils.DeviceType.LAKALA_V8) {
                LKLPosPrinter lklPosPrinter = new LKLPosPrinter(c, (AidlDeviceService) lklservice);
                try {
                    // Open runs synchronously on the thread that called initPrinter, and that
                    // thread holds the class lock of this synchronized method meanwhile.
                    if (lklPosPrinter.Open()) {
                        handler.post(() -> block.didComplete(true, lklPosPrinter, null));
                    } else {
                        handler.post(() -> block.didComplete(false, null, "打开打印机失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure message is the exception's toString, which includes its class
                    // name.
                    handler.post(() -> block.didComplete(false,
                            null, e.toString() != null ? e.toString() : "未知错误，请设置好打印机再试"));
                }
            } else if (atype == SystemSettingUtils.DeviceType.HUIPOS_S300) {
                HuiPosPrinter hui = new HuiPosPrinter(c);
                try {
                    if (hui.Open()) {
                        handler.post(() -> block.didComplete(true, hui, null));
                    } else {
                        handler.post(() -> block.didComplete(false, null, "打开打印机失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.didComplete(false,
                            null, e.toString() != null ? e.toString() : "未知错误，请设置好打印机再试"));
                }
            } else if (atype == SystemSettingUtils.DeviceType.BASEWINP200L) {
                // P200L设备初始化
                TormeRixPrinter printer = new TormeRixPrinter(c);
                try {
                    if (printer.Open()) {
                        handler.post(() -> block.didComplete(true, printer, null));
                    } else {
                        handler.post(() -> block.didComplete(false, null, "打开打印机失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.didComplete(false,
                            null, e.toString() != null ? e.toString() : "未知错误，请设置好打印机再试"));
                }
            } else if (atype == SystemSettingUtils.DeviceType.JIULEI_POS) {
                // For JIULEI_POS the same lklservice parameter must implement
                // AidlDeviceServiceInterface; the cast is outside the try.
                JiuLeiPosPrinter jiuleiprint = new JiuLeiPosPrinter(c, (AidlDeviceServiceInterface) lklservice);
                try {
                    if (jiuleiprint.Open()) {
                        handler.post(() -> block.didComplete(true, jiuleiprint, null));
                    } else {
                        handler.post(() -> block.didComplete(false, null, "打开打印机失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.didComplete(false, null,
                            e.toString() != null ? e.toString() : "未知错误，请设置好打印机再试"));
                }
            } else if (atype == SystemSettingUtils.DeviceType.LANDIAPOSA8) {
                // On P960 models no printer object is built and success is reported with a null
                // printer.
                if (Build.MODEL.contains("P960")) {
                    handler.post(() -> block.didComplete(true, null, null));
                } else {
                    VelleRelPrinter vellerel = new VelleRelPrinter(c);
                    try {
                        if (vellerel.Open()) {
                            handler.post(() -> block.didComplete(true, vellerel, null));
                        } else {
                            handler.post(() -> block.didComplete(false, null, "打开打印机失败"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(() -> block.didComplete(false, null,
                                e.toString() != null ? e.toString() : "未知错误，请设置好打印机再试"));
                    }
                }
            } else if (atype == SystemSettingUtils.DeviceType.OUBAMAPOS) {
                OuBaMaPosPrinter oubama = new OuBaMaPosPrinter(c);
                try {
                    if (oubama.Open()) {
                        handler.post(() -> block.didComplete(true, oubama, null));
                    } else {
                        handler.post(() -> block.didComplete(false, null, "打开打印机失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.didComplete(false, null,
                            e.toString() != null ? e.toString() : "未知错误，请设置好打印机再试"));
                }
            } else if (atype == SystemSettingUtils.DeviceType.UXB_I9100) {// 宇信宝
                // UbxI9100Printer is never opened; success is reported right after construction.
                UbxI9100Printer ubxI9100Printer = new UbxI9100Printer(c);
                handler.post(() -> block.didComplete(true, ubxI9100Printer, null));
            } else {
                // Serial printers on any other device type report failure.
                handler.post(() -> block.didComplete(false, null, "未知错误，请设置好打印机再试"));
            }
        } else if (ptype == SystemSettingUtils.PrinterType.network) {
            // wifi打印机
            new Thread(() -> {
                // The WifiPrinter is built and opened on a new thread, so initPrinter returns, and
                // its lock is released, before the result is known.
                WifiPrinter printer1 = new WifiPrinter(c);
                // InitPrinter runs before Open and its return value is ignored.
                printer1.InitPrinter();
                // The width is re-read from the setting after construction, so the setting decides
                // this printer's line width.
                printer1.bytesOfLine = SystemSettingUtils.getPrinterPaperWidth();
                try {
                    if (printer1.Open()) {
                        handler.post(() -> block.didComplete(true, printer1, null));
                    } else {
                        handler.post(() -> block.didComplete(false, null, "打开打印机失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(() -> block.didComplete(false,
                            null, e.toString() != null ? e.toString() : "未知错误，请设置好打印机再试"));
                }
            }).start();
        } else {
            // Any other printer type reports success with no printer.
            handler.post(() -> block.didComplete(true, null, null));
        }
    }
}
