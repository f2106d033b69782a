/*
 * Defines the app's shared constants, grouped into static nested classes so callers write forms
 * such as Constant.Api.X or Constant.Msg.Y. The groups hold string keys for Intent extras and
 * stored settings, numeric permission ids, action codes and Handler message codes, relative server
 * paths, database and table names, and small code tables for transaction, sheet and product types.
 * Apart from the non-final ints in FunctionGrant, every field is a fixed constant. DataUtil reads
 * MA_DATA and DEFAULT_DATA from here to find and interpret stored preferences.
 */
package com.taltetro.util;

/**
 * Holds only static fields and static nested classes, so every value is reached through the class
 * name.
 */
public class Constant {

    // 商品查询类型，商品类别或者品牌
    public static final String CLS_OR_BRAND_KEY = "CLS_OR_BRAND_KEY";
    // 当前要查询的商品编码
    public static final String ITEM_NO_KEY = "ITEM_NO_KEY";
    // 当前要查询的单据no
    public static final String TRAN_NO_KEY = "TRAN_NO_KEY";

    // 单据类型
    public static final String SHEET_TYPE_KEY = "SHEET_TYPE_KEY";
    // 当前要查询的单据单号
    public static final String CURRENT_BILL_NO_KEY = "CURRENT_BILL_NO_KEY";
    // 当前是否初始化流程（用于判断折扣时是否有特殊处理）
    public static final String IS_PRE_SALE_KEY = "IS_PRE_SALE_KEY";

    // 极限折扣key
    public static final String LIMIT_DISCOUNT_KEY = "LIMIT_DISCOUNT_KEY";

    // 是否是连续扫描模式
    public static final boolean isContinueScan = true;
    // 是否debug
    public static final boolean isDebug = true;

    // 分页大小
    public static final int PAGE_SIZE = 20;

    /**
     * Intent 传递数据key
     */
    // EventBus 标识
    public static final String ACTION_KEY = "ACTION_KEY";

    // EventBus 携带数据
    public static final String INTENT_DATA_KEY = "INTENT_DATA_KEY";
    /**
     * Key for an item quantity extra. Like the other keys here, its value equals its own name, so
     * two keys can only collide if two names are equal.
     */
    public static final String ITEM_QTY_KEY = "ITEM_QTY_KEY";

    public static final String ITEM_AMT_KEY = "ITEM_AMT_KEY";

    /**
     * Generic type key whose value space is set by whichever screen writes it, so the reader and
     * the writer must agree on what it carries.
     */
    public static final String TYPE_KEY = "TYPE_KEY";

    public static final String IS_WGH_MODE_KEY = "IS_WGH_MODE_KEY";// 是否是外购商品模式

    /**
     * 流水类型
     */
    public static class TransNo {
        /**
         * Each code's value equals its field name, so TransNo.SO.equals("SO") is true. SheetType
         * gives ints for nine of these eleven codes, and CR and PD get no number there.
         */
        public static final String SO = "SO"; // 销售
        public static final String MO = "MO"; // 调出
        public static final String MI = "MI"; // 调入
        public static final String PI = "PI"; // 采购
        public static final String PO = "PO"; // 采购退货
        public static final String YH = "YH"; // 验货
        public static final String RI = "RI"; // 库存
        public static final String SS = "SS"; // 盘点
        public static final String CR = "CR"; // 入库
        /**
         * SS and PD carry the same label but differ in value, so code must compare the string and
         * not the label.
         */
        public static final String PD = "PD"; // 盘点
        public static final String PX = "PX"; // 配销
    }

    // 是否是店打
    public static final String IS_BRANCH_KEY = "IS_BRANCH_KEY";

    // 是否是商品销售
    public static final String IS_GOOD_SALE_KEY = "IS_GOOD_SALE_KEY";

    // 订单支付方式
    public static final String ORDER_WEIXIN_KEY = "ORDER_WEIXIN_KEY";

    // 客户化权限控件
    public static class FunctionGrant {
        /**
         * These are plain static ints, not final, so they are not compile-time constants and
         * cannot be used as switch case labels. Their values run from 1 to 30 with no gaps.
         */
        public static int GrantOpenYH = 1;// 开验货单权限
        public static int GrantApproveYH = 2;// 验货确认权限
        public static int GrantOpenMI = 3;// 开调入权限
        public static int GrantApproveMI = 4;// 调入确认权限
        public static int GrantOpenMO = 5;// 开调出权限
        public static int GrantApproveMO = 6;// 调出确认权限
        public static int GrantOpenSS = 7;// 开盘点单权限
        public static int GrantApproveSS = 8;// 库存盘点
        public static int GrantOpenSO = 9;// 开销售单权限
        public static int GrantApproveSO = 10;// 销售单确认
        public static int GrantOpenRI = 11;// 开库存调整单
        public static int GrantApproveRI = 12;// 库存调整单确认
        public static int GrantOpenPO = 13;// 开采购退货单权限
        public static int GrantApprovePO = 14;// 采购退货单单确认
        public static int GrantOpenPI = 15;// 开采购收货单权限
        public static int GrantApprovePI = 16;// 采购收货单单确认
        public static int GrantCreatePD = 17;// 生成盘点单权限
        public static int GrantSaveCR = 18;// 保存店面退厂单权限
        public static int GrantOpenPD = 19;// 开盘点单
        public static int GrantApprovePD = 20;// 确认盘点单
        public static int GrantMemberRecharge = 21;// 会员储值充值
        public static int GrantMemberPointSet = 22;// 会员积分调整
        public static int GrantPreSale = 23;// 生产预销(预售)
        public static int GrantReturnGood = 24;// 商品退货
        public static int GrantDailyReportPrint = 25;// 移动POS日结打印
        public static int GrantPointsExchange = 26;// 移动POS积分兑换
        public static int GrantOpenPX = 27;// 开配销单权限
        public static int GrantApprovePX = 28;// 配销确认权限
        public static int GrantSaveOrder = 29;// 保存订单
        public static int GrantConfirmOrder = 30;// 确认订单

    }

    /**
     * 操作权限 对应数据库表中的quxnx_oper_id字段
     */
    public static class OperGrant {
        /**
         * UnKonwn (0) sits below the real ids, which run from 1 to 30 with no gaps. Because these
         * are final, all of them can be used as switch case labels.
         */
        public static final int UnKonwn = 0;

        public static final int PosOperGrantItemReturn = 1;// 商品退货

        public static final int PosOperGrantItemPresent = 2;// 商品赠送

        public static final int PosOperGrantItemDiscount = 3;// 商品折扣

        public static final int PosOperGrantBillDisCount = 4;// 单据整单折扣

        public static final int PosOperGrantCasPay = 5;// 设置找零金额

        public static final int PosOperGrantBillDelete = 6;// 删除单据

        public static final int PosOperGrantCashReport = 7;// 现金日报表权限

        public static final int PosOperGrantBillSuppend = 8;// 单据挂单

        public static final int PosOperGrantItemDelete = 9;// 商品删除

        public static final int PosOperGrantItemChgPrice = 10;// 修改商品单价

        public static final int PosOperGrantBillQuery = 11;// 历史单据查询

        public static final int PosOperGrantNotUse1 = 12;// 禁止使用

        public static final int PosOperGrantFrontSet = 13;// 前台条件设置

        public static final int PosOperGrantPosSet = 14;// pos机设置

        public static final int PosOperGrantUpload = 15;// 数据上传

        public static final int PosOperGrantItemInfoQuery = 16;// 商品信息查询

        public static final int PosOperGrantModifyBillBranch = 17;// 修改单据所属门店

        public static final int PosOperGrantBillPrintAgain = 18;// 重新打印

        public static final int PosOperGrantReduceItemQnty = 19;// 减少商品数量

        public static final int PosOperGrantNotUse4 = 20;// 禁止使用

        public static final int PosOperGrantIntegralPunching = 21;// 积分打卡

        public static final int PosOperGrantStockQuery = 22;// 库存查询功能

        public static final int PosOperGrantMemberQuery = 23;// 会员查询

        public static final int PosOperGrantOfflineSale = 24;// 离线销售

        public static final int PosOperGrantNotUse5 = 25;// 禁止使用

        public static final int PosOperGrantFrontWantsGoods = 26;// 前台首营品

        public static final int PosOperGrantReceiveGoods = 27;// 移动收货

        public static final int PosOperGrantItemQnty = 28;// 添加商品数量

        public static final int PosOperGrantMicroBill = 29;// 微信挂单

        public static final int PosOperGrantBillBargaining = 30;// 整单议价权限

    }

    /**
     * 单据状态
     */
    public static class RowStatus {
        /**
         * Values run from 0 to 3. NEW_ROW is 0, so an int field that has not been assigned (Java
         * default 0) reads as a new row.
         */
        public static final int NEW_ROW = 0;// 新建
        public static final int SAVED = 1;// 保存状态
        public static final int APPROVED = 2;// 审核通过
        public static final int MODIFIED = 3;// 修改
    }

    /**
     * Relative endpoint paths, each starting with "call/" and none naming a host. The generic
     * sheet templates take the same prefix twice through String.format: format(SELECT_SHEET_API,
     * "Pd", "Pd") gives call/PdSheet/SelectPdSheet, which equals SELECT_PD_SHEET_API. The
     * return-to-factory (Cr) paths use the PdSheet segment, while the templates with a "Cr" prefix
     * would give call/CrSheet/..., so those paths cannot be built from the templates.
     */
    public static class Api {
        // 会员开卡
        public static final String ADD_VIP_INFO_API = "call/VipInfo/AddVipInfoNew";
        // 更新会员信息
        public static final String UPDATE_VIP_INFO_API = "call/VipInfo/UpdateVipInfoNew";

        /**
         * 配销
         */
        // 查询配送单据
        public static final String IMPORT_SHEET_API = "call/PmSheet/ImportSheet";
        // 查询单据基本信息 单门店
        public static final String PM_SHEET_SELECT_SINALE_API = "call/PmSheet/SelectPmSheetSingle";
        // 开启关闭配销单
        public static final String PM_BRANCH_INFO_API = "call/PmSheet/PmBranchInfoQuery";
        // 生成配销单
        public static final String SAVE_YSD_DETAIL_API = "call/PmSheet/SaveYsdDetail";
        // 中止配送单据
        public static final String STOP_PM_SHEET_API = "call/PmSheet/StopPmSheet";

        /**
         * 单据通用的API
         */

        // 查询单据
        public static final String SELECT_SHEET_API = "call/%sSheet/Select%sSheet";

        // 保存
        public static final String SAVE_SHEET_API = "call/%sSheet/Save%sSheet";

        // 确认
        public static final String APPROVE_SHEET_API = "call/%sSheet/Approve%sSheet";

        // 删除
        public static final String DEL_SHEET_API = "call/%sSheet/Del%sSheet";

        /**
         * 盘点单据
         */
        // 查询盘点单
        public static final String SELECT_PD_SHEET_API = "call/PdSheet/SelectPdSheet";
        // 查询单个单据
        public static final String SELECT_PD_SHEET_SINGLE_API = "call/PdSheet/SelectPdSheetSingle";
        // 保存单个单据明细
        public static final String SAVE_PD_SHEET_SINGLE_DETAIL_API = "call/PdSheet/SavePdSheetDetail";
        // 更新单个单据
        public static final String SAVE_PD_SHEET_API = "call/PdSheet/SavePdSheet";
        // 确认盘点
        public static final String APPROVE_PD_SHEET_SINGLE_DETAIL_API = "call/PdSheet/ApprovePdSheet";

        /**
         * 入库
         */
        // 查询退厂单据
        public static final String SELECT_CR_SHEET_API = "call/PdSheet/SelectCrSheet";

        // 保存退厂单据
        public static final String SAVE_CR_SHEET_API = "call/PdSheet/SaveCrSheet";

        // 删除退厂单据
        public static final String DELETE_CR_SHEET_API = "call/PdSheet/DelCrSheet";

        // 查询单个退厂单据
        public static final String SELECT_CR_SHEET_SINGLE_API = "call/PdSheet/SelectCrSheetSingle";

        /**
         * 移动收货
         */
        // 查询单个收货单
        public static final String SELECT_IM_SHEET_SINGLE_API = "call/ImSheet/SelectImSheetSingle";

        /**
         * 直配
         */

        // 查询单个直配单据
        public static final String WM_SHEET_SELECT_SINALE_API = "call/WmSheet/SelectWmSheetSingle";
    }

    /**
     * 数据库配置
     */
    public static class DbConfig {
        public static final String DB_NAME = "mobile_pos_db";
        public static final int DB_VERSION = 42;
        public static final String SCHEME = "content://";
        // 数据库授权
        public static final String AUTHORITY = "content.mobilepos.mycontent";
        // 数据库访问路径
        public static final String URI_PATH = SCHEME + AUTHORITY + "/";
    }

    /**
     * 表名
     */
    public static class TB {
        /**
         * Some table names carry a t_ prefix and others do not, so each name must be used exactly
         * as written here rather than built from a pattern.
         */
        public static final String SALE_FLOW = "sale_flow";// 商品流水表
        public static final String SYS_PARMS = "sys_parms";// 参数表
        public static final String PAYMENT_INFO = "t_bd_payment_info";// 付款方式表
        public static final String CURRENT_USE_MEMBER = "current_use_member";// 当前在使用会员表
        public static final String PM_SHEET_MASTER = "pm_sheet_master";// 配销单主表
        public static final String PM_SHEET_DETAIL = "pm_sheet_detail";// 配销单明表
        public static final String MOBILE_PAYMENT_PARAM = "mobile_payment_param";// 手机支付参数表
        public static final String SALE_FLOW_BAK = "sale_flow_bak";// 商品流水备份表
        public static final String PAY_FLOW = "pay_flow";// 付款流水表
        public static final String PD_SHEET_DETAIL = "pd_sheet_detail";// 盘点单明细表
        public static final String PD_SHEET_GOODS = "pd_sheet_goods";// 盘点库存单明细表
        public static final String TB_SHEET_SELECT_ITEM = "t_sheet_select_item";// 单据查询商品表
    }

    /**
     * 我的应用版本
     */
    public static class ProductVersion {
        /**
         * Ids are numeric strings from "1" to "17" with no gaps, so compare them with equals(). As
         * text they also sort out of numeric order: "10" comes before "2".
         */
        public static final String ProductIsszmV9 = "1";// 商智
        public static final String ProductEShopV4 = "2";// 智能微店
        public static final String ProductIssbakeV8 = "3";// 烘焙王v8
        public static final String ProductIssbakeV9 = "4";// 烘焙王v9
        public static final String ProductHBposeV95 = "5";// 天平秤
        public static final String ProductMallv7 = "6";// 移动mall
        public static final String ProductHbposv8 = "7";//移动POS
        public static final String ProductBeautifulHousekeeper="8";//美导云购
        public static final String ProductEShopV5 = "9";// 智能微店V5
        public static final String ProductIssyytv3 = "10";
        public static final String ProductIsszmbalv3 = "11";
        public static final String ProductStorev8 ="12";// 微盟 微店
        public static final String ProductIsszmV10 ="13";
        public static final String ProductEWeight5="14";//天平秤v5
        public static final String ProductStorev9 ="15";// 微盟 微店
        public static final String ProductHBposePro = "16";//移动POS
        public static final String ProductHbposv10 = "17";//移动POS v9.5
    }

    /**
     * Action codes in hex from 0x201 to 0x239, with 0x230 unused and the source order not
     * following numeric order. Every value is distinct, and none falls in the 0x101 to 0x163 range
     * used by Msg, so a single listener can tell the two kinds apart.
     */
    public static class Action {

        // 当前App进入后台 and 界面显示的Frag发生改变
        public static final int PAGE_CHANGEED = 0x201;

        // 隐藏显示(BackDataFragment 、 ForeDataFragment)
        public static final int FRAG_CODE = 0x202;
        public static final int FRAG_SELECT = 0x203;

        // 显示主页上部的ForeDataFragment（扫码界面）
        public static final int SHOW_TAB = 0x204;
        // 隐藏主页上部分的ForeDataFragment
        public static final int HIDE_TAB = 0x205;

        // 切换到ConfirmOrderFragment
        public static final int GOTO_ORDER_DETAIL_FRAG = 0x206;

        // 切换到SelectPayModeFragment
        public static final int GOTO_PAY_ORDER_FRAG = 0x207;

        // 订单优惠 切换到 OrderDiscountFragment
        public static final int GOTO_ORDER_DISCOUNT_FRAG = 0x208;

        // 打开侧拉
        public static final int OPEN_SLIDING_MENU = 0x209;

        // 切换到GoodsDetailDialog 查询商品详情
        public static final int GOTO_GOOD_DETAIL_FRAG = 0x210;
        // 修改商品数量
        public static final int UPDATE_SALE_QTY = 0x211;
        // 订单折扣
        public static final int ORDER_DISCOUNT = 0x212;

        // 切换到主界面
        public static final int GOTO_SALE_FRAG = 0x216;

        // 录入数量、商品价格等操作完成
        public static final int UPDATE_SINGLE_ITEM = 0x218;

        // 检测当前权限
        public static final int CHECK_GRANT = 0x217;
        // 切换摄像头
        public static final int TOGGLE_CAMERA = 0x219;

        // 获取商品价格
        public static final int GET_ITEM_PRICE = 0x215;

        // 整单议价
        public static final int BARGAINING = 0x213;

        public static final int CANCEL_ORDER = 0x214;

        /**
         * APPROVE_SHEET, SAVE_SHEET and DELETE_SHEET use 0x222, 0x221 and 0x223. When adding a
         * code, scan the whole class for the next free value, because the declaration order says
         * nothing about which values are taken.
         */
        public static final int APPROVE_SHEET = 0x222;

        public static final int SAVE_SHEET = 0x221;

        public static final int CLOSE_CAMERA = 0x220;

        public static final int DELETE_SHEET = 0x223;

        // 选择全部单据
        public static final int SELECT_SHEET = 0x224;
        // 只选择一张单据
        public static final int SELECT_SHEET_SINGLE = 0x225;

        // 显示底部悬浮View @see FloatButtonView
        public static final int SHOW_BOTTOM_VIEW = 0x226;

        // 隐藏底部悬浮View @see FloatButtonView
        public static final int HIDE_BOTTOM_VIEW = 0x227;
        // 选择会员类型
        public static final int REQUEST_MEMBER_TYPE = 0x228;

        // 选择库存地
        public static final int REQUEST_INVENTORY_RANGE = 0x229;

        // 选择品牌
        public static final int REQUEST_BRAND = 0x231;

        // 14寸增益调节器中添加扫描盘点商品
        public static final int PD_SELECT_GOODS = 0x232;

        // 14寸添加扫描盘点商品后退出PadPdAddFragment
        public static final int EXIT_GOODS_SELECT = 0x233;

        // 刷新盘点列表
        public static final int RERRESH_PD_SHEET_LIST = 0x234;

        // 盘点差异上传
        public static final int PD_DIFFERENCE = 0x235;

        // 发现盘点商品
        public static final int MANY_PD_REPORT = 0x236;
        //遗落盘点商品
        public static final int MISS_PD_REPORT = 0x237;

        //上传盘点差异明细
        public static final int PD_DIFFERENCE_DEAL = 0x238;

        //停止配送
        public static final int STOP_PM_SHEET =0x239;

    }

    /**
     * Handler 消息
     */
    public static class Msg {

        /**
         * Handler message codes from 0x101 to 0x163, each distinct. Some pairs are declared in
         * reverse numeric order: QUERY_SALE_DAY_SUMMARY_SUCCESS is 0x130 while its FAILED partner
         * is 0x129, and SCAN_SEARCH_ITEM_SUCCESS is 0x141 against 0x140. So neither the smaller
         * number nor parity marks success.
         */
        public static final int REQUEST_SUCCESS = 0x101;

        public static final int REQUEST_SUCCESS_NO_DATA = 0x102;

        /**
         * Of the generic request outcomes, only 0x101 and 0x102 signal success. Codes 0x103 to
         * 0x106 each name a different failure cause, so a handler can branch on the reason.
         */
        public static final int REQUEST_FAILED = 0x103;

        public static final int PARSING_EXCEPTION = 0x104;

        public static final int NETWORK_ERROR = 0x105;

        public static final int TIME_OUT_E = 0x106;

        public static final int PAGE_CHANGED = 0x107;

        /**
         * Has the same name as Action.SHOW_TAB but a different value (0x108 against 0x204), so a
         * Handler switching on Msg codes will not match the Action value, and the reverse also
         * holds.
         */
        public static final int SHOW_TAB = 0x108;

        public static final int HIDE_TAB = 0x109;

        public static final int GOTO_ORDER_DETAIL_FRAG = 0x110;

        public static final int GOTO_PAY_ORDER_FRAG = 0x111;

        public static final int GOTO_ORDER_DISCOUNT_FRAG = 0x112;

        public static final int INIT_CAMERA_OK = 0x113;

        public static final int OPEN_SLIDING_MENU = 0x114;

        public static final int QUERY_GOOD_CLS_SUCCESS = 0x115;

        public static final int QUERY_GOOD_ITEM_SUCCESS = 0x116;

        public static final int QUERY_GOOD_ITEM_FAILED = 0x117;

        public static final int GOTO_GOOD_DETAIL_FRAG = 0x118;

        public static final int UPDATE_SALE_QTY = 0x119;

        public static final int ORDER_DISCOUNT = 0x120;

        public static final int QUERY_SUPCUST_SUCCESS = 0x121;

        public static final int QUERY_SUPCUST_FAILED = 0x122;

        public static final int GET_ITEM_PRICE_SUCCESS = 0x123;

        public static final int GET_ITEM_PRICE_FAILED = 0x124;

        public static final int LOGIN_SUCCESS = 0x125;

        public static final int LOGIN_FAILED = 0x126;

        public static final int QUERY_STOCK_SUCCESS = 0x127;

        public static final int QUERY_STOCK_FAILED = 0x128;

        public static final int QUERY_SALE_DAY_SUMMARY_SUCCESS = 0x130;

        public static final int QUERY_SALE_DAY_SUMMARY_FAILED = 0x129;

        public static final int QUERY_SALE_ITEM_DAY_DETAIL_SUCCESS = 0x131;

        public static final int QUERY_SALE_ITEM_DAY_DETAIL_FAILED = 0x132;

        public static final int QUERY_SALE_DAY_PAY_DETAIL_SUCCESS = 0x133;

        public static final int QUERY_SALE_DAY_PAY_DETAIL_FAILED = 0x134;

        public static final int QUERY_MEMBER_CONSUME_SUCCESS = 0x135;

        public static final int QUERY_MEMBER_CONSUME_FAILED = 0x136;

        public static final int OPER_POS_GRANT_CHECK_SUCCESS = 0x137;

        public static final int OPER_POS_GRANT_CHECK_FAILED = 0x138;

        /**
         * A third outcome besides SUCCESS and FAILED, so a handler for grant checks needs three
         * cases.
         */
        public static final int OPER_POS_GRANT_CHECK_NOT = 0x139;

        public static final int SCAN_SEARCH_ITEM_SUCCESS = 0x141;

        public static final int SCAN_SEARCH_ITEM_FAILED = 0x140;

        public static final int WORDER_LIST_QUERY_SUCCESS = 0x142;

        public static final int WORDER_LIST_QUERY_FAILED = 0x143;

        public static final int WORDER_DETAIL_QUERY_SUCCESS = 0x144;

        public static final int WORDER_DETAIL_QUERY_FAILED = 0x145;

        public static final int OPERID_OR_PASSWORD_ERROR = 0x146;

        public static final int SELECT_PM_SHEET_SUCCESS = 0x147;

        public static final int SELECT_PM_SHEET_FAILED = 0x148;

        public static final int SELECT_MI_SHEET_SUCCESS = 0x149;

        public static final int SELECT_MI_SHEET_FAILED = 0x150;

        public static final int SEARCH_CARD_SUCCESS = 0x151;

        public static final int SEARCH_CARD_FAILED = 0x152;

        /**
         * Kept apart from SEARCH_CARD_FAILED, which gives card lookups three distinct outcome
         * codes.
         */
        public static final int SEARCH_CARD_TIME_OUT = 0x153;

        public static final int QUERY_PD_SHEET_NO_SUCCESS = 0x154;

        public static final int QUERY_PD_SHEET_NO_FAILED = 0x155;

        public static final int QUERY_PD_SHEET_SUCCESS = 0x156;

        public static final int QUERY_PD_SHEET_FAILED = 0x157;

        public static final int QUERY_PD_REPORT_SUCCESS = 0x158;

        public static final int QUERY_PD_REPORT_FAILED = 0x159;

        public static final int QUERY_GROSS_PROFI_SUCCESS = 0x162;

        public static final int QUERY_GROSS_PROFI_FAILED = 0x163;

        public static final int QUERY_YH_TRACK_SUCCESS = 0x160;

        public static final int QUERY_YH_TRACK_FAILED = 0x161;

    }

    /**
     * Values are consecutive from 0, so each one can serve directly as a zero-based position among
     * the three price kinds.
     */
    public static class PricePermissionIndex {
        public final static int incomePrice = 0; // 进价
        public final static int wholesalePrice = 1; // 批发价
        public final static int distributionPrice = 2; // 配送价
    }

    /**
     * The values are lowercase while the field names are upper case, so matching must use the
     * value: SpecFlag.PC is "pc".
     */
    public static class SpecFlag {
        public final static String PC = "pc"; // 前台延时留存
        public final static String DM = "dm"; // 扫描码收货
        public final static String PE = "pe"; // exce导入
        public final static String PS = "ps"; // 直送
        public final static String PU = "pu"; // 供应商
    }

    /**
     * Values are single-letter strings equal to their field names. Compare them with equals(), and
     * note that the set jumps from D to S.
     */
    public static class SaleWay {
        public static final String A = "A";
        public static final String B = "B";
        public static final String C = "C";
        public static final String D = "D";
        public static final String S = "S";
    }

    /**
     * Patterns in the usual Java date-pattern syntax. yyyy is a four-digit year, MM is the month
     * (mm would be minutes) and HH is the 24-hour clock, so YY_MM_DD gives 10 characters and
     * YY_MM_DD_HH_MM gives 16.
     */
    public static class DateFormat{
        public static final String YY_MM_DD = "yyyy-MM-dd";
        public static final String YY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    }

    public static final String SALE_WAY_KEY="SALE_WAY_KEY";

    public static final String SUPCUST_INFO_KEY="SUPCUST_INFO_KEY";

    /**
     * The ints run from 1 to 9 and 0 is unused, so an int field that has not been assigned
     * (default 0) matches no sheet type.
     */
    public static class SheetType {// 单据类型 暂时借用到调出单查询界面
        public static final int YH = 1;// 验货
        public static final int MI = 2;// 调入
        public static final int MO = 3;// 调出
        public static final int SS = 4;// 盘点
        public static final int SO = 5;// 销售
        public static final int RI = 6;// 库存调整
        public static final int PO = 7;// 采购退货
        public static final int PI = 8;// 采购收货
        public static final int PX = 9;// 配销单
    }

    /**
     * DataUtil.getString uses this as the fallback for a missing key and then turns it, like an
     * empty string, into "". A stored value of exactly "default" therefore reads back as empty.
     */
    public static final String DEFAULT_DATA = "default";// 默认值(方便接口限制穿空串的Api调用)

    public static final String LKL_SERVICE_ACTION = "lkl_cloudpos_mid_service";


    // 手机支付联调版本号20160701
    public static final String payVersion = "20160701";
    /**
     * Name of the private SharedPreferences file that DataUtil writes and reads. Renaming it
     * points both methods at a new file, so values already stored under the old name are no longer
     * read.
     */
    public static final String MA_DATA="madata";

    public static final String BRANCH_TYPE_KEY="BRANCH_TYPE_KEY";

    /**
     * Report identifier strings whose exact casing is part of the value, for example the lowercase
     * "clsorbr" inside CheckRangeclsorbrQuery.
     */
    public static class ReportName {

        public static final String CHECK_RANGE_QUERY="CheckRangeQuery";
        public static final String VIP_TYPE_QUERY="VipTypeQuery";
        public static final String CHECK_RANGE_CLS_OR_BR_QUERY="CheckRangeclsorbrQuery";

    }

    public static final String POS_GRANT_ID= "POS_GRANT_ID";// 当前登陆操作员的IDs


    public static final String IS_LEFT_MENU_IN_KEY = "IS_LEFT_MENU_IN_KEY";// 是否是菜单跳转

    // 店打单号
    public static final String SHEET_BRANCH_NO_KEY = "SHEET_BRANCH_NO_KEY";

    // 直送单号
    public static final String SHEET_D_BRANCH_NO_KEY = "SHEET_D_BRANCH_NO_KEY";

}
