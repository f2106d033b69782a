/*
 * Parses produce barcodes into a FreshCodeData holding the item number, the weight, the amount, or
 * both. parseFreshCode first checks for the PluFreshNo prefix from the system parameters, then
 * reads the accuracy and field-length parameters. It splits a 13-character code into a weight or
 * an amount (IsPluBarWght decides which), or an 18-character code into both. Each numeric field is
 * divided by its accuracy and rounded, and freshCodeFrag records which layout matched. Empty
 * input, a wrong prefix, a non-positive accuracy, any other length or an unparsable number all
 * yield null.
 */
package com.taltetro.util;

import android.content.Context;
import android.text.TextUtils;

import com.taltetro.dao.DbDao;
import com.taltetro.data.FreshCodeData;

/**
 * 果蔬码解析
 *
 */
public class FreshCodeUtil {

    private String TAG = "FreshCodeUtil";
    private static FreshCodeUtil mFreshCodeUtil = null;
    private Context mContext;

    public FreshCodeUtil(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance on the first call and returns it afterwards. The context passed on any
     * later call is ignored, so the first caller's context is kept for the object's lifetime.
     */
    public static FreshCodeUtil getInstance(Context context) {
        if (mFreshCodeUtil == null) {
            mFreshCodeUtil = new FreshCodeUtil(context);
        }
        return mFreshCodeUtil;
    }

    public FreshCodeData parseFreshCode(String sourceCode) {

        if (TextUtils.isEmpty(sourceCode)) {
            return null;
        }
        // 检测是否是果蔬码
        if (!checkIsFreshCode(sourceCode)) {
            return null;
        }


        // getSysParms is called on every parse rather than kept in a field, so a changed parameter
        // applies to the next scan.
        String PluFreshNo = DbDao.getSysParms("PluFreshNo"); // 果蔬码前缀
        String IsPluBarWght = DbDao.getSysParms("IsPluBarWght"); // 是否重量模式（否则金额模式）
        String PluFreshAmt = DbDao.getSysParms("PluFreshAmt"); // 二维码精度(金额)
        String PluFreshQty = DbDao.getSysParms("PluFreshQty"); // 二维码精度(重量)
        String WeightLen = DbDao.getSysParms("WeightLen"); // 条码中重量/金额的位数
        // These zero defaults remain when a parameter is empty. The later <= 0 checks then return
        // null instead of dividing by zero. A WeightLen of 0 makes the numeric substring empty,
        // which fails to parse and also ends in null.
        double qtyAccuracy = 0.00;// 外购条码-重量精度
        double amtAccuracy = 0.00;// 外购条码-金额精度
        int weightLength = 0; // 外购条码-重量长度
        FreshCodeData freshCodeData = null;

        try {
            if (!TextUtils.isEmpty(PluFreshAmt)) {
                amtAccuracy = Double.parseDouble(PluFreshAmt);
            }
            if (!TextUtils.isEmpty(PluFreshQty)) {
                qtyAccuracy = Double.parseDouble(PluFreshQty);
            }
            if (!TextUtils.isEmpty(WeightLen)) {
                weightLength = Integer.parseInt(WeightLen);
            }

            // Codes that are neither 13 nor 18 characters long fall through both branches and
            // return null.
            if (sourceCode.length() == 13) {

                // 果蔬码长度为13位时，可能包含金额模式和重量模式

                if (IsPluBarWght.equals("1")) {
                    // The item number runs from the end of the prefix up to index 7, so a
                    // one-character prefix leaves six characters. The value field starts at index
                    // 7 and is weightLength characters long, and any characters after it are not
                    // read.
                    String itemNo = sourceCode.substring(PluFreshNo.length(), 7);
                    double weight = Double.parseDouble(sourceCode.substring(7,
                            weightLength + 7));
                    // Checked after parsing but before dividing, because a zero accuracy would
                    // otherwise turn the result into Infinity or NaN.
                    if (qtyAccuracy <= 0) {
                        return null;
                    }
                    // 以重量模式为准
                    weight = weight / qtyAccuracy;

                    // Example with prefix "2", WeightLen 5 and PluFreshQty 1000: code
                    // 2123456012345 gives item 123456 and field 01234. That is 1234 / 1000 =
                    // 1.234, which then goes through ExtFunc.round with two places.
                    weight = ExtFunc.round(weight, 2);
                    freshCodeData = new FreshCodeData();
                    freshCodeData.itemSourceCode = sourceCode;
                    // freshCodeFrag tells callers which fields are filled: 0 sets weight and
                    // isWgtMode, 1 sets only amt, and 2 sets both amt and weight.
                    freshCodeData.freshCodeFrag = 0;
                    freshCodeData.itemNo = itemNo;
                    freshCodeData.weight = weight;
                    freshCodeData.isWgtMode = true;
                    freshCodeData.is13FreshCode = true;

                    Loger.e(TAG, "--------------- 13位条码（重量模式）-------------");
                    Loger.e(TAG, "itemNo = " + itemNo);
                    Loger.e(TAG, "weight = " + weight);
                    Loger.e(TAG, "qtyAccuracy = " + qtyAccuracy);
                } else {// 金额模式
                    String itemNo = sourceCode.substring(PluFreshNo.length(), 7);
                    double itemAmt = Double.parseDouble(sourceCode.substring(7,
                            weightLength + 7));
                    if (amtAccuracy <= 0) {
                        return null;
                    }
                    // Example with WeightLen 5 and PluFreshAmt 100: a field of 01250 becomes 1250
                    // / 100 = 12.5.
                    itemAmt = itemAmt / amtAccuracy;
                    itemAmt = ExtFunc.round(itemAmt, 2);

                    freshCodeData = new FreshCodeData();
                    freshCodeData.itemSourceCode = sourceCode;
                    freshCodeData.freshCodeFrag = 1;
                    freshCodeData.itemNo = itemNo;
                    freshCodeData.amt = itemAmt;
                    freshCodeData.is13FreshCode = true;
                    Loger.e(TAG, "--------------- 13位条码（金额模式）-------------");
                    Loger.e(TAG, "itemNo = " + itemNo);
                    Loger.e(TAG, "itemAmt = " + itemAmt);
                    Loger.e(TAG, "amtAccuracy = " + amtAccuracy);
                }
            } else if (sourceCode.length() == 18) {
                // 果蔬码长度为18位时，必定同时包含金额和重量
                String itemNo = sourceCode.substring(PluFreshNo.length(), 7);
                // The amount field starts at index 7 and uses weightLength, while the weight field
                // is always positions 12 to 16. With weightLength 5 the two fields are adjacent:
                // amount 00250 at 100 gives 2.5, weight 01500 at 1000 gives 1.5, and the last
                // character is not read.
                String itemAmtStr = sourceCode.substring(7, weightLength + 7);
                String weightStr = sourceCode.substring(12, 17);
                double amt = Double.parseDouble(itemAmtStr);
                double weight = Double.parseDouble(weightStr);
                if (amtAccuracy <= 0) {
                    return null;
                }
                if (qtyAccuracy <= 0) {
                    return null;
                }
                amt = amt / amtAccuracy;// 商品金额
                weight = weight / qtyAccuracy;// 商品重量

                amt = ExtFunc.round(amt, 2);
                weight = ExtFunc.round(weight, 2);
                freshCodeData = new FreshCodeData();
                freshCodeData.itemSourceCode = sourceCode;
                freshCodeData.freshCodeFrag = 2;
                freshCodeData.itemNo = itemNo;
                freshCodeData.amt = amt;
                freshCodeData.weight = weight;
                freshCodeData.is18FreshCode = true;

                Loger.e(TAG, "--------------- 18位条码 ---------------");
                Loger.e(TAG, "itemNo = " + itemNo);
                Loger.e(TAG, "itemAmt = " + amt);
                Loger.e(TAG, "weight = " + weight);
                Loger.e(TAG, "qtyAccuracy = " + qtyAccuracy);
                Loger.e(TAG, "amtAccuracy = " + amtAccuracy);

            }

        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught. freshCodeData is assigned after all parsing in
            // every branch, so a bad digit field ends in a null return.
            e.printStackTrace();
        }
        return freshCodeData;
    }

    /**
     * 校验是否是果蔬码
     */
    private boolean checkIsFreshCode(String source) {
        // The length check runs first, so substring never reaches past the end of a code shorter
        // than the prefix.
        String PluFreshNo = DbDao.getSysParms("PluFreshNo"); // 果蔬码前缀
        return (source.length() >= PluFreshNo.length() && PluFreshNo
                .equals(source.substring(0, PluFreshNo.length())));
    }
}
