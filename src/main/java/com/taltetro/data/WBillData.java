/*
 * Bundles a list of OrderBillWeiXin records with an ArrayList of MpSaleFlow records in one
 * Serializable object, so both can travel together.
 */
package com.taltetro.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WBillData implements Serializable
{
    public List<OrderBillWeiXin>  orderBillWeiXins;
    public ArrayList<MpSaleFlow> mpSaleFlows;
}
