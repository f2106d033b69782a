/*
 * Stores and reads device, printer and receipt-printing settings as strings in the DbDao system
 * parameter table. Enums are saved as their int value and read back through fromValue, which maps
 * unknown numbers to a fallback. Booleans are saved as "Y"/"N" and read case-insensitively.
 * Numbers go through Integer.parseInt, so a stored non-numeric string makes the getter throw
 * NumberFormatException. Each getter supplies its own default when the key is unset.
 */
package com.taltetro.mobilepos;

import com.taltetro.dao.DbDao;

public class SystemSettingUtils {

    public static void setDeviceType(DeviceType deviceType) {
        DbDao.setSysParms("deviceType", String.valueOf(deviceType.getValue()));
    }

    public static DeviceType getDeviceType() {
        // Example: setDeviceType(HUIPOS_S300) stores "3", which reads back as HUIPOS_S300. An
        // unset key gives "0" and so CELLPHONE.
        int type = Integer.parseInt(DbDao.getSysParms("deviceType", "0"));
        return DeviceType.fromValue(type);
    }

    public enum DeviceType {
        CELLPHONE(0), WOBOX(1), LAKALA(2), HUIPOS_S300(3), LAKALA_V8(4), JIULEI_POS(5), BASEWINP200L(6), LANDIAPOSA8(7), OUBAMAPOS(8), UXB_I9100(9);

        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        DeviceType(int value) {
            setValue(value);
        }

        public static DeviceType fromValue(int value) {
            // Only 1–9 have cases; 0, negatives and anything above 9 all fall to CELLPHONE.
            switch (value) {
                case 1:
                    return WOBOX;
                case 2:
                    return LAKALA;
                case 3:
                    return HUIPOS_S300;
                case 4:
                    return LAKALA_V8;
                case 5:
                    return JIULEI_POS;
                case 6:
                    return BASEWINP200L;
                case 7:
                    return LANDIAPOSA8;
                case 8:
                    return OUBAMAPOS;
                case 9:
                    return UXB_I9100;
                default:
                    return CELLPHONE;
            }
        }
    }

    public static void setPrinterType(PrinterType printerType) {
        DbDao.setSysParms("printerType", String.valueOf(printerType.getValue()));
    }

    public static PrinterType getPrinterType() {
        int type = Integer.parseInt(DbDao.getSysParms("printerType", "0"));
        return PrinterType.fromValue(type);
    }

    public enum PrinterType {
        none(0), bluetouch(1), network(2), serial(3);

        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        PrinterType(int value) {
            setValue(value);
        }

        public static PrinterType fromValue(int value) {
            // Unlike DeviceType, the fallback here is serial, not the zero value. 3 and any
            // unknown number, such as 7 or -1, give serial, while an unset key gives none.
            switch (value) {
                case 0:
                    return none;
                case 1:
                    return bluetouch;
                case 2:
                    return network;
                case 3:
                default:
                    return serial;
            }
        }
    }

    public static void setBluetouchPrinterName(String printerName) {
        DbDao.setSysParms("bluetouchPrinterName", printerName);
    }

    public static String getBluetouchPrinterName() {
        // Returns a fixed placeholder text, not an empty string, when no name is stored.
        return DbDao.getSysParms("bluetouchPrinterName", "未指定");
    }

    public static void setNetworkPrinterAddress(String printerAddress) {
        DbDao.setSysParms("networkPrinterAddress", printerAddress);
    }

    public static String getNetworkPrinterAddress() {
        return DbDao.getSysParms("networkPrinterAddress", "");
    }

    public static void setNetworkPrinterPort(int printerPort) {
        DbDao.setSysParms("networkPrinterPort", String.valueOf(printerPort));
    }

    public static int getNetworkPrinterPort() {
        // Returns 9100 when no port is stored.
        int port = Integer.parseInt(DbDao.getSysParms("networkPrinterPort", "9100"));
        return port;
    }

    public static void setIsPrintCompanyName(boolean isPrintCompanyName) {
        DbDao.setSysParms("isPrintCompanyName", isPrintCompanyName ? "Y" : "N");
    }

    /**
     * Company-name printing defaults to on, while item code and item price default to off. Any
     * stored value other than Y or y reads as false.
     */
    public static boolean getIsPrintCompanyName() {
        String isPrintCompanyName = DbDao.getSysParms("isPrintCompanyName", "Y");
        return isPrintCompanyName.equalsIgnoreCase("Y");
    }

    public static void setIsPrintItemCode(boolean isPrintCompanyName) {
        DbDao.setSysParms("printItemCode", isPrintCompanyName ? "Y" : "N");
    }

    public static boolean getIsPrintBillItemPrice() {
        String isPrintBillItemPrice = DbDao.getSysParms("isPrintBillItemPrice", "N");
        return isPrintBillItemPrice.equalsIgnoreCase("Y");
    }

    public static void setIsPrintBillItemPrice(boolean isPrintBillItemPrice) {
        DbDao.setSysParms("isPrintBillItemPrice", isPrintBillItemPrice ? "Y" : "N");
    }

    /**
     * Reads the printItemCode key that setIsPrintItemCode writes.
     */
    public static boolean getIsPrintItemCode() {
        String printItemCode = DbDao.getSysParms("printItemCode", "N");
        return printItemCode.equalsIgnoreCase("Y");
    }

    public static int getPrinterPaperWidth() {
        int printerPaperWidth = Integer.parseInt(DbDao.getSysParms("printerPaperWidth", "32"));
        // A stored 0 is treated as unset and becomes 32. Negative and other values pass through
        // unchanged.
        if (printerPaperWidth == 0) {
            printerPaperWidth = 32;
        }
        return printerPaperWidth;
    }

    public static void setPrinterPaperWidth(int printerPaperWidth) {
        DbDao.setSysParms("printerPaperWidth", String.valueOf(printerPaperWidth));
    }

    public static int getPrintWhiteLineNumber() {
        int printWhiteLineNumber = Integer.parseInt(DbDao.getSysParms("printWhiteLineNumber", "3"));
        // Likewise, a stored 0 becomes 3, so this getter never returns 0.
        if (printWhiteLineNumber == 0) {
            printWhiteLineNumber = 3;
        }
        return printWhiteLineNumber;
    }

    public static void setPrintWhiteLineNumber(int printWhiteLineNumber) {
        DbDao.setSysParms("printWhiteLineNumber", String.valueOf(printWhiteLineNumber));
    }

}
