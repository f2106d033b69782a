/*
 * Formats and sends three kinds of slips to a printer using the layout and output helpers
 * inherited from PrintBase: a checkout receipt, a stock or wholesale sheet, and a presale or
 * carry-over slip. Each public entry point calls a fixed sequence of private section printers
 * (header, item table, totals, payments, member data, footer) and then prints configured blank
 * lines and calls PrintCut. Column widths come from bytesOfLine. Item names and codes are measured
 * in encodingType bytes to decide whether they share a line with their figures or get a line of
 * their own. Footer text, company and branch names and print switches are read from DbDao system
 * parameters and SystemSettingUtils on every call.
 */
package com.taltetro.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.taltetro.commom.Utils;
import com.taltetro.dao.DbDao;
import com.taltetro.data.AccountQueryResponse;
import com.taltetro.data.CardPaylist;
import com.taltetro.data.PayFlow;
import com.taltetro.data.SaleFlow;
import com.taltetro.data.SheetPrintData;
import com.taltetro.data.t_pm_sheet_detail;
import com.taltetro.data.t_pm_sheet_master;
import com.taltetro.mobilepos.ApplicationContext;
import com.taltetro.mobilepos.SystemSettingUtils;
import com.taltetro.util.ExtFunc;

import java.io.UnsupportedEncodingException;
import java.util.List;

/*打印相关*/
public abstract class PrintFun extends PrintBase {
    public PrintFun(Context context) {
        super(context);
    }

    //打印结账小票
    public void printAccountBill(AccountQueryResponse accountInfo) {
        // The whole receipt, header to cut, is printed printCount times, but the BASEWINP200L
        // device type is held to one copy.
        SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.getDeviceType();
        int printNum = printCount;
        if (deviceType == SystemSettingUtils.DeviceType.BASEWINP200L)
            printNum = 1;
        for (int printTimes = 0; printTimes < printNum; printTimes++) {
            // Each copy starts with InitPrinter and ends with PrintCut, so every copy is a
            // complete receipt; the section order below is the order on paper.
            InitPrinter();
            printAccountBill_Header(accountInfo);  //打印头
            PrintOneLine();
            printAccountBill_GoodInfo(accountInfo);   //打印商品信息
            PrintOneLine();
            printAccountBill_TotalInfo(accountInfo); //打印金额信息
            // Totals and payment rows are printed with no separator between them, so they read as
            // one block.
            printAccountBill_PayInfo(accountInfo);
            PrintOneLine();
            printAccountBill_MemberInfo(accountInfo);
            //打印小票底部自定义信息
            boolean hasFoot = false;
            // Footer lines come from parameters PrnFooter1 to PrnFooter6, each printed centered
            // only if non-empty; the default thank-you line appears only when all six are empty.
            for (int i = 1; i <= 6; i++) {
                String val = DbDao.getSysParms("PrnFooter" + i);
                if (!TextUtils.isEmpty(val)) {
                    PrintLeftString(makeAlignCenter(val));
                    hasFoot = true;
                }
            }
            if (!hasFoot)
                PrintLeftString(makeAlignCenter("谢谢惠顾!\n"));
            // A reprinted receipt carries this marker line under the footer on every copy.
            if (accountInfo.isRepeatPrint)
                PrintLeftString(makeAlignCenter("********重打印********"));

            // Only LAKALA and LAKALA_V8 print the QR image, and only when qrcode.jpg can be read
            // from the data directory; a null bitmap prints nothing extra.
            if (deviceType == SystemSettingUtils.DeviceType.LAKALA || deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) {
                Bitmap logo = Utils.readBitmapFromDataDir("qrcode.jpg");
                if (logo != null) {
                    PrintCut();
                    printQrCode(logo);
                    PrintCenterString("扫码关注微信公众号");
                }
            }
            //如果不是百富，增加行距
            if (deviceType != SystemSettingUtils.DeviceType.BASEWINP200L) {
                // The post-decrement loop prints exactly the configured number of blank lines, and
                // none when the setting is zero or negative; BASEWINP200L skips them entirely.
                int lines = SystemSettingUtils.getPrintWhiteLineNumber();
                while (lines-- > 0) PrintLeftString("\n");
            }
            PrintCut();
        }
    }

    //打印会员和储值卡信息
    private void printAccountBill_MemberInfo(AccountQueryResponse accountInfo) {
        //打印会员信息
        if (accountInfo.mPoint != null) {
            // Member points are printed only when mPoint is set: card id, points earned by this
            // sale and remaining balance.
            PrintLeftString(makeAlignSideLeft("会员卡:", accountInfo.mPoint.card_id));
            PrintLeftString(makeAlignSideLeft("本次积分:", ExtFunc.formatDoubleValueEx(accountInfo.mPoint.vip_acc)));
            PrintLeftString(makeAlignSideLeft("结余积分:", ExtFunc.formatDoubleValueEx(accountInfo.mPoint.vip_point)));
            PrintOneLine();
        }
        //打印储值卡信息
        if (accountInfo.mSavs != null && accountInfo.mSavs.size() > 0) {
            // Each stored-value card gets its own three lines, and a single separator follows the
            // last card rather than each one.
            for (CardPaylist savCard : accountInfo.mSavs) {
                PrintLeftString(makeAlignSideLeft("充值卡:", savCard.card_id));
                PrintLeftString(makeAlignSideLeft("本次消费:", ExtFunc.formatDoubleValueEx(savCard.amount_pay)));
                PrintLeftString(makeAlignSideLeft("余额:", ExtFunc.formatDoubleValueEx(savCard.amount_remain)));
            }
            PrintOneLine();
        }
    }


    //打印支付方式
    private void printAccountBill_PayInfo(AccountQueryResponse accountInfo) {
        // With bytesOfLine 32: col1 is ceil(6.4)=7, col2 is ceil(12.8)=13, and col3 takes the
        // remaining 12, so the three widths always add up to bytesOfLine.
        final int col1 = (int) Math.ceil(bytesOfLine * 0.2);
        final int col2 = (int) Math.ceil(bytesOfLine * 0.4);
        final int col3 = bytesOfLine - col1 - col2;
        final int[] colWidth = new int[]{col1, col2, col3};
        final String lineItemAlign[] = new String[]{"L", "L", "R"};

        // Only the first printed row carries the label; CHG rows are skipped before the flag is
        // cleared, so they never use it up.
        boolean firstlyPrint = true;
        for (int i = 0; i < accountInfo.mPayFlows.size(); i++) {

            PayFlow payFlow = accountInfo.mPayFlows.get(i);
            // CHG entries are not printed as payments here; printAccountBill_TotalInfo shows their
            // amount as the rounding-off (抹零) figure.
            if (payFlow.pay_way.equalsIgnoreCase("CHG"))
                continue;
            String title = "";
            if (firstlyPrint) {
                title = "付款:";
                firstlyPrint = false;
            }
            String payName = payFlow.pay_name;
            //找零特殊处理
            if (payFlow.sell_way.trim().equalsIgnoreCase("D")) {
                payName = "找零";
            }
            //云卓支付特殊处理
            if (payFlow.pay_way.equalsIgnoreCase("CRD") && ApplicationContext.isUxbI9100()) {
                payName = "云卓支付";
            }

            String[] items = {title, payName, ExtFunc.formatDoubleValueEx(payFlow.pay_amount)};
            PrintLeftString(makeListItemGeneral(items, lineItemAlign, colWidth));
        }
    }

    //打印合计区域
    private void printAccountBill_TotalInfo(AccountQueryResponse accountInfo) {
        //先判断找零
        double chgAmt = 0;
        // Only the first CHG flow counts as the rounding amount, and the loop stops there, so any
        // later CHG entries are ignored.
        for (int i = 0; i < accountInfo.mPayFlows.size(); i++) {
            if (accountInfo.mPayFlows.get(i).pay_way.equalsIgnoreCase("CHG")) {
                chgAmt = accountInfo.mPayFlows.get(i).pay_amount;
                break;
            }
        }
        // Four layouts are chosen by whether the discount and the rounding amount are positive.
        // For example, a discount of 2 with rounding of 0.5 prints 优惠 paired with 合计, then 抹零
        // paired with 应收; with neither, only the 应收 line is printed.
        if (accountInfo.mDiscountAmt > 0) {
            if (chgAmt > 0) {
                PrintLeftString(makeAlignSideLeft("优惠:" + ExtFunc.formatDoubleValueEx(accountInfo.mDiscountAmt), "合计:" + ExtFunc.formatDoubleValueEx(accountInfo.mCostAmt)));
                PrintLeftString(makeAlignSideLeft("抹零:" + ExtFunc.formatDoubleValueEx(chgAmt), "应收:" + ExtFunc.formatDoubleValueEx(accountInfo.mPayAmt)));
            } else {
                PrintLeftString(makeAlignSideLeft("合计:", ExtFunc.formatDoubleValueEx(accountInfo.mCostAmt)));
                PrintLeftString(makeAlignSideLeft("优惠:" + ExtFunc.formatDoubleValueEx(accountInfo.mDiscountAmt), "应收:" + ExtFunc.formatDoubleValueEx(accountInfo.mPayAmt)));
            }
        } else {
            if (chgAmt > 0) {
                PrintLeftString(makeAlignSideLeft("合计:", ExtFunc.formatDoubleValueEx(accountInfo.mCostAmt)));
                PrintLeftString(makeAlignSideLeft("抹零:" + ExtFunc.formatDoubleValueEx(chgAmt), "应收:" + ExtFunc.formatDoubleValueEx(accountInfo.mPayAmt)));
            } else {
                PrintLeftString(makeAlignSideLeft("应收:", ExtFunc.formatDoubleValueEx(accountInfo.mPayAmt)));
            }
        }
    }

    //打印商品信息，根据设置决定是否打印原价
    private void printAccountBill_GoodInfo(AccountQueryResponse accountInfo) {
        // Only an IsPrintSource value of Y, in any case, selects the four-column layout with
        // original price; an empty or any other value selects three columns.
        String isPntSource = DbDao.getSysParms("IsPrintSource");
        boolean printSource = false;
        if (!TextUtils.isEmpty(isPntSource) && isPntSource.equalsIgnoreCase("Y"))
            printSource = true;
        if (printSource)
            printAccountBill_GoodInfo4(accountInfo);
        else
            printAccountBill_GoodInfo3(accountInfo);
    }

    //打印商品信息
    //商品名称 数量 小计
    private void printAccountBill_GoodInfo3(AccountQueryResponse accountInfo) {
        // With bytesOfLine 32 the columns are 16, ceil(6.4)=7 and the remaining 9 bytes.
        final int col1 = (int) Math.ceil(bytesOfLine * 0.5);
        final int col2 = (int) Math.ceil(bytesOfLine * 0.20);
        final int col3 = bytesOfLine - col1 - col2;
        final int[] colWidth = new int[]{col1, col2, col3};
        final String lineItemAlign[] = new String[]{"L", "R", "R"};
        // 先做表头
        final String lineContenTop[] = new String[]{"品名", "数量", "小计"};
        String printStr = makeListItemGeneral(lineContenTop, lineItemAlign, colWidth);
        PrintLeftString(printStr);
        PrintOneLine();
        //打印明细
        for (int i = 0; i < accountInfo.mSaleFlows.size(); i++) {
            SaleFlow saleFlow = accountInfo.mSaleFlows.get(i);
            // This mutates item_name in accountInfo's list itself; the startsWith check keeps the
            // gift prefix from being added again when the loop reruns for a second copy.
            if (saleFlow.sell_way.equalsIgnoreCase("C") && !saleFlow.item_name.startsWith("[赠]")) {
                saleFlow.item_name = String.format("[赠]%s", saleFlow.item_name);
            }
            // Lines are numbered from 1 in list order.
            String itmeName = (i + 1) + "." + saleFlow.item_name;
            String salenum = ExtFunc.formatDoubleValue(saleFlow.sale_qnty);
            String saleMoney = ExtFunc.formatDoubleValueEx(saleFlow.sale_money);
            try {
                // Widths are byte counts, so the name is measured in encodingType bytes rather
                // than characters; a name longer than col1 goes on its own line and its figures
                // follow with an empty first column.
                if (!SystemSettingUtils.getIsPrintItemCode()) {
                    if (itmeName.getBytes(encodingType).length > col1) {
                        PrintLeftString(itmeName);
                        String[] lineItems = new String[]{"", salenum, saleMoney};
                        printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    } else {
                        String[] lineItems = new String[]{itmeName, salenum, saleMoney};
                        printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    }
                } else {
                    // With item codes on, the name always takes its own line and the code fills
                    // the first column with no width check, unlike the four-column layout.
                    PrintLeftString(itmeName);
                    String[] lineItems = new String[]{saleFlow.item_no, salenum, saleMoney};
                    printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                    PrintLeftString(printStr);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    //打印商品信息
    //商品名称 原价 数量 小计
    private void printAccountBill_GoodInfo4(AccountQueryResponse accountInfo) {
        // With bytesOfLine 32 the columns are ceil(6.4)=7, 8, 8 and the remaining 9 bytes.
        final int col1 = (int) Math.ceil(bytesOfLine * 0.2);
        final int col2 = (int) Math.ceil(bytesOfLine * 0.25);
        final int col3 = (int) Math.ceil(bytesOfLine * 0.25);
        final int col4 = bytesOfLine - col1 - col2 - col3;
        final int[] colWidth = new int[]{col1, col2, col3, col4};
        final String lineItemAlign[] = new String[]{"L", "R", "R", "R"};
        // 先做表头
        final String lineContenTop[] = new String[]{"品名", "原价", "数量", "小计"};
        String printStr = makeListItemGeneral(lineContenTop, lineItemAlign, colWidth);
        PrintLeftString(printStr);
        PrintOneLine();
        //打印明细
        for (int i = 0; i < accountInfo.mSaleFlows.size(); i++) {
            SaleFlow saleFlow = accountInfo.mSaleFlows.get(i);
            if (saleFlow.sell_way.equalsIgnoreCase("C") && !saleFlow.item_name.startsWith("[赠]")) {
                saleFlow.item_name = String.format("[赠]%s", saleFlow.item_name);
            }
            String itmeName = (i + 1) + "." + saleFlow.item_name;
            String salenum = ExtFunc.formatDoubleValue(saleFlow.sale_qnty);
            String saleMoney = ExtFunc.formatDoubleValueEx(saleFlow.sale_money);
            // The original price uses formatDoubleValue, as the quantity does, while the line
            // total uses formatDoubleValueEx.
            String salePrce = ExtFunc.formatDoubleValue(saleFlow.source_price);
            try {
                if (!SystemSettingUtils.getIsPrintItemCode()) {
                    if (itmeName.getBytes(encodingType).length > col1) {
                        PrintLeftString(itmeName);
                        String[] lineItems = new String[]{"", salePrce, salenum, saleMoney};
                        printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    } else {
                        String[] lineItems = new String[]{itmeName, salePrce, salenum, saleMoney};
                        printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    }
                } else {
                    // The name is printed before the code's byte length is checked, so an encoding
                    // failure here leaves the name on paper without its figure line.
                    PrintLeftString(itmeName);
                    //编码过长时单独占一行
                    if (saleFlow.item_no.getBytes(encodingType).length <= col1) {
                        String[] lineItems = new String[]{saleFlow.item_no, salePrce, salenum, saleMoney};
                        printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    } else {
                        PrintLeftString(saleFlow.item_no);
                        String[] lineItems = new String[]{"", salePrce, salenum, saleMoney};
                        printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    }
                }

            } catch (UnsupportedEncodingException e) {
                // An unsupported encodingType only logs the stack trace and moves on to the next
                // item, so that item's figure line is missing from the receipt.
                e.printStackTrace();
            }
        }
    }

    //打印头
    private void printAccountBill_Header(AccountQueryResponse accountInfo) {
        // The company name is printed between setPrint2Y and setPrint1Y, and the later lines rely
        // on that switch back to normal size.
        if (SystemSettingUtils.getIsPrintCompanyName()) {
            setPrint2Y();
            String riName = DbDao.getSysParms("comanyName");//打印公司名称
            PrintTitle(riName);
            setPrint1Y();
        }
        String branchName = DbDao.getSysParms("PrintBranchName");//打印当前分店名称
        if (!TextUtils.isEmpty(branchName))
            SendLineText(makeAlignCenter(branchName));
        String printStr = makeAlignSideLeft("单号:" + accountInfo.mPayNo, "收银:" + accountInfo.mSaleMan);
        PrintLeftString(printStr);
        // The time comes from ExtFunc.getFormatDateString given only a pattern, not from
        // accountInfo.
        printStr = "时间:" + ExtFunc.getFormatDateString("yyyy.MM.dd HH:mm");
        PrintLeftString(printStr);
        try {
            // The salesperson is taken from the first payment flow and left out when blank or
            // 9999; an empty mPayFlows or a null sale_man throws, and the catch lets the header
            // finish without this line.
            if (!TextUtils.isEmpty(accountInfo.mPayFlows.get(0).sale_man.trim()) && !accountInfo.mPayFlows.get(0).sale_man.equalsIgnoreCase("9999"))
                PrintLeftString("营业员:" + accountInfo.mPayFlows.get(0).sale_man);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //打印单据头
    private void printSheetHead(t_pm_sheet_master sheetMaster) {
        // This header matches the receipt header: optional double-size company name, then optional
        // centered branch name.
        if (SystemSettingUtils.getIsPrintCompanyName()) {
            setPrint2Y();
            String riName = DbDao.getSysParms("comanyName");//打印公司名称
            PrintTitle(riName);
            setPrint1Y();
        }
        String printStr = "";
        String branchName = DbDao.getSysParms("PrintBranchName");//打印当前分店名称
        if (!TextUtils.isEmpty(branchName))
            SendLineText(makeAlignCenter(branchName));
        // Only SO and RI get a wholesale label on the sheet number; every other trans_no prints
        // NO. followed by the number.
        if (sheetMaster.trans_no.equalsIgnoreCase("SO"))
            PrintLeftString("批发销售:" + sheetMaster.sheet_no);
        else if (sheetMaster.trans_no.equalsIgnoreCase("RI"))
            PrintLeftString("批发退货:" + sheetMaster.sheet_no);
        else
            PrintLeftString("NO." + sheetMaster.sheet_no);

        // Transfer sheets (MI, MO) show source and destination branches; only MO also prints the
        // other1 remark when present.
        if (sheetMaster.trans_no.equalsIgnoreCase("MI") || sheetMaster.trans_no.equalsIgnoreCase("MO")) {
            PrintLeftString("调出：[" + sheetMaster.branch_no.trim() + "]" + sheetMaster.branch_name.trim());
            PrintLeftString("调入：[" + sheetMaster.d_branch_no.trim() + "]" + sheetMaster.d_branch_name.trim());
            if (sheetMaster.trans_no.equalsIgnoreCase("MO") && !TextUtils.isEmpty(sheetMaster.other1)) {
                String msg = "备注：" + sheetMaster.other1;
                PrintLeftString(msg);
            }
        } else if (sheetMaster.trans_no.equalsIgnoreCase("PO") || sheetMaster.trans_no.equalsIgnoreCase("PI")) {
            // Purchase-type sheets (PO, PI) always print supplier code, name and receiving branch,
            // even when those fields are empty.
            PrintLeftString("供应商编号:" + sheetMaster.supcust_no);
            PrintLeftString("供应商名称:" + sheetMaster.supcust_name);
            PrintLeftString("收货仓库:" + "[" + sheetMaster.branch_no.trim() + "]" + sheetMaster.branch_name.trim());
        } else {
            // All other sheet types print customer code and name, each only when non-empty.
            if (!TextUtils.isEmpty(sheetMaster.supcust_no)) {
                printStr = "客户编码:" + sheetMaster.supcust_no;
                PrintLeftString(printStr);
            }
            if (!TextUtils.isEmpty(sheetMaster.supcust_name)) {
                printStr = "客户名称:" + sheetMaster.supcust_name;
                PrintLeftString(printStr);
            }
        }
        PrintOneLine();
    }

    //打印单据明细
    private void printSheetDetail(SheetPrintData sheetData) {
        // Each final width is assigned exactly once in whichever branch runs, so both branches
        // must set every one that the other code reads.
        final int col1, col2, col3, col4;
        int[] colWidth;
        String[] lineItemAlign;
        String lineContenTop;
        List<t_pm_sheet_detail> details = sheetData.details;
        //如果打印商品单价
        if (SystemSettingUtils.getIsPrintBillItemPrice()) {
            // Paper width and bytesOfLine are separate settings. Wide paper uses a 0.4 name
            // column: with bytesOfLine 48 that gives 20, 10, 10 and 8. Narrow paper with
            // bytesOfLine 32 gives ceil(9.6)=10, 7, 7 and 8.
            if (SystemSettingUtils.getPrinterPaperWidth() > 32) {
                col1 = (int) Math.ceil(bytesOfLine * 0.4);
                col2 = (int) Math.ceil(bytesOfLine * 0.2);
                col3 = (int) Math.ceil(bytesOfLine * 0.2);
            } else {
                col1 = (int) Math.ceil(bytesOfLine * 0.3);
                col2 = (int) Math.ceil(bytesOfLine * 0.2);
                col3 = (int) Math.ceil(bytesOfLine * 0.2);
            }
            col4 = bytesOfLine - col2 - col1 - col3;
            colWidth = new int[]{col1, col2, col3, col4};
            lineItemAlign = new String[]{"L", "R", "R", "R"};
            // 先做表头
            lineContenTop = makeListItemGeneral(new String[]{"品名", "单价", "数量", "小计"}, lineItemAlign, colWidth);
        } else {
            col1 = (int) Math.ceil(bytesOfLine * 0.5);
            col2 = (int) Math.ceil(bytesOfLine * 0.20);
            col3 = bytesOfLine - col1 - col2;
            colWidth = new int[]{col1, col2, col3};
            lineItemAlign = new String[]{"L", "R", "R"};
            // 先做表头
            lineContenTop = makeListItemGeneral(new String[]{"品名", "数量", "小计"}, lineItemAlign, colWidth);
        }
        PrintLeftString(lineContenTop);
        PrintOneLine();
        //打印明细
        double totalAmount = 0;
        for (int i = 0; i < details.size(); i++) {
            t_pm_sheet_detail item = details.get(i);
            totalAmount += item.valid_price * item.real_qty;
            String itmeName = (i + 1) + "." + item.item_name;
            String salenum = ExtFunc.formatDoubleValue(item.real_qty);
            String saleMoney = ExtFunc.formatDoubleValueEx(item.valid_price * item.real_qty);
            String itemPrice = ExtFunc.formatDoubleValue(item.valid_price);
            try {
                if (!SystemSettingUtils.getIsPrintItemCode()) {
                    // This applies the same rule as the receipts: a name of at most col1 bytes
                    // shares the line with its figures.
                    if (itmeName.getBytes(encodingType).length <= col1) {
                        String[] lineItems = new String[]{itmeName, salenum, saleMoney};
                        // The price setting is read again for each item so that lineItems has as
                        // many entries as the colWidth and lineItemAlign chosen above.
                        if (SystemSettingUtils.getIsPrintBillItemPrice()) {
                            lineItems = new String[]{itmeName, itemPrice, salenum, saleMoney};
                        }
                        String printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    } else {
                        PrintLeftString(itmeName);
                        String[] lineItems = new String[]{"", salenum, saleMoney};
                        if (SystemSettingUtils.getIsPrintBillItemPrice()) {
                            lineItems = new String[]{"", itemPrice, salenum, saleMoney};
                        }
                        String printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    }
                } else {
                    // With item codes on, the name always takes its own line before the code is
                    // measured.
                    PrintLeftString(itmeName);
                    //编码过长时单独占一行
                    if (item.item_no.getBytes(encodingType).length <= col1) {
                        String[] lineItems = new String[]{item.item_no, salenum, saleMoney};
                        if (SystemSettingUtils.getIsPrintBillItemPrice()) {
                            lineItems = new String[]{item.item_no, itemPrice, salenum, saleMoney};
                        }
                        String printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    } else {
                        PrintLeftString(item.item_no);
                        String[] lineItems = new String[]{"", salenum, saleMoney};
                        if (SystemSettingUtils.getIsPrintBillItemPrice()) {
                            lineItems = new String[]{"", itemPrice, salenum, saleMoney};
                        }
                        String printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                        PrintLeftString(printStr);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The footer is printed from inside printSheetDetail because it needs the computed total,
        // so printSheet only calls head and detail.
        printSheetFoot(sheetData.master, totalAmount);
    }

    //打印单据底部信息
    private void printSheetFoot(t_pm_sheet_master sheetMaster, double totalAmount) {
        PrintOneLine();

        String[] lineItems = new String[]{"合计:", ExtFunc.formatDoubleValueEx(totalAmount)};
        // The total sits flush left with its value pushed to the right edge of the line.
        PrintLeftString(makeAlignSideLeft(lineItems[0], lineItems[1]));

        //打印小票底部自定义信息
        for (int i = 1; i <= 6; i++) {
            String val = DbDao.getSysParms("PrnFooter" + i);
            if (!TextUtils.isEmpty(val))
                PrintLeftString(makeAlignCenter(val));
        }
        //如果是门店销售单，查看是否打印门店地址和电话
        if (sheetMaster.trans_no.equalsIgnoreCase("SS") || sheetMaster.trans_no.equalsIgnoreCase("SO") || sheetMaster.trans_no.equalsIgnoreCase("RI")) {
            String so_printaddrtel = DbDao.getSysParms("so_printaddrtel");
            if (so_printaddrtel.equalsIgnoreCase("1")) {
                String branchAddr = DbDao.getSysParms("branch_address", "");
                String branchTel = DbDao.getSysParms("branch_tel", "");
                // A single separator precedes the contact block: here when an address exists,
                // otherwise below only when a phone number exists.
                if (!TextUtils.isEmpty(branchAddr))
                    PrintOneLine();
                else branchAddr = "";
                if (!TextUtils.isEmpty(branchTel)) {
                    if (TextUtils.isEmpty(branchAddr))
                        PrintOneLine();
                    try {
                        // The single-line form is used when the address alone fits within
                        // bytesOfLine bytes; otherwise address and phone print on two centered
                        // lines.
                        if (branchAddr.getBytes(encodingType).length <= bytesOfLine) {
                            PrintCenterString(branchAddr + " 电话:" + branchTel);
                        } else {
                            PrintCenterString(branchAddr);
                            PrintCenterString("电话:" + branchTel);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else if (!TextUtils.isEmpty(branchAddr)) {
                    PrintCenterString(branchAddr);
                }
            }
        }
        // The sheet ends the same way as a receipt: the configured blank lines, then PrintCut.
        int lines = SystemSettingUtils.getPrintWhiteLineNumber();
        while (lines-- > 0) PrintLeftString("\n");

        PrintCut();
    }

    //打印单据
    public void printSheet(SheetPrintData sheetData) {
        // The head must come first; printSheetDetail prints the table and then the footer and cut.
        printSheetHead(sheetData.master);
        printSheetDetail(sheetData);
    }

    //打印预售单
    public void printBookSheet(String sheetNo, String sysTime, List<SaleFlow> items, String operator, boolean isBookWaybill) {
        //打印单头
        setPrint2Y();
        // isBookWaybill picks the carry-over title, otherwise the presale title; this slip has no
        // company or branch header and no InitPrinter call before it.
        if (isBookWaybill)
            PrintTitle("转结单");
        else
            PrintTitle("预售单");
        setPrint1Y();
        PrintLeftString("单号:" + sheetNo);
        PrintLeftString("时间:" + sysTime);
        if (!TextUtils.isEmpty(operator))
            PrintLeftString("操作员:" + operator);
        PrintOneLine();

        //构造表头列宽
        final int col1 = (int) Math.ceil(bytesOfLine * 0.75);
        // With bytesOfLine 32 the name column is ceil(24)=24 and the quantity column gets the
        // remaining 8.
        final int col2 = bytesOfLine - col1;
        final int[] colWidth = new int[]{col1, col2};
        final String lineItemAlign[] = new String[]{"L", "R"};
        // 先做表头
        final String lineContenTop[] = new String[]{"品名", "数量"};
        String printStr = makeListItemGeneral(lineContenTop, lineItemAlign, colWidth);
        PrintLeftString(printStr);
        PrintOneLine();
        //打印明细
        for (int i = 0; i < items.size(); i++) {
            SaleFlow item = items.get(i);
            String itmeName = (i + 1) + "." + item.item_name;
            String salenum = ExtFunc.formatDoubleValue(item.sale_qnty);
            try {
                // A name longer than col1 bytes takes its own line, and its quantity follows with
                // an empty first column.
                if (itmeName.getBytes(encodingType).length > col1) {
                    PrintLeftString(itmeName);
                    String[] lineItems = new String[]{"", salenum};
                    printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                    PrintLeftString(printStr);
                } else {
                    String[] lineItems = new String[]{itmeName, salenum};
                    printStr = makeListItemGeneral(lineItems, lineItemAlign, colWidth);
                    PrintLeftString(printStr);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        //打印条码
        SystemSettingUtils.DeviceType deviceType = SystemSettingUtils.getDeviceType();

        //拉卡拉需要走纸
        if (deviceType == SystemSettingUtils.DeviceType.LAKALA || deviceType == SystemSettingUtils.DeviceType.LAKALA_V8) {
            // Both LAKALA types call PrintCut after the item list, before any code is printed.
            PrintCut();
        }
        // The PT prefix is removed only for the barcode and QR code; the 单号 line above keeps the
        // full number, so PT123 prints as 123 in the code.
        if (sheetNo.startsWith("PT"))
            sheetNo = sheetNo.substring(2);
        //打印单号条码
        if (deviceType == SystemSettingUtils.DeviceType.WOBOX || deviceType == SystemSettingUtils.DeviceType.LAKALA) {
            // WOBOX and LAKALA print a barcode and LAKALA_V8 prints a QR code; every other device
            // type prints neither.
            PrintBarCode(sheetNo);
        }
        //拉卡拉打印二维码
        if (deviceType == SystemSettingUtils.DeviceType.LAKALA_V8)
            PrintQrCode(sheetNo);
        // InitPrinter is called after the codes. The configured blank lines follow, then one more
        // newline that is always printed, before the cut.
        InitPrinter();
        int lines = SystemSettingUtils.getPrintWhiteLineNumber();
        while (lines-- > 0) PrintLeftString("\n");

        PrintLeftString("\n");
        PrintCut();
    }

}
