/*
 * Builds and stores bill numbers from system parameters: PosId, BranchNo, MaxFlowNoDate,
 * MaxFlowNoNumber and CURRENT_BILL_NO_KEY. checkPosId and checkDateAndFlowNo reconcile the stored
 * date and flow counter with a new device id or with server values, and clear local sale data
 * through clearData when they disagree. getCurrentBillNo returns the stored number and creates one
 * through getNewBillNo when it is empty; getNewBillNo joins branch, device, date and a zero-padded
 * flow number in a layout chosen by ProductVersion and can save the result through init.
 * generateNewBillNoFromCurrentBillNo advances the stored number in place by reading the date and
 * flow number from its tail.
 */
package com.taltetro.util;

import android.content.Context;
import android.text.TextUtils;

import com.taltetro.commom.DateUtils;
import com.taltetro.dao.DatabaseManager;
import com.taltetro.dao.DbDao;
import com.taltetro.mobilepos.ApplicationContext;

import java.util.Date;

public class BillNoUtil {
    private static String TAG = "BillNoUtil";

    // 换了收银机，清空数据，并重置单号的 MaxFlowNoDate 和 MaxFlowNoNumber
    public static void checkPosId(String currentPosId) {
        // Compared case-insensitively; a null currentPosId never matches, so it also clears the
        // data.
        if (!(DbDao.getSysParms("PosId").equalsIgnoreCase(currentPosId))) {
            // 清空数据
            clearData();
            // 重置单号的 MaxFlowNoDate 和 MaxFlowNoNumber
            DbDao.setSysParms("MaxFlowNoDate", "");
            // An empty date makes getNewBillNo reset its counter to 0, so the next number after a
            // device change uses flow 1.
            DbDao.setSysParms("MaxFlowNoNumber", "0");
            // 更新收银机号码
            DbDao.setSysParms("PosId", currentPosId);
        }
    }

    // 检查单号的日期和流水单号，日期变化或本地流水号不大于服务器流水号时清空数据
    public static void checkDateAndFlowNo(String billNoDataFromServer, String flowNoDataFromServer) {
        String localMaxFlowNoDate = DbDao.getSysParms("MaxFlowNoDate");
        String localMaxFlowNoNumber = DbDao.getSysParms("MaxFlowNoNumber");

        // On a date change the counter is reset to "0", so the check below always adopts a
        // non-negative server value.
        if (!localMaxFlowNoDate.equalsIgnoreCase(billNoDataFromServer)) { // 若日期发生了变化
            clearData();
            localMaxFlowNoNumber = "0";
            localMaxFlowNoDate = billNoDataFromServer;
        }

        // Compares as numbers, so the two values need not share a width. On a tie or a larger
        // server value, local data is cleared and the server value is adopted.
        if(ExtFunc.parseInt(localMaxFlowNoNumber) <= ExtFunc.parseInt(flowNoDataFromServer)) { // 若本地流水号不大于服务器流水号
            // Example: local 12 and server 15 clears the data and stores 15; local 20 and server
            // 15 keeps 20.
            clearData();
            localMaxFlowNoNumber = flowNoDataFromServer;
        }

        // Both values are written back even when neither check changed them.
        DbDao.setSysParms("MaxFlowNoDate", localMaxFlowNoDate);
        DbDao.setSysParms("MaxFlowNoNumber", localMaxFlowNoNumber);
    }

    private static void clearData() {
        // Emptying the current bill number makes the next getCurrentBillNo generate a new one.
        DbDao.setSysParms("CURRENT_BILL_NO_KEY", "");
        DbDao.delete("sale_flow");
        DbDao.delete("current_use_member");
        DatabaseManager.clearPayFlow();
    }

    /**
     * 获取保存的当前单号，为空时生成新单号
     * @return 返回单号
     */
    public static String getCurrentBillNo() {
        String currentBillNo = DbDao.getSysParms("CURRENT_BILL_NO_KEY");
        Loger.e(TAG, "getCurrentBillNo()-currentBillNo = " + currentBillNo);
        if (TextUtils.isEmpty(currentBillNo.trim())) { // 若该单号为空，就生成新单号
            // Passing true saves the new number, so later calls return the same number until it is
            // cleared.
            currentBillNo = getNewBillNo(true);
        }
        return currentBillNo;
    }

    /**
     * For callers that pass a context: the same as getCurrentBillNo(), the context is not used.
     */
    public static String getCurrentBillNo(Context context) {
        return getCurrentBillNo();
    }

    /**
     * For callers that pass a context: the same as getNewBillNo(isSaveData), the context is not
     * used.
     */
    public static String getNewBillNo(Context context, boolean isSaveData) {
        return getNewBillNo(isSaveData);
    }

    public static String getNewBillNo(boolean isSaveData) {
        String posId = DbDao.getSysParms("PosId");
        String branchNo = DbDao.getSysParms("BranchNo");
        String currentDate = DateUtil.getToday().replace("-", "");
        String MaxFlowNoDate = DbDao.getSysParms("MaxFlowNoDate");
        String MaxFlowNoNumber = DbDao.getSysParms("MaxFlowNoNumber");

        // Integer.parseInt throws NumberFormatException on a stored value that is not a number.
        int currentFlowNo = TextUtils.isEmpty(MaxFlowNoNumber) ? 0 : Integer.parseInt(MaxFlowNoNumber);
        // 若日期发生了变化，则流水号重新从1算起
        if (!TextUtils.isEmpty(MaxFlowNoDate)) {
            // A plain string comparison: if today is not later than the stored date, the stored
            // date is used and the counter continues; only a later day restarts it from 0.
            if(currentDate.compareToIgnoreCase(MaxFlowNoDate) <= 0) {
                currentDate = MaxFlowNoDate;
            } else {
                currentFlowNo = 0;
            }
        } else {
            currentFlowNo = 0;
        }

        int flowNo;
        flowNo = currentFlowNo + 1;
        if ((ApplicationContext.ProductVersion.equals("2")) || (ApplicationContext.ProductVersion.equals("9")) ||
                (ApplicationContext.ProductVersion.equals("8")) ||
                (ApplicationContext.ProductVersion.equals("14"))) {
            // Five-digit formats wrap after 99999 and the others after 9999, so 9999 + 1 = 10000
            // becomes 1 in a four-digit format.
            if (flowNo > 99999) {
                flowNo = 1;
            }
        } else if (flowNo > 9999) {
            flowNo = 1;
        }

        String newBillNo;
        // 新的单号由门店号、收银机号、日期和流水号组成，格式随 ProductVersion 而定
        if ((ApplicationContext.ProductVersion.equals("2")) || (ApplicationContext.ProductVersion.equals("9")) ||
                (ApplicationContext.ProductVersion.equals("8")) ||
                (ApplicationContext.ProductVersion.equals("14"))) {
            // The branch number needs at least four characters, or substring throws; the date
            // drops its first two characters, and flow 42 is written as "00042".
            newBillNo = branchNo.substring(0, 4) + posId + currentDate.substring(2, currentDate.length())
                    + String.format("%05d", flowNo);
        } else if ((ApplicationContext.ProductVersion.equals("7")) || (ApplicationContext.ProductVersion.equalsIgnoreCase("17"))) {
            // The device id comes first, then the first two branch characters, the six-character
            // date and a four-digit flow number.
            newBillNo = posId + branchNo.substring(0, 2) + currentDate.substring(2, currentDate.length())
                    + String.format("%04d", flowNo);
        } else {
            // The full date and a four-digit flow number, with no branch part.
            newBillNo = posId + currentDate + String.format("%04d", flowNo);
        }
        Loger.e(TAG, "getNewBillNo()-newBillNo = " + newBillNo);

        // With false the number is only computed; the counter is not advanced, so repeated calls
        // return the same number.
        if (isSaveData)
            init(newBillNo, currentDate, flowNo);

        return newBillNo;
    }

    public static void init(String billNo, String date, int flowNo) {
        //初始化当前单号和日期、流水单号
        DbDao.setSysParms("CURRENT_BILL_NO_KEY", billNo);
        DbDao.setSysParms("MaxFlowNoDate", date);
        DbDao.setSysParms("MaxFlowNoNumber", String.valueOf(flowNo));
    }

    public static void generateNewBillNoFromCurrentBillNo() {
        String billNo = getCurrentBillNo();

        // These widths must match the formats in getNewBillNo: a five-digit flow number for
        // versions 2, 9, 8 and 14, and a six-character date for those and for 7 and 17.
        int flowLen = 4;

        if ((ApplicationContext.ProductVersion.equals("2")) || (ApplicationContext.ProductVersion.equals("9")) ||
                (ApplicationContext.ProductVersion.equals("8")) ||
                (ApplicationContext.ProductVersion.equals("14")))
            flowLen = 5;

        int billDateLen = 8;
        if ((ApplicationContext.ProductVersion.equals("2")) || (ApplicationContext.ProductVersion.equals("9")) ||
                (ApplicationContext.ProductVersion.equals("8")) ||
                (ApplicationContext.ProductVersion.equals("14")) ||
                (ApplicationContext.ProductVersion.equals("7")) || (ApplicationContext.ProductVersion.equalsIgnoreCase("17")))
            billDateLen = 6;

        // The date field sits just before the flow number at the end; a bill number shorter than
        // billDateLen + flowLen makes substring throw.
        String dateInCurrentBillNo = billNo.substring(billNo.length() - (billDateLen + flowLen), billNo.length() - flowLen);

        Date d = new Date();
        String currDate = DateUtils.stringFromDate(d, "yyyyMMdd");

        // Saved as the full eight-character form of today's date, whichever bill format is in use.
        DbDao.setSysParms("MaxFlowNoDate", currDate); // 保存日期

        if (billDateLen == 6) {
            // Six-character formats compare against today without its first two digits.
            currDate = currDate.substring(2);
        }

        // 收银单号里面的流水号
        String billWFlowNo = billNo.substring(billNo.length() - flowLen);
        int currFlowNo = ExtFunc.parseInt(billWFlowNo);

        // 获取手机本地的 最大流水号
        String localMaxFlowNo = DbDao.getSysParms("MaxFlowNoNumber");
        int maxFlowNo = ExtFunc.parseInt(localMaxFlowNo);

        int flowNo = currFlowNo + 1;
        //若收银单号里面的流水号不是当天的单号
        if (!currDate.contains(dateInCurrentBillNo)) {
            flowNo = 1;//那么当天的流水号就要从1开始
        } else if (flowNo <= maxFlowNo) {
            // 新流水号必须大于本地最大流水号
            flowNo = maxFlowNo + 1;
        }

        //初始化当前单号和日期、流水单号
        String newBillNo = billNo.substring(0, billNo.length() - (billDateLen + flowLen)) + currDate;
        // Everything before the date, such as the branch and device part, is kept from the old
        // number, and today's date and the padded flow number are appended.
        newBillNo = newBillNo + ((flowLen == 4) ? String.format("%04d", flowNo) : String.format("%05d", flowNo));
        DbDao.setSysParms("CURRENT_BILL_NO_KEY", newBillNo);

        // The stored counter becomes the flow number just used, so getNewBillNo continues from it.
        DbDao.setSysParms("MaxFlowNoNumber", String.valueOf(flowNo));
    }
}
