/*
 * Decides which features are switched on for the running product edition. Each static method
 * compares the shared string ApplicationContext.ProductVersion with a fixed list of values and
 * returns true on the first match. Nothing is cached, so each result follows whatever that field
 * holds at the moment of the call. The methods are independent and need no call order. The field
 * must not be null, because equalsIgnoreCase is called on it. A value outside a method's list,
 * such as "05" or " 5", gives false, since nothing is trimmed or parsed as a number.
 */
package com.taltetro.commom;

import com.taltetro.mobilepos.ApplicationContext;

/**
 * Holds only static checks and no state; letting another edition use a feature means adding one
 * more comparison to that method's chain.
 */
public class ProductFunction {

    /**
     * True only for "5"; "16", which joins "5" in many other lists, returns false here.
     */
    public static boolean isYhSummaryEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5");
    }

    /**
     * Checks the same single value "10" as isVipCouponTicketEnable, so the two always agree.
     */
    public static boolean isClsBrandSalesummaryEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("10");
    }

    /**
     * True for "13" or "9"; "13" also turns on isNotifierEnable, "9" does not.
     */
    public static boolean isYHBillStockEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9");
    }
    /**
     * Only version "13" passes this check.
     */
    public static boolean isNotifierEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("13");
    }

    /**
     * Accepts "5" or "16"; every other edition, including "7" and "17", gets false.
     */
    public static boolean YHMOBillMemoEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16");
    }


    /**
     * Five values are accepted: "5", "16", "9", "13" and "17"; "7" is not among them, although
     * "17" is.
     */
    public static boolean isPriceAdjustmentBillEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17");
    }

    /**
     * Accepts "5", "7", "17", "13" and "9" but not "16"; for version "16" all five comparisons
     * fail and the result is false.
     */
    public static boolean isSaleManBusinessQueryEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9");
    }

    /**
     * Uses the same pair, "1" and "13", as isMemberBirthInfoQueryEnable, so both switch on
     * together.
     */
    public static boolean isBranchStockQueryEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13");
    }

    /**
     * Accepts "5", "16", "7", "17" and "9"; "13" is absent, so for "13" this is false while
     * isPreSellEnable is true.
     */
    public static boolean isDeliveryEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9");
    }

    /**
     * Same single value "10" as isClsBrandSalesummaryEnable.
     */
    public static boolean isVipCouponTicketEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("10");
    }

    /**
     * Accepts only "5", "16", "7" and "17"; for "9", which isDeliveryEnable accepts, this returns
     * false.
     */
    public static boolean isZJDEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17");
    }

    /**
     * The set "1", "13", "15" also appears in isSaleLeastRankEnable and isYHBillFollowEnable, so
     * editing only this one makes the three checks disagree.
     */
    public static boolean isSaleMostRankEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Same three values as isSaleMostRankEnable.
     */
    public static boolean isSaleLeastRankEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Shares its three values with the two ranking checks above; for version "5" it returns false.
     */
    public static boolean isYHBillFollowEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Six values, "1", "13", "5", "16", "11" and "15", the same list that
     * isBranchGrossProfitEnable checks.
     */
    public static boolean isBranchSaleQueryEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Same list as isBranchSaleQueryEnable, checked in the same order.
     */
    public static boolean isBranchGrossProfitEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Eight values are accepted; "1" and "13" are absent, so for "13" this is false even though
     * isBillCreateEnable is true.
     */
    public static boolean isFreshCodeEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("14")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Accepts the same eight values as isReturnAllEnable: "5", "16", "1", "13", "7", "17", "11"
     * and "15".
     */
    public static boolean isPresentEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * The isPresentEnable list plus "9" and "14", ten values in all; "10" still returns false.
     */
    public static boolean isBillCreateEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("14")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * The longest list here, twelve values; of all the values tested anywhere in this class, only
     * "2" and "6" fail this check.
     */
    public static boolean isInventoryEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("10")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("14")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("8");
    }

    /**
     * Accepts "5", "16", "13", "9", "7" and "17"; of these six, isPreSellPurviewCheckEnable
     * accepts only "5", "7" and "17".
     */
    public static boolean isPreSellEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17");
    }

    /**
     * Same eight values as isPresentEnable; for "9" both return false.
     */
    public static boolean isReturnAllEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Accepts "5", "16", "1", "13", "11" and "15"; "7" and "17" return false.
     */
    public static boolean isPointExchangeGiftEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Ten values, and the only check in this class that accepts "2".
     */
    public static boolean isMemberMaintainEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("2")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("9")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("8")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("14");

    }

    /**
     * Same pair, "1" and "13", as isBranchStockQueryEnable.
     */
    public static boolean isMemberBirthInfoQueryEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13");
    }

    /**
     * Same six values as isPointExchangeGiftEnable, in the same order.
     */
    public static boolean isIncomeMemoEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Uses equals for "5" and "1" and equalsIgnoreCase for the others; for digit strings both
     * compare alike, so the accepted set is "5", "1", "13" and "15", and "16" returns false.
     */
    public static boolean isSalePurviewCheckEnable() {
        return ApplicationContext.ProductVersion.equals("5")
                || ApplicationContext.ProductVersion.equals("1")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Accepts "5", "7" and "17"; like isSalePurviewCheckEnable it mixes equals and
     * equalsIgnoreCase, with the same outcome for digits.
     */
    public static boolean isPreSellPurviewCheckEnable() {
        return ApplicationContext.ProductVersion.equals("5")
                || ApplicationContext.ProductVersion.equals("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17");
    }

    /**
     * Eight values including "6"; apart from this method, only isMemberPointEditPurviewCheckEnable
     * accepts "6".
     */
    public static boolean isMemberRechargePurviewCheckEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("6")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("13")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }

    /**
     * Same as isMemberRechargePurviewCheckEnable without "13": for version "13" the recharge check
     * is on, but this one returns false.
     */
    public static boolean isMemberPointEditPurviewCheckEnable() {
        return ApplicationContext.ProductVersion.equalsIgnoreCase("5")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("16")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("7")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("17")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("6")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("11")
                || ApplicationContext.ProductVersion.equalsIgnoreCase("15");
    }


}
