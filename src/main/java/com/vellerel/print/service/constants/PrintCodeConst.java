/*
 * Result codes for print operations, plus a lookup that turns a code into a message. Codes from
 * 1000 to 1006 belong to this service and have fixed Chinese descriptions in the switch below.
 * Every other value, including the device status codes listed first and ERROR_NONE, is passed to
 * the SDK's Printer.getErrorDescription.
 */
package com.vellerel.print.service.constants;

import com.landicorp.android.eptapi.device.Printer;

public class PrintCodeConst {

    /**
     * Zero means success, and PrintOpt.done sends no message for it.
     */
    public static final int ERROR_NONE = 0;

    public static final int ERROR_COMMERR = 229;

    public static final int ERROR_LOWVOL = 225;

    public static final int ERROR_LIFTHEAD = 224;

    public static final int ERROR_CUTERROR = 176;

    public static final int ERROR_CUTFAULT = 179;

    public static final int ERROR_OPENCOVER = 177;

    public static final int ERROR_PAPERENDED = 240;

    public static final int ERROR_PAPERENDING = 244;

    public static final int ERROR_HARDERR = 242;
    public static final int ERROR_OVERHEAT = 243;
    public static final int ERROR_BUFOVERFLOW = 245;
    public static final int ERROR_LOWTEMP = 227;
    public static final int ERROR_WORKON = 230;

    public static final int ERROR_BMBLACK = 248;

    public static final int ERROR_NOBM = 246;

    public static final int ERROR_BUSY = 247;

    public static final int ERROR_PENOFOUND = 252;

    public static final int ERROR_MOTORERR = 251;
    public static final int ERROR_CUTPOSITIONERR = 226;
    public static final int ERROR_CUTCLEAN = 178;

    /**
     * Codes from here on lie outside the device range and are answered by the switch below instead
     * of the SDK.
     */
    public static final int ERROR_CRASH = 1000;

    public static final int ERROR_PARAM = 1001;

    public static final int ERROR_LOGIN = 1002;

    public static final int ERROR_START = 1003;

    public static final int ERROR_MODE = 1004;

    public static final int ERROR_UNSUPPORT = 1005;


    public static final int ERROR_BUFFER_OVER_FLOW = 1006;

    /**
     * Example: 1002 yields the fixed ERROR_LOGIN text, while 240 falls to the default branch and
     * is described by Printer.getErrorDescription.
     */
    public static String getErrorDescription(int errorCode) {
        String result = null;
        switch (errorCode) {
            case ERROR_CRASH:
                result="打印崩溃";
                break;
                case ERROR_PARAM:
                    result="参数错误";
                break;
            case ERROR_LOGIN:
                result="登录服务失败";
                break;
            case ERROR_START:
                result="打印失败";
                break;
            case ERROR_MODE:
                result="打印模式错误";
                break;
            case ERROR_UNSUPPORT:
                result="不支持操作";
                break;
                case ERROR_BUFFER_OVER_FLOW:
                    result="缓存操作过多";
                break;
            default:
                result= Printer.getErrorDescription(errorCode);

        }

        return result;
    }
}
