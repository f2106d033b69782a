package com.taltetro.commom;

/**
 * 权限控制key
 */
public class AccessKey {

    /**
     * 价格权限
     */
    public static final String kPricePermission = "kPricePermission";

    /**
     * 保留销售员
     */
    public static final String kRetainSaleMan = "wpos_uselastsaleman";
}
