/*
 * Extends ItemInfo with a sheet line's real quantity, three prices and a validity date, all zero
 * or empty by default.
 */
package com.taltetro.data;

public class SheetGoodItemInfo extends ItemInfo {

    public double real_qty=0;
    public double orgi_price=0;
    public double valid_price=0;
    public double other_price=0;
    public String valid_date="";
}
