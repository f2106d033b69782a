/*
 * Part of the back-office stand-in (see PosServer): selling. Item lookups, operator grants, item
 * prices (member price, promotion), bill discounts, settling sales and returns (sale_bill,
 * sale_line, pay_line; stock, stored value, points and vouchers move with them), the bill queries
 * the receipt and the return screen read, pre-sale orders (presell), delivery bills
 * (delivery_bill, delivery_line) and WeChat orders (w_order, w_order_line).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.Db.number;
import static server.Db.round2;
import static server.Db.text;

class Sales {
    static void register(PosServer server) {
        Db db = server.db;
        // Seeded documents without a date are taken as made when the server starts.
        for (String table : new String[]{"delivery_bill", "w_order", "notice"})
            for (JsonObject row : db.rows(table)) if (text(row, "oper_date").isEmpty()) row.addProperty("oper_date", Bootstrap.now());
        for (JsonObject order : db.rows("w_order"))
            if (text(order, "dealtime").isEmpty() && "1".equals(text(order, "paystatus")))
                order.addProperty("dealtime", new SimpleDateFormat("yyMMddHHmmss").format(new Date()));

        // ---- item lookups ----
        server.query("GoodItemQuery", p -> {
            String branch = branchOf(db, p.deviceId);
            String search = p.str("searchText").trim();
            List<JsonObject> hits = db.where("item", i -> isCode(i, search));
            if (hits.isEmpty() && !search.isEmpty()) hits = db.where("item", i -> Reports.matches(i, search));
            JsonArray rows = new JsonArray();
            for (JsonObject item : p.page(hits)) rows.add(itemRow(db, item, branch));
            return PosServer.ok(rows);
        });
        server.query("GoodFreshItemQuery", p -> {
            String branch = branchOf(db, p.deviceId);
            JsonObject member = member(db, p.str("cardNo"));
            JsonArray rows = new JsonArray();
            for (JsonObject item : db.where("item", i -> text(i, "item_no").equals(p.str("searchText").trim()))) {
                JsonObject row = itemRow(db, item, branch);
                if (member != null && number(item, "vip_price") > 0 && number(item, "vip_price") < number(item, "sale_price"))
                    row.addProperty("sale_price", number(item, "vip_price"));
                rows.add(row);
            }
            return PosServer.ok(rows);
        });
        // type_id "" or "L": classes under clsorbrno; "P": brands under it.
        server.query("GoodClsQuery", p -> {
            boolean brands = "P".equalsIgnoreCase(p.str("type_id"));
            String under = p.str("clsorbrno").trim();
            JsonArray rows = new JsonArray();
            for (JsonObject row : db.rows(brands ? "item_brand" : "item_cls")) {
                String no = text(row, brands ? "brand_no" : "cls_no");
                if (!no.startsWith(under)) continue;
                JsonObject type = new JsonObject();
                type.addProperty("type_no", no);
                type.addProperty("type_name", text(row, brands ? "brand_name" : "cls_name"));
                rows.add(type);
            }
            return PosServer.ok(rows);
        });
        server.query("GoodItemQueryWithCls", p -> {
            String branch = branchOf(db, p.deviceId);
            String cls = p.str("clsNo").trim();
            JsonArray rows = new JsonArray();
            for (JsonObject item : p.page(db.where("item", i -> text(i, "item_clsno").startsWith(cls)))) rows.add(itemRow(db, item, branch));
            return PosServer.ok(rows);
        });
        server.query("SaleManQuery", p -> {
            JsonObject man = db.find("sale_man", "sale_man", p.str("searchText").trim());
            if (man == null) return PosServer.fail("营业员[" + p.str("searchText") + "]不存在");
            JsonObject data = new JsonObject();
            data.addProperty("message", text(man, "sale_name"));
            return PosServer.ok(data);
        });

        // ---- member payments ----
        server.query("GiftInfoQuery", p -> {
            JsonArray rows = new JsonArray();
            String vip = p.str("vip_no").trim();
            for (JsonObject voucher : db.where("gift_voucher", v -> !vip.isEmpty() && vip.equals(text(v, "card_id")) && voucherProblem(v, "") == null)) {
                JsonObject row = new JsonObject();
                for (String field : new String[]{"gift_no", "gift_type", "gift_type_name", "begin_date", "end_date"})
                    row.addProperty(field, text(voucher, field));
                row.addProperty("gift_money", number(voucher, "gift_money"));
                rows.add(row);
            }
            return PosServer.ok(rows);
        });
        server.query("GiftPayQuery", p -> {
            JsonObject voucher = db.find("gift_voucher", "gift_no", p.str("searchText").trim());
            String problem = voucher == null ? "礼券[" + p.str("searchText") + "]不存在" : voucherProblem(voucher, p.str("vip_no"));
            return problem != null ? PosServer.fail(problem) : PosServer.ok(giftPay(voucher));
        });
        server.query("VipInfoJfPayQuery", p -> {
            JsonObject member = member(db, p.str("searchText"));
            if (member == null) return PosServer.fail("会员[" + p.str("searchText") + "]不存在");
            JsonObject type = memberType(db, member);
            JsonObject data = new JsonObject();
            data.addProperty("card_id", text(member, "card_id"));
            data.addProperty("card_status", text(member, "card_status"));
            data.addProperty("vip_end_date", text(member, "vip_end_date"));
            data.addProperty("type_name", type == null ? "" : text(type, "type_name"));
            data.addProperty("vip_name", text(member, "vip_name"));
            data.addProperty("acc_pay", type == null ? "0" : text(type, "acc_pay"));
            data.addProperty("acc_pay_amt", type == null ? 0 : number(type, "acc_pay_amt"));
            data.addProperty("acc_pay_dec", type == null ? 0 : number(type, "acc_pay_dec"));
            data.addProperty("acc_num", number(member, "vip_accnum"));
            data.addProperty("dec_num", number(member, "dec_num"));
            data.addProperty("card_flowno", "");
            return PosServer.ok(data);
        });

        // ---- grants, prices, discounts ----
        server.on("call/OperPosGrant/Check/OperPosGrantCheck", body -> {
            JsonObject operator = db.find("operator", "oper_id", text(body, "OperId").trim());
            JsonObject data = new JsonObject();
            data.addProperty("operId", text(body, "OperId"));
            if (operator == null || !text(operator, "password").equals(text(body, "Password"))) {
                data.addProperty("isgrant", "3");
                data.addProperty("passWord", "");
                data.addProperty("operName", "");
                return PosServer.ok(data);
            }
            Double limit = grantLimit(operator, text(body, "Grant"));
            data.addProperty("isgrant", limit == null ? "2" : "1");
            data.addProperty("passWord", text(operator, "password"));
            data.addProperty("operName", text(operator, "oper_name"));
            data.addProperty("savediscount", limit == null ? 1 : limit);
            data.addProperty("limitdiscount", limit == null ? 1 : limit);
            return PosServer.ok(data);
        });
        server.on("call/ItemPrice/QueryRequest", body -> {
            JsonObject member = member(db, text(body, "VipNo"));
            JsonArray rows = new JsonArray();
            for (JsonObject line : objects(body, "Items")) rows.add(price(db, line.deepCopy(), member));
            return PosServer.ok(items(rows));
        });
        server.on("call/Discount/BillRequest/DiscountBillRequest", body -> discountBill(db, body));

        // ---- settling and the bill queries ----
        server.on("call/Acount/SettleRequest", body -> settle(db, body));
        server.on("call/Acount/QueryRequest", body -> {
            JsonObject bill = db.find("sale_bill", "flow_no", text(body, "flow_no").trim());
            if (bill == null || !sameBranch(bill, text(body, "branch_no"))) return PosServer.fail("单据不存在");
            return PosServer.ok(billData(db, bill));
        });
        server.query("BillReturnQuery", p -> {
            String flowNo = p.str("flow_no").trim();
            JsonObject bill = db.find("sale_bill", "flow_no", flowNo);
            if (bill != null && sameBranch(bill, p.str("branch_no"))) return PosServer.ok(billData(db, bill));
            JsonObject delivery = db.find("delivery_bill", "flow_no", flowNo);
            if (delivery == null) return PosServer.fail("单据[" + flowNo + "]不存在");
            JsonObject data = new JsonObject();
            JsonArray lines = new JsonArray();
            for (JsonObject line : deliveryLines(db, delivery, "", "9999")) lines.add(line);
            data.add("Items", lines);
            data.add("Paies", new JsonArray());
            data.add("Point", JsonNull.INSTANCE);
            data.add("Savs", new JsonArray());
            return PosServer.ok(data);
        });
        server.on("call/Acount/GiftInfoPayCheck/AcountSettleRequest", body -> {
            String no = text(body, "wOrderNo").trim();
            JsonObject voucher = db.find("gift_voucher", "gift_no", no);
            String problem = voucher == null ? "礼券[" + no + "]不存在" : voucherProblem(voucher, text(body, "VipNo"));
            return problem != null ? PosServer.fail(problem) : PosServer.ok(giftPay(voucher));
        });

        // ---- pre-sale orders ----
        server.on("call/PmSheet/SaveYsdDetail", body -> {
            List<JsonObject> lines = objects(body, "detail");
            if (lines.isEmpty()) return PosServer.fail("预售单没有商品");
            for (JsonObject line : lines)
                if (db.find("item", "item_no", text(line, "item_no")) == null) return PosServer.fail("商品[" + text(line, "item_no") + "]不存在");
            JsonObject first = lines.get(0);
            String branch = text(first, "branch_no").isEmpty() ? branchOf(db, text(body, PosServer.DEVICE_ID)) : text(first, "branch_no");
            String day = new SimpleDateFormat("yyMMdd").format(new Date());
            String sheetNo = String.format("PT%s%s%04d", branch, day, db.next("PT" + branch + day));
            JsonObject sheet = new JsonObject();
            sheet.addProperty("sheet_no", sheetNo);
            sheet.addProperty("branch_no", branch);
            sheet.addProperty("oper_id", text(first, "oper_id"));
            sheet.addProperty("sale_man", text(first, "sale_man"));
            sheet.addProperty("is_saleprice", text(first, "is_saleprice"));
            sheet.addProperty("iPadUid", text(body, "iPadUid"));
            sheet.addProperty("oper_date", Bootstrap.now());
            double total = 0;
            JsonArray stored = new JsonArray();
            for (JsonObject line : lines) {
                JsonObject copy = line.deepCopy();
                copy.addProperty("flow_no", sheetNo);
                total += number(line, "sale_money");
                stored.add(copy);
            }
            sheet.addProperty("total", round2(total));
            sheet.add("lines", stored);
            db.insert("presell", sheet);
            JsonObject data = new JsonObject();
            data.addProperty("sheet_no", sheetNo);
            return PosServer.ok(data);
        });
        // The number as printed (without "PT") or as saved.
        server.query("YsdDetailQuery", p -> {
            String no = p.str("flowno").trim();
            JsonArray rows = new JsonArray();
            for (JsonObject sheet : db.where("presell", s -> !no.isEmpty() && (text(s, "sheet_no").equals(no) || text(s, "sheet_no").equals("PT" + no)))) {
                for (JsonElement element : sheet.getAsJsonArray("lines")) {
                    JsonObject line = element.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("item_no", text(line, "item_no"));
                    row.addProperty("item_name", text(line, "item_name"));
                    row.addProperty("sale_qnty", number(line, "sale_qnty"));
                    row.addProperty("flow_no", text(sheet, "sheet_no"));
                    rows.add(row);
                }
            }
            return PosServer.ok(rows);
        });

        // ---- delivery bills: those of the operator still to be paid ----
        server.query("SaleSendQuery", p -> {
            String oper = p.str("operid").trim();
            String branch = branchOf(db, p.deviceId);
            List<JsonObject> bills = db.where("delivery_bill", b -> !"1".equals(text(b, "pay_flag")) && (oper.isEmpty() || oper.equals(text(b, "send_oper")) || oper.equals(text(b, "oper_id")))
                    && (branch.isEmpty() || branch.equals(text(b, "branch_no"))));
            bills.sort(Comparator.comparing((JsonObject b) -> text(b, "oper_date")).reversed());
            JsonArray rows = new JsonArray();
            for (JsonObject bill : p.page(bills)) rows.add(bill);
            return PosServer.ok(rows);
        });
        server.query("SaleSendDetailQuery", p -> {
            String flowNo = p.str("flow_no").trim();
            JsonArray rows = new JsonArray();
            for (JsonObject line : db.where("delivery_line", l -> flowNo.equals(text(l, "flow_no")))) {
                JsonObject item = db.find("item", "item_no", text(line, "item_no"));
                JsonObject row = item == null ? new JsonObject() : itemRow(db, item, branchOf(db, p.deviceId));
                for (Map.Entry<String, JsonElement> field : line.entrySet()) row.add(field.getKey(), field.getValue());
                rows.add(row);
            }
            return PosServer.ok(rows);
        });
        server.on("call/Acount/SaleSendPayInfo/AcountSettleRequest", body -> payDelivery(db, body));

        // ---- WeChat orders not yet settled ----
        server.query("wOrderList", p -> {
            String no = p.str("billNo").trim();
            String from = stamp(p.str("startTime"), '0'), to = stamp(p.str("endTime"), '9');
            String branch = branchOf(db, p.deviceId);
            JsonArray rows = new JsonArray();
            for (JsonObject order : db.rows("w_order")) {
                if (!text(order, "settled_flow_no").isEmpty()) continue;
                if (!no.isEmpty() && !text(order, "sheet_no").contains(no) && !text(order, "ordertel").contains(no)) continue;
                String at = stamp(text(order, "oper_date"), '0');
                if (!p.str("startTime").trim().isEmpty() && at.compareTo(from) < 0) continue;
                if (!p.str("endTime").trim().isEmpty() && at.compareTo(to) > 0) continue;
                if (!branch.isEmpty() && !text(order, "branch_no").isEmpty() && !branch.equals(text(order, "branch_no"))) continue;
                rows.add(order);
            }
            return PosServer.ok(rows);
        });
        server.query("wOrderDetail", p -> {
            String no = p.str("billNo").trim();
            return PosServer.ok(Db.array(db.where("w_order_line", l -> no.equals(text(l, "flow_no")))));
        });
    }

    // ---------------------------------------------------------------------------------------------
    // settle

    private static PosServer.Reply settle(Db db, JsonObject body) {
        List<JsonObject> lines = objects(body, "Items");
        List<JsonObject> pays = objects(body, "Paies");
        if (lines.isEmpty()) return PosServer.fail("单据没有商品记录");
        String flowNo = text(lines.get(0), "flow_no").trim();
        if (flowNo.isEmpty()) return PosServer.fail("单据号为空");
        for (JsonObject row : concat(lines, pays))
            if (!flowNo.equals(text(row, "flow_no").trim())) return PosServer.fail("单据号不一致: " + text(row, "flow_no"));
        // A bill sent again (the client retries after a lost reply) is already booked.
        if (db.find("sale_bill", "flow_no", flowNo) != null) return PosServer.ok("单据已存在", null);

        String now = Bootstrap.now();
        String today = Bootstrap.today();
        JsonObject first = lines.get(0);
        String branch = text(first, "branch_no");
        boolean isReturn = false;
        for (JsonObject line : lines) if ("B".equalsIgnoreCase(text(line, "sell_way"))) isReturn = true;

        // the money: Σ due = what was paid, less change, plus the rounding write-off (CHG)
        double due = 0, paid = 0;
        for (JsonObject line : lines) if (!"C".equalsIgnoreCase(text(line, "sell_way"))) due += Math.abs(number(line, "sale_money"));
        for (JsonObject pay : pays) {
            String way = text(pay, "pay_way").toUpperCase(Locale.ROOT), sell = text(pay, "sell_way").toUpperCase(Locale.ROOT);
            double amount = number(pay, "pay_amount");
            if (way.equals("CHG")) paid += amount;
            else if (way.equals("GIF") || sell.equals("C")) continue;
            else if (sell.equals("D") || (pay.has("isDiyPayWay") && pay.get("isDiyPayWay").getAsBoolean())) paid -= amount;
            else paid += amount;
        }
        if (Math.abs(round2(due) - round2(paid)) > 0.01 * lines.size() + 0.01)
            return PosServer.fail(String.format("付款金额 %.2f 与应付金额 %.2f 不符", paid, due));

        // the items and their stock
        boolean negativeStock = "1".equals(sysParam(db, text(first, "posid"), "non_stock_sale"));
        Map<String, Double> stockOut = new HashMap<>();
        for (JsonObject line : lines) {
            JsonObject item = db.find("item", "item_no", text(line, "item_no"));
            if (item == null) return PosServer.fail("商品[" + text(line, "item_no") + "]不存在");
            if (stocked(item) && !"B".equalsIgnoreCase(text(line, "sell_way")))
                stockOut.merge(text(item, "item_no"), number(line, "sale_qnty"), Double::sum);
        }
        if (!negativeStock)
            for (Map.Entry<String, Double> out : stockOut.entrySet())
                if (db.stockOf(branch, out.getKey()) < out.getValue() - 1e-6)
                    return PosServer.fail("商品[" + itemName(db, out.getKey()) + "]库存不足，当前库存 " + db.stockOf(branch, out.getKey()));

        // the WeChat order this bill settles; one paid online is not charged to the card again
        String orderNo = text(body, "wOrderNo").trim();
        JsonObject order = orderNo.isEmpty() ? null : db.find("w_order", "sheet_no", orderNo);
        if (!orderNo.isEmpty() && order == null) return PosServer.fail("微信订单[" + orderNo + "]不存在");
        if (order != null && !text(order, "settled_flow_no").isEmpty())
            return PosServer.fail("微信订单[" + orderNo + "]已由单据" + text(order, "settled_flow_no") + "结算");
        boolean paidOnline = order != null && "1".equals(text(order, "paystatus"));

        // a return: the sale it comes from (the refund's voucher_no) and what is left to return there
        JsonObject source = null;
        Map<JsonObject, Double> returned = new IdentityHashMap<>();
        if (isReturn) {
            String sourceNo = "";
            for (JsonObject pay : pays) if (sourceNo.isEmpty()) sourceNo = text(pay, "voucher_no").trim();
            if (!sourceNo.isEmpty()) {
                source = db.find("sale_bill", "flow_no", sourceNo);
                if (source == null) return PosServer.fail("原销售单[" + sourceNo + "]不存在");
                if ("RETURN".equals(text(source, "kind"))) return PosServer.fail("单据[" + sourceNo + "]是退货单，不能再退货");
                String problem = takeReturned(db, sourceNo, lines, returned);
                if (problem != null) return PosServer.fail(problem);
            }
        }

        // the member: the bill's card, or for a return the card of the sale it comes from
        String vipNo = text(body, "VipNo").trim();
        if (vipNo.isEmpty() && source != null) vipNo = text(source, "vip_no");
        JsonObject member = vipNo.isEmpty() ? null : member(db, vipNo);
        if (!text(body, "VipNo").trim().isEmpty() && member == null) return PosServer.fail("会员[" + vipNo + "]不存在");

        // stored value, points and vouchers: checked before anything is booked
        Map<String, Double> savOut = new LinkedHashMap<>(), pointsOut = new LinkedHashMap<>();
        List<JsonObject> vouchers = new ArrayList<>();
        for (JsonObject pay : pays) {
            String way = text(pay, "pay_way").toUpperCase(Locale.ROOT);
            boolean back = "B".equalsIgnoreCase(text(pay, "sell_way"));
            boolean change = "D".equalsIgnoreCase(text(pay, "sell_way"));
            double amount = number(pay, "pay_amount");
            String card = text(pay, "card_no").trim().isEmpty() ? vipNo : text(pay, "card_no").trim();
            if (way.equals("SAV") && !paidOnline && !change) {
                JsonObject owner = member(db, card);
                if (owner == null) return PosServer.fail("储值卡[" + card + "]不存在");
                savOut.merge(text(owner, "card_id"), back ? -amount : amount, Double::sum);
            } else if (way.equals("JFP") && !paidOnline && !change) {
                JsonObject owner = member(db, card);
                if (owner == null) return PosServer.fail("积分卡[" + card + "]不存在");
                JsonObject type = memberType(db, owner);
                if (type == null || !"1".equals(text(type, "acc_pay"))) return PosServer.fail("会员[" + card + "]不允许积分支付");
                double points = pointsOf(pay, type);
                pointsOut.merge(text(owner, "card_id"), back ? -points : points, Double::sum);
            } else if (way.equals("SHP") && !change) {
                JsonObject voucher = db.find("gift_voucher", "gift_no", text(pay, "card_no").trim());
                if (voucher == null) return PosServer.fail("礼券[" + text(pay, "card_no") + "]不存在");
                if (!back) {
                    String problem = voucherProblem(voucher, vipNo);
                    if (problem != null) return PosServer.fail(problem);
                    if (vouchers.contains(voucher)) return PosServer.fail("礼券[" + text(voucher, "gift_no") + "]在本单重复使用");
                    if (amount > usable(voucher) + 0.005) return PosServer.fail("礼券[" + text(voucher, "gift_no") + "]可用金额只有 " + usable(voucher));
                }
                vouchers.add(voucher);
            }
        }
        for (Map.Entry<String, Double> sav : savOut.entrySet()) {
            JsonObject owner = member(db, sav.getKey());
            if (sav.getValue() <= 0) continue;
            if (!"1".equals(text(owner, "saving_flag"))) return PosServer.fail("卡[" + sav.getKey() + "]不是储值卡");
            if (!text(owner, "card_status").contains("正常")) return PosServer.fail("储值卡[" + sav.getKey() + "]状态异常: " + text(owner, "card_status"));
            if (!text(owner, "sav_end_date").isEmpty() && text(owner, "sav_end_date").compareTo(today) < 0)
                return PosServer.fail("储值卡[" + sav.getKey() + "]已过期");
            if (number(owner, "residual_amt") < sav.getValue() - 0.005)
                return PosServer.fail("储值卡[" + sav.getKey() + "]余额不足，余额 " + number(owner, "residual_amt"));
        }
        for (Map.Entry<String, Double> pts : pointsOut.entrySet()) {
            JsonObject owner = member(db, pts.getKey());
            double usable = number(owner, "vip_accnum") - number(owner, "dec_num");
            if (pts.getValue() > usable + 1e-6) return PosServer.fail("会员[" + pts.getKey() + "]可用积分不足，可用 " + usable);
        }

        // ---- book it ----
        String oper = text(first, "oper_id");
        JsonObject bill = new JsonObject();
        bill.addProperty("flow_no", flowNo);
        bill.addProperty("branch_no", branch);
        bill.addProperty("pos_id", text(first, "posid"));
        bill.addProperty("oper_id", oper);
        bill.addProperty("sale_man", pays.isEmpty() ? text(first, "sale_man") : text(pays.get(0), "sale_man"));
        bill.addProperty("vip_no", member == null ? "" : text(member, "card_id"));
        bill.addProperty("w_order_no", orderNo);
        bill.addProperty("kind", isReturn ? "RETURN" : "SALE");
        bill.addProperty("source_flow_no", source == null ? "" : text(source, "flow_no"));
        bill.addProperty("oper_date", now);
        bill.addProperty("total", round2(isReturn ? -due : due));

        for (JsonObject line : lines) {
            JsonObject row = line.deepCopy();
            row.addProperty("oper_date", now);
            row.addProperty("already_re_qty", 0);
            db.insert("sale_line", row);
            JsonObject item = db.find("item", "item_no", text(line, "item_no"));
            if (stocked(item))
                db.addStock(text(line, "branch_no").isEmpty() ? branch : text(line, "branch_no"), text(item, "item_no"),
                        "B".equalsIgnoreCase(text(line, "sell_way")) ? number(line, "sale_qnty") : -number(line, "sale_qnty"));
        }
        for (Map.Entry<JsonObject, Double> back : returned.entrySet())
            back.getKey().addProperty("already_re_qty", round2(number(back.getKey(), "already_re_qty") + back.getValue()));
        for (JsonObject pay : pays) {
            JsonObject row = pay.deepCopy();
            row.addProperty("oper_date", now);
            row.addProperty("pay_name", payName(db, text(pay, "pay_way")));
            db.insert("pay_line", row);
        }

        JsonArray savs = new JsonArray();
        for (Map.Entry<String, Double> sav : savOut.entrySet()) {
            JsonObject owner = member(db, sav.getKey());
            owner.addProperty("residual_amt", round2(number(owner, "residual_amt") - sav.getValue()));
            Members.ledger(db, owner, flowNo, sav.getValue() >= 0 ? "SAV_PAY" : "SAV_REFUND", -sav.getValue(), 0, branch, oper,
                    (isReturn ? "退货退回储值 " : "储值卡付款 ") + Math.abs(sav.getValue()));
            JsonObject row = new JsonObject();
            row.addProperty("card_id", text(owner, "card_id"));
            row.addProperty("amount_pay", round2(sav.getValue()));
            row.addProperty("amount_remain", number(owner, "residual_amt"));
            row.addProperty("flow_no", flowNo);
            row.addProperty("vip_point", number(owner, "vip_accnum"));
            row.addProperty("vip_acc", 0);
            savs.add(row);
        }
        for (Map.Entry<String, Double> pts : pointsOut.entrySet()) {
            JsonObject owner = member(db, pts.getKey());
            owner.addProperty("vip_accnum", round2(number(owner, "vip_accnum") - pts.getValue()));
            Members.ledger(db, owner, flowNo, "POINT_PAY", 0, -pts.getValue(), branch, oper,
                    (isReturn ? "退货退回积分 " : "积分付款 ") + Math.abs(pts.getValue()));
        }
        for (JsonObject voucher : vouchers) {
            boolean back = isReturn;
            voucher.addProperty("status", back ? "0" : "1");
            voucher.addProperty("used_flow_no", back ? "" : flowNo);
            voucher.addProperty("usable_money", back ? number(voucher, "gift_money") : 0);
        }

        // points earned on the goods sold (or taken back on a return) at the card type's rate
        JsonElement point = JsonNull.INSTANCE;
        if (member != null && "0".equals(text(member, "acc_flag"))) {
            JsonObject type = memberType(db, member);
            double rate = type == null || !type.has("point_rate") ? 1 : number(type, "point_rate");
            double money = 0;
            for (JsonObject line : lines) {
                String way = text(line, "sell_way");
                if (way.equalsIgnoreCase("A") || way.equalsIgnoreCase("B")) money += Math.abs(number(line, "sale_money"));
            }
            double points = Math.floor(money * rate + 1e-9);
            if (isReturn) points = -Math.min(points, Math.max(0, number(member, "vip_accnum")));
            if (points != 0) {
                member.addProperty("vip_accnum", round2(number(member, "vip_accnum") + points));
                member.addProperty("tot_accnum", round2(number(member, "tot_accnum") + points));
                Members.ledger(db, member, flowNo, "POINT_EARN", 0, points, branch, oper, isReturn ? "退货扣回积分" : "消费积分");
            }
            JsonObject row = new JsonObject();
            row.addProperty("card_id", text(member, "card_id"));
            row.addProperty("vip_acc", points);
            row.addProperty("vip_point", number(member, "vip_accnum"));
            row.addProperty("amount_remain", number(member, "residual_amt"));
            row.addProperty("amount_pay", 0);
            row.addProperty("flow_no", flowNo);
            point = row;
        }
        bill.add("point", point);
        bill.add("savs", savs);
        db.insert("sale_bill", bill);

        if (order != null) {
            order.addProperty("settled_flow_no", flowNo);
            order.addProperty("settle_date", now);
        }
        return PosServer.ok(null);
    }

    /**
     * Finds, for each returned line, the lines of the original sale with the same item (gift
     * lines against gift lines) that still have quantity to return, and notes how much each gives.
     * Returns the refusal text when more is returned than is left.
     */
    private static String takeReturned(Db db, String sourceNo, List<JsonObject> lines, Map<JsonObject, Double> taken) {
        for (JsonObject line : lines) {
            boolean gift = "C".equalsIgnoreCase(text(line, "sell_way"));
            double want = number(line, "sale_qnty");
            List<JsonObject> sold = db.where("sale_line", l -> sourceNo.equals(text(l, "flow_no"))
                    && text(l, "item_no").equals(text(line, "item_no")) && gift == "C".equalsIgnoreCase(text(l, "sell_way")));
            double left = 0;
            for (JsonObject l : sold) left += number(l, "sale_qnty") - number(l, "already_re_qty") - taken.getOrDefault(l, 0.0);
            if (sold.isEmpty()) return "原单[" + sourceNo + "]没有商品[" + text(line, "item_name") + "]";
            if (want > left + 1e-6)
                return String.format("商品[%s]退货数量 %s 超过可退数量 %s", text(line, "item_name"), fmt(want), fmt(Math.max(0, left)));
            for (JsonObject l : sold) {
                double room = number(l, "sale_qnty") - number(l, "already_re_qty") - taken.getOrDefault(l, 0.0);
                double take = Math.min(room, want);
                if (take > 0) {
                    taken.merge(l, take, Double::sum);
                    want -= take;
                }
            }
        }
        return null;
    }

    /** The bill as Acount/QueryRequest and BillReturnQuery give it: Items (with re_qty), Paies, Point, Savs. */
    private static JsonObject billData(Db db, JsonObject bill) {
        String flowNo = text(bill, "flow_no");
        boolean back = "RETURN".equals(text(bill, "kind"));
        JsonArray items = new JsonArray();
        List<JsonObject> lines = db.where("sale_line", l -> flowNo.equals(text(l, "flow_no")));
        lines.sort(Comparator.comparingDouble(l -> number(l, "flow_id")));
        for (JsonObject line : lines) {
            JsonObject row = line.deepCopy();
            row.addProperty("re_qty", back ? 0 : round2(Math.max(0, number(line, "sale_qnty") - number(line, "already_re_qty"))));
            items.add(row);
        }
        JsonArray pays = new JsonArray();
        List<JsonObject> payLines = db.where("pay_line", l -> flowNo.equals(text(l, "flow_no")));
        payLines.sort(Comparator.comparingDouble(l -> number(l, "flow_id")));
        payLines.forEach(pays::add);
        JsonObject data = new JsonObject();
        data.add("Items", items);
        data.add("Paies", pays);
        data.add("Point", bill.has("point") ? bill.get("point") : JsonNull.INSTANCE);
        data.add("Savs", bill.has("savs") ? bill.get("savs") : new JsonArray());
        return data;
    }

    // ---------------------------------------------------------------------------------------------
    // delivery bills

    /** Records the payment of a delivery bill: its lines become a DELIVERY sale, its stock goes out. */
    private static PosServer.Reply payDelivery(Db db, JsonObject body) {
        List<JsonObject> pays = objects(body, "Paies");
        if (pays.isEmpty()) return PosServer.fail("没有付款记录");
        String flowNo = text(pays.get(0), "flow_no").trim();
        JsonObject delivery = db.find("delivery_bill", "flow_no", flowNo);
        if (delivery == null) return PosServer.fail("配送单[" + flowNo + "]不存在");
        if (db.find("sale_bill", "flow_no", flowNo) != null) {
            for (JsonObject pay : db.where("pay_line", l -> flowNo.equals(text(l, "flow_no"))))
                if (text(pay, "pay_way").equalsIgnoreCase(text(pays.get(0), "pay_way"))) return PosServer.ok("配送单已收款", null);
            return PosServer.fail("配送单[" + flowNo + "]已经收款");
        }
        double paid = 0;
        for (JsonObject pay : pays) {
            if (!flowNo.equals(text(pay, "flow_no").trim())) return PosServer.fail("单据号不一致: " + text(pay, "flow_no"));
            paid += "D".equalsIgnoreCase(text(pay, "sell_way")) ? -number(pay, "pay_amount") : number(pay, "pay_amount");
        }
        if (Math.abs(round2(paid) - number(delivery, "sale_amt")) > 0.01)
            return PosServer.fail(String.format("收款金额 %.2f 与配送单金额 %.2f 不符", paid, number(delivery, "sale_amt")));
        String now = Bootstrap.now();
        JsonObject head = pays.get(0);
        String branch = text(delivery, "branch_no").isEmpty() ? text(head, "branch_no") : text(delivery, "branch_no");
        String oper = text(head, "oper_id").isEmpty() ? text(delivery, "send_oper") : text(head, "oper_id");
        String saleMan = text(head, "sale_man").isEmpty() ? "9999" : text(head, "sale_man");
        for (JsonObject line : deliveryLines(db, delivery, oper, saleMan)) {
            line.addProperty("oper_date", now);
            line.addProperty("posid", text(head, "posid"));
            db.insert("sale_line", line);
            JsonObject item = db.find("item", "item_no", text(line, "item_no"));
            if (stocked(item)) db.addStock(branch, text(item, "item_no"), -number(line, "sale_qnty"));
        }
        for (JsonObject pay : pays) {
            JsonObject row = pay.deepCopy();
            row.addProperty("oper_date", now);
            row.addProperty("pay_name", payName(db, text(pay, "pay_way")));
            db.insert("pay_line", row);
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("flow_no", flowNo);
        bill.addProperty("branch_no", branch);
        bill.addProperty("pos_id", text(head, "posid"));
        bill.addProperty("oper_id", oper);
        bill.addProperty("sale_man", saleMan);
        bill.addProperty("vip_no", "");
        bill.addProperty("w_order_no", "");
        bill.addProperty("kind", "DELIVERY");
        bill.addProperty("source_flow_no", "");
        bill.addProperty("oper_date", now);
        bill.addProperty("total", number(delivery, "sale_amt"));
        bill.add("point", JsonNull.INSTANCE);
        bill.add("savs", new JsonArray());
        db.insert("sale_bill", bill);
        delivery.addProperty("pay_flag", "1");
        delivery.addProperty("pay_way", text(head, "pay_way"));
        delivery.addProperty("pay_date", now);
        return PosServer.ok(null);
    }

    /** A delivery bill's lines in SaleFlow form. */
    private static List<JsonObject> deliveryLines(Db db, JsonObject delivery, String oper, String saleMan) {
        String flowNo = text(delivery, "flow_no");
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> lines = db.where("delivery_line", l -> flowNo.equals(text(l, "flow_no")));
        int id = 0;
        for (JsonObject line : lines) {
            JsonObject row = new JsonObject();
            row.addProperty("flow_id", line.has("flow_id") ? (int) number(line, "flow_id") : ++id);
            row.addProperty("flow_no", flowNo);
            row.addProperty("branch_no", text(delivery, "branch_no"));
            row.addProperty("item_no", text(line, "item_no"));
            row.addProperty("item_name", text(line, "item_name"));
            row.addProperty("unit_no", text(line, "unit_no"));
            row.addProperty("source_price", number(line, "sale_price"));
            row.addProperty("sale_price", number(line, "sale_price"));
            row.addProperty("sale_qnty", number(line, "sale_qnty"));
            row.addProperty("sale_money", number(line, "sale_money"));
            row.addProperty("re_qty", number(line, "sale_qnty"));
            row.addProperty("already_re_qty", 0);
            row.addProperty("sell_way", "A");
            row.addProperty("oper_id", oper.isEmpty() ? text(delivery, "oper_id") : oper);
            row.addProperty("sale_man", saleMan);
            row.addProperty("counter_no", "9999");
            row.addProperty("oper_date", text(delivery, "oper_date"));
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------------------------------------
    // prices and discounts

    /** One line repriced: the lowest of the sale price, the member price and today's promotions. */
    private static JsonObject price(Db db, JsonObject line, JsonObject member) {
        line.addProperty("IsAddNew", "N");
        line.addProperty("isPreSale", "0".equals(text(line, "is_saleprice")) ? 1 : 0);
        JsonObject item = db.find("item", "item_no", text(line, "item_no"));
        if (item != null) line.addProperty("enable_discount", text(item, "enable_discount"));
        // prices set at the POS, weighed codes and open-price items keep the price they carry
        if (item == null || "pc".equalsIgnoreCase(text(line, "spec_flag")) || "1".equals(text(line, "isFreshCodeFrag"))
                || number(item, "sale_price") <= 0) return line;
        double base = number(item, "sale_price");
        double price = base;
        String sheet = "";
        if (member != null && number(item, "vip_price") > 0 && number(item, "vip_price") < price) price = number(item, "vip_price");
        String today = Bootstrap.today();
        for (JsonObject promo : db.where("promotion", pr -> text(pr, "item_no").equals(text(item, "item_no")))) {
            if (!text(promo, "branch_no").isEmpty() && !text(promo, "branch_no").equals(text(line, "branch_no"))) continue;
            if (today.compareTo(text(promo, "begin_date")) < 0 || (!text(promo, "end_date").isEmpty() && today.compareTo(text(promo, "end_date")) > 0)) continue;
            if ("1".equals(text(promo, "vip_only")) && member == null) continue;
            if (number(promo, "spec_price") < price) {
                price = number(promo, "spec_price");
                sheet = text(promo, "spec_sheet_no");
            }
        }
        double qty = number(line, "sale_qnty");
        line.addProperty("sale_price", price);
        line.addProperty("sale_money", round2(price * qty));
        line.addProperty("pref_amt", round2((base - price) * qty));
        line.addProperty("spec_flag", sheet.isEmpty() ? "" : "3");
        line.addProperty("spec_sheet_no", sheet);
        return line;
    }

    private static PosServer.Reply discountBill(Db db, JsonObject body) {
        JsonObject operator = db.find("operator", "oper_id", text(body, "cashier_id").trim());
        if (operator == null || !text(operator, "password").equals(text(body, "cashier_pw")))
            return PosServer.fail("授权操作员或密码错误");
        List<JsonObject> lines = new ArrayList<>();
        for (JsonObject line : objects(body, "Items")) lines.add(line.deepCopy());
        List<JsonObject> open = new ArrayList<>();
        boolean sale = false;
        double total = 0, bill = 0;
        for (JsonObject line : lines) {
            if (!"B".equalsIgnoreCase(text(line, "sell_way"))) sale = true;
            if ("C".equalsIgnoreCase(text(line, "sell_way"))) continue;
            bill += number(line, "sale_money");
            if (!"1".equals(text(line, "enable_discount"))) continue;
            open.add(line);
            total += number(line, "sale_money");
        }
        total = round2(total);
        bill = round2(bill);
        if (open.isEmpty() || total <= 0) return PosServer.fail("单据中没有可以折扣的商品");
        // "A": what the bill comes to after it, taken off the discountable lines; otherwise a rate in percent
        boolean byAmount = "A".equalsIgnoreCase(text(body, "DiscountType"));
        double value = number(body, "DiscountValue");
        double rate = byAmount ? value / bill : value / 100.0;
        if (byAmount && (value <= 0 || value > bill || bill - value > total + 0.005))
            return PosServer.fail(String.format("折后金额 %.2f 不正确，最多可优惠 %.2f", value, total));
        if (!byAmount && (rate <= 0 || rate > 1)) return PosServer.fail("折扣率 " + fmt(value) + "% 不正确");
        if (sale) {
            Double limit = grantLimit(operator, "4");
            if (limit == null) return PosServer.fail("操作员[" + text(operator, "oper_id") + "]没有整单折扣权限");
            if (rate < limit - 1e-9)
                return PosServer.fail(String.format("折扣超出操作员[%s]的权限，最低只能打 %s 折", text(operator, "oper_id"), fmt(limit * 10)));
        }
        double off = round2(bill - value), left = byAmount ? off : 0;
        for (int i = 0; i < open.size(); i++) {
            JsonObject line = open.get(i);
            double qty = number(line, "sale_qnty");
            double money = number(line, "sale_money");
            double price = number(line, "sale_price");
            double newMoney;
            if (byAmount) {
                double share = i == open.size() - 1 ? left : round2(off * money / total);
                left = round2(left - share);
                newMoney = round2(money - share);
                if (qty != 0) price = round2(newMoney / qty);
            } else {
                double min = number(line, "sale_min_price");
                price = round2(price * rate);
                if (min > 0 && price < min) price = Math.min(min, number(line, "sale_price"));
                newMoney = round2(price * qty);
            }
            line.addProperty("sale_price", price);
            line.addProperty("sale_money", newMoney);
            line.addProperty("pref_amt", round2(number(line, "pref_amt") + money - newMoney));
        }
        JsonArray rows = new JsonArray();
        lines.forEach(rows::add);
        return PosServer.ok(items(rows));
    }

    /** The limit rate an operator has for an OperGrant code (pos_grants), or null without the grant. */
    private static Double grantLimit(JsonObject operator, String grant) {
        if (!operator.has("pos_grants") || !operator.get("pos_grants").isJsonObject()) return null;
        JsonObject grants = operator.getAsJsonObject("pos_grants");
        return grants.has(grant.trim()) ? number(grants, grant.trim()) : null;
    }

    // ---------------------------------------------------------------------------------------------
    // vouchers and members

    /** Why a voucher can't pay now (used, not yet valid, expired, another member's), or null. */
    private static String voucherProblem(JsonObject voucher, String vipNo) {
        String no = text(voucher, "gift_no");
        String today = Bootstrap.today();
        if (!text(voucher, "used_flow_no").isEmpty() || "1".equals(text(voucher, "status"))) return "礼券[" + no + "]已使用";
        if (usable(voucher) <= 0) return "礼券[" + no + "]没有可用金额";
        if (!text(voucher, "begin_date").isEmpty() && today.compareTo(text(voucher, "begin_date")) < 0) return "礼券[" + no + "]未到使用日期";
        if (!text(voucher, "end_date").isEmpty() && today.compareTo(text(voucher, "end_date")) > 0) return "礼券[" + no + "]已过期";
        String owner = text(voucher, "card_id");
        if (vipNo != null && !vipNo.trim().isEmpty() && !owner.isEmpty() && !owner.equals(vipNo.trim())) return "礼券[" + no + "]不属于会员[" + vipNo + "]";
        return null;
    }

    private static double usable(JsonObject voucher) {
        return voucher.has("usable_money") ? number(voucher, "usable_money") : number(voucher, "gift_money");
    }

    private static JsonObject giftPay(JsonObject voucher) {
        JsonObject data = new JsonObject();
        data.addProperty("gift_id", text(voucher, "gift_no"));
        data.addProperty("gift_no", text(voucher, "gift_no"));
        data.addProperty("gift_type", text(voucher, "gift_type"));
        data.addProperty("begin_date", text(voucher, "begin_date"));
        data.addProperty("end_date", text(voucher, "end_date"));
        data.addProperty("gift_money", number(voucher, "gift_money"));
        data.addProperty("usable_money", usable(voucher));
        return data;
    }

    /** A member by card number or mobile, or null. */
    private static JsonObject member(Db db, String key) {
        if (key == null || key.trim().isEmpty()) return null;
        JsonObject member = db.find("member", "card_id", key.trim());
        return member != null ? member : db.find("member", "mobile", key.trim());
    }

    private static JsonObject memberType(Db db, JsonObject member) {
        String type = text(member, "type_id").isEmpty() ? text(member, "card_type") : text(member, "type_id");
        return db.find("member_type", "type_id", type);
    }

    /** Points a JFP line uses: the first field of its memo, else its amount at the type's points per yuan. */
    private static double pointsOf(JsonObject pay, JsonObject type) {
        String first = text(pay, "memo").split("\\|")[0].trim();
        try {
            if (!first.isEmpty()) return Double.parseDouble(first);
        } catch (NumberFormatException ignored) {
            // not a number: fall back on the rate
        }
        return round2(number(pay, "pay_amount") * number(type, "acc_pay_amt"));
    }

    // ---------------------------------------------------------------------------------------------
    // small helpers

    private static JsonObject itemRow(Db db, JsonObject item, String branch) {
        JsonObject row = item.deepCopy();
        row.remove("barcodes");
        String no = text(item, "item_no");
        double qty = 0;
        if (!branch.isEmpty()) qty = db.stockOf(branch, no);
        else for (JsonObject s : db.rows("stock")) if (no.equals(text(s, "item_no"))) qty += number(s, "stock_qty");
        row.addProperty("stock_qty", round2(qty));
        row.addProperty("item_stock", stocked(item));
        if (!row.has("memo")) row.addProperty("memo", "");
        return row;
    }

    /** Whether the search text is one of the item's codes (number, sub number, barcode). */
    private static boolean isCode(JsonObject item, String search) {
        if (search.isEmpty()) return true;
        for (String field : new String[]{"item_no", "item_subno", "item_barcode"}) if (search.equalsIgnoreCase(text(item, field))) return true;
        if (item.has("barcodes") && item.get("barcodes").isJsonArray())
            for (JsonElement code : item.getAsJsonArray("barcodes")) if (search.equalsIgnoreCase(code.getAsString())) return true;
        return false;
    }

    private static boolean stocked(JsonObject item) {
        if (item == null || !item.has("item_stock")) return item != null;
        String value = text(item, "item_stock");
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    private static String itemName(Db db, String itemNo) {
        JsonObject item = db.find("item", "item_no", itemNo);
        return item == null ? itemNo : text(item, "item_name");
    }

    /** The branch of the requesting device, "" when it is not known. */
    private static String branchOf(Db db, String deviceId) {
        JsonObject device = Bootstrap.device(db, deviceId);
        return device == null ? "" : text(device, "branch_no");
    }

    private static boolean sameBranch(JsonObject bill, String branchNo) {
        return branchNo == null || branchNo.trim().isEmpty() || text(bill, "branch_no").isEmpty() || text(bill, "branch_no").equals(branchNo.trim());
    }

    private static String sysParam(Db db, String posId, String id) {
        String value = "";
        for (JsonObject row : db.rows("sys_param")) if (text(row, "pos_id").equals("*") && text(row, "id").equals(id)) value = text(row, "setValue");
        for (JsonObject row : db.rows("sys_param")) if (text(row, "pos_id").equals(posId) && text(row, "id").equals(id)) value = text(row, "setValue");
        return value;
    }

    private static String payName(Db db, String payWay) {
        JsonObject way = db.find("payment_way", "pay_way", payWay);
        if (way != null && !text(way, "pay_name").isEmpty()) return text(way, "pay_name");
        return payWay.equalsIgnoreCase("CHG") ? "抹零" : payWay.equalsIgnoreCase("GIF") ? "赠送" : payWay;
    }

    /** A date-time's digits as yyyyMMddHHmmss, filled out with pad. */
    private static String stamp(String date, char pad) {
        StringBuilder digits = new StringBuilder(date.replaceAll("\\D", ""));
        while (digits.length() < 14) digits.append(pad);
        return digits.substring(0, 14);
    }

    private static List<JsonObject> objects(JsonObject body, String field) {
        List<JsonObject> list = new ArrayList<>();
        if (body.has(field) && body.get(field).isJsonArray())
            for (JsonElement element : body.getAsJsonArray(field)) if (element.isJsonObject()) list.add(element.getAsJsonObject());
        return list;
    }

    private static List<JsonObject> concat(List<JsonObject> a, List<JsonObject> b) {
        List<JsonObject> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static JsonObject items(JsonArray rows) {
        JsonObject data = new JsonObject();
        data.add("Items", rows);
        return data;
    }

    private static String fmt(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(round2(value));
    }
}
