/*
 * Holds the request paths for the server calls the app makes: device and grant checks, member
 * recharge and points, stocktake sheets, login, flow numbers, account queries and settlement, APK
 * update and upload. Most are relative "call/..." paths. A few end in "=" or "/", so the caller
 * appends a value, and one is a full URL.
 */
package com.taltetro.commom;

/**
 * 微信端服务地址
 */

public class WebApi {

    public static final String DEVICE_CHECK_API = "call/DeviceCheck/GetDeviceCheck";
    public static final String GRANT_CHECK_API = "call/OperPosGrant/Check/OperPosGrantCheck";
    public static final String MEMBER_RECHARGE_API = "call/VipInfo/VipRechargeNew";
    public static final String MEMBER_POINT_MANAGE = "call/VipInfo/VipPointManage";//手动调整积分

    /**
     * The five stocktake paths share the "call/PxSheet/" prefix and differ only in the action
     * name.
     */
    public static final String API_PX_SHEET_SAVE = "call/PxSheet/SavePxSheet";//保存盘点单
    public static final String API_PX_SHEET_QUERY = "call/PxSheet/SelectPxSheet";//查询盘点
    public static final String API_PX_SHEET_QUERY_DETAIL = "call/PxSheet/SelectPxSheetSingle";//查询盘点详情
    public static final String API_PX_SHEET_APPROVE = "call/PxSheet/ApprovePxSheet";//审核盘点
    public static final String API_PX_SHEET_DELETE = "call/PxSheet/DelPxSheet";//删除盘点

    public static final String MaxFlowNo_API = "call/GetFlowNo/GetMaxFlowNo";
    public static final String LOGIN_API = "call/Operator/Login/OperatorLogin";//微商城登录方法
    //更新接口
    public static final String URL_NEW_APK = "/GetApk?fileName=";//使用登录接口返回给移动POS的Uri
    /**
     * Ends in "branchNo=", so the branch number is appended, and it has no leading slash.
     */
    public static final String URL_GET_QRCODE = "GetWeiXinQRcode?branchNo=";//使用登录接口返回给移动POS的Uri
    public static final String URL_CHECK_VIP_TICKET = "call/Acount/GiftInfoPayCheck/AcountSettleRequest";
    public static final String URL_DELIVERY_PAY = "call/Acount/SaleSendPayInfo/AcountSettleRequest";

    //查询会员支付码
    public static final String API_QUERY_MEMBER_NO_FROM_WXSERVER = "http://shop.example/OperAtion/C?operation=getpaycodeinfo&code=";

    //现金日记账账户查询
    public static final String GET_AccountQuery = "call/Acount/QueryRequest";

    public static final String GET_ITEM_PRICE = "call/ItemPrice/QueryRequest";



    //扫码支付
    public static final String GET_AccountSettle = "call/Acount/SettleRequest";

    public static final String  URL_NEWVERSION = "call/Download/DownloadApkInfo";

    /**
     * Ends with "/", so the upload target name follows directly.
     */
    public static final String URL_UPLOAD = "Upload/";


    //对账单查询
    public static final String GET_DiscountBill = "call/Discount/BillRequest/DiscountBillRequest";

    // 会员集点卡兑换礼品
    public static final String MEMBER_POINT_EXCHANGE_GIFT = "call/VipInfo/ExchangeGifts";

    //判断领取赠品、兑换赠品是否存在(MiniEnum)
    public static final String GENERAL_QUERY_API = "call/GeneralQuery/Request";
}
