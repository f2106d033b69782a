/*
 * Part of the back-office stand-in (see PosServer): the Members endpoints. Member cards (table
 * member, MemberInfo field names, type in type_id), their types (member_type), the ledger of
 * balance and point changes (member_ledger) and the gifts points buy (gift_good). Also the shop
 * host's WeChat member pay-code lookup (wx_paycode), which the client calls by https.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Db.number;
import static server.Db.round2;
import static server.Db.text;

class Members {
    /** Pay ways the recharge screen handles, for payment_way rows without a for_recharge flag. */
    private static final List<String> RECHARGE_WAYS = Arrays.asList("RMB", "ZFB", "WXZ", "CRD", "SZF", "SWX");

    static void register(PosServer server) {
        Db db = server.db;
        server.query("MemberQuery", p -> {
            JsonObject member = member(db, p.str("searchText"));
            return member == null ? PosServer.fail("会员不存在") : PosServer.ok(memberInfo(db, member));
        });
        server.query("MemberPaymentQuery", p -> PosServer.ok(Db.array(db.where("payment_way", way -> {
            String flag = text(way, "for_recharge");
            return flag.isEmpty() ? RECHARGE_WAYS.contains(text(way, "pay_way").toUpperCase()) : yes(flag);
        }))));
        server.query("VipTypeQuery", p -> {
            JsonArray types = new JsonArray();
            for (JsonObject type : db.rows("member_type")) {
                JsonObject row = new JsonObject();
                row.addProperty("type_id", text(type, "type_id"));
                row.addProperty("type_name", text(type, "type_name"));
                types.add(row);
            }
            return PosServer.ok(types);
        });
        server.query("VipBirthdayQuery", p -> {
            int month = (int) p.dec("month");
            List<JsonObject> rows = db.where("member", m -> monthOf(text(m, "birthday")) == month);
            rows.sort(Comparator.comparing(m -> dayOf(text(m, "birthday"))));
            JsonArray list = new JsonArray();
            p.page(rows).forEach(m -> list.add(memberInfo(db, m)));
            return PosServer.ok(list);
        });
        server.query("VIPGoodQuery", p -> {
            double points = p.dec("searchText");
            String today = today();
            return PosServer.ok(Db.array(db.where("gift_good", g -> number(g, "vg_vip_num") <= points
                    && within(today, text(g, "vg_bdate"), text(g, "vg_edate"))
                    && (!g.has("stock_qty") || number(g, "stock_qty") >= Math.max(1, number(g, "vg_num"))))));
        });
        server.query("VipSaleQuery", p -> vipSales(db, p));
        server.on("call/VipInfo/AddVipInfoNew", body -> saveMember(db, body, true));
        server.on("call/VipInfo/UpdateVipInfoNew", body -> saveMember(db, body, false));
        server.on("call/VipInfo/VipRechargeNew", body -> recharge(db, body));
        server.on("call/VipInfo/VipPointManage", body -> pointManage(db, body));
        server.on("call/VipInfo/ExchangeGifts", body -> exchangeGifts(db, body));
        // the shop host (https://shop.example/...): a WeChat member pay code → its card number, "error" when unknown or expired
        server.raw("OperAtion/C", (exchange, body) -> {
            String code = Bootstrap.query(exchange.getRequestURI().getRawQuery(), "code");
            JsonObject payCode;
            synchronized (db) {
                payCode = db.find("wx_paycode", "code", code);
            }
            boolean valid = payCode != null && now().compareTo(text(payCode, "expires")) <= 0;
            PosServer.sendJson(exchange, "\"" + (valid ? text(payCode, "card_id") : "error") + "\"");
        });
    }

    /** The member whose card_id or mobile is key, or null. */
    static JsonObject member(Db db, String key) {
        if (key == null || key.trim().isEmpty()) return null;
        JsonObject member = db.find("member", "card_id", key.trim());
        return member != null ? member : db.find("member", "mobile", key.trim());
    }

    /** A member row as MemberInfo: card_type is the type's name, datenow_formserver the server's date. */
    static JsonObject memberInfo(Db db, JsonObject member) {
        JsonObject info = member.deepCopy();
        JsonObject type = db.find("member_type", "type_id", text(member, "type_id"));
        info.addProperty("card_type", type == null ? text(member, "type_id") : text(type, "type_name"));
        info.addProperty("datenow_formserver", today());
        return info;
    }

    private static PosServer.Reply saveMember(Db db, JsonObject req, boolean isNew) {
        String cardId = text(req, "card_id").trim();
        String mobile = text(req, "mobile").trim();
        String typeId = text(req, "card_type");
        JsonObject member = db.find("member", "card_id", cardId);
        String refused = null;
        if (cardId.isEmpty()) refused = "卡号不能为空";
        else if (isNew && member != null) refused = "卡号 " + cardId + " 已被使用";
        else if (!isNew && member == null) refused = "会员不存在";
        else if (!mobile.isEmpty() && !db.where("member", m -> mobile.equals(text(m, "mobile")) && !cardId.equals(text(m, "card_id"))).isEmpty())
            refused = "手机号 " + mobile + " 已被其他会员使用";
        else if (db.find("member_type", "type_id", typeId) == null) refused = "会员类别不存在";
        if (refused != null) return PosServer.ok(refused, result("N", refused));
        if (isNew) {
            member = new JsonObject();
            member.addProperty("card_id", cardId);
            member.addProperty("card_status", "正常");
            member.addProperty("password", "");
            member.addProperty("saving_flag", "1");
            member.addProperty("acc_flag", "0");
            member.addProperty("vip_accnum", 0);
            member.addProperty("tot_accnum", 0);
            member.addProperty("residual_amt", 0);
            String end = LocalDate.now().plusYears(3).toString();
            member.addProperty("sav_end_date", end);
            member.addProperty("vip_end_date", end);
            member.addProperty("branch_no", text(req, "branch_no"));
            member.addProperty("oper_id", text(req, "operId"));
            member.addProperty("created", now());
            db.insert("member", member);
        }
        member.addProperty("vip_name", text(req, "vip_name"));
        member.addProperty("vip_sex", "N".equalsIgnoreCase(text(req, "vip_sex")) ? "男" : "女");
        member.addProperty("vip_tel", text(req, "vip_tel"));
        member.addProperty("vip_add", text(req, "vip_add"));
        member.addProperty("mobile", mobile);
        member.addProperty("type_id", typeId);
        member.addProperty("birthday", text(req, "birthday"));
        member.addProperty("memo", text(req, "memo"));
        return PosServer.ok(result("Y", isNew ? "新增会员成功" : "修改会员成功"));
    }

    private static PosServer.Reply recharge(Db db, JsonObject req) {
        String flowNo = text(req, "flow_no");
        JsonObject member = db.find("member", "card_id", text(req, "as_vipNo"));
        JsonObject pay = req.has("paymentFlow") && req.get("paymentFlow").isJsonObject() ? req.getAsJsonObject("paymentFlow") : new JsonObject();
        String payWay = text(pay, "paymentCode");
        double amount = round2(number(req, "amount"));
        if (member == null) return PosServer.fail("会员不存在");
        if (flowNo.isEmpty()) return PosServer.fail("充值单号不能为空");
        for (JsonObject row : db.where("member_ledger", l -> flowNo.equals(text(l, "flow_no")) && "RECHARGE".equals(text(l, "kind")))) {
            if (!text(row, "card_id").equals(text(member, "card_id"))) return PosServer.fail("充值单号 " + flowNo + " 已被使用");
            return PosServer.ok("该单已充值", balance(member));
        }
        if (db.find("sale_bill", "flow_no", flowNo) != null) return PosServer.fail("单号 " + flowNo + " 已被使用");
        if (!text(member, "card_status").contains("正常")) return PosServer.fail("会员卡状态异常: " + text(member, "card_status"));
        if (!"1".equals(text(member, "saving_flag"))) return PosServer.fail("该卡不是储值卡");
        if (amount <= 0) return PosServer.fail("充值金额必须大于0");
        if (!db.rows("payment_way").isEmpty() && db.find("payment_way", "pay_way", payWay) == null)
            return PosServer.fail("付款方式不存在: " + payWay);
        member.addProperty("residual_amt", round2(number(member, "residual_amt") + amount));
        JsonObject row = ledger(db, member, flowNo, "RECHARGE", amount, 0, text(req, "branch_no"), text(req, "oper_id"),
                (db.find("payment_way", "pay_way", payWay) == null ? payWay : text(db.find("payment_way", "pay_way", payWay), "pay_name"))
                        + " 实收" + Reports.fmt(number(req, "real_amount")));
        row.addProperty("real_amount", round2(number(req, "real_amount")));
        row.addProperty("pay_way", payWay);
        row.addProperty("voucher_no", text(pay, "voucherNo"));
        row.addProperty("local_trans_no", text(pay, "localTransNo"));
        row.addProperty("pos_id", text(req, PosServer.DEVICE_ID));
        return PosServer.ok(balance(member));
    }

    private static PosServer.Reply pointManage(Db db, JsonObject req) {
        JsonObject member = db.find("member", "card_id", text(req, "as_vipNo"));
        String type = text(req, "as_type");
        double points = round2(number(req, "adec_consume_num"));
        if (member == null) return PosServer.fail("会员不存在");
        if (!text(member, "password").isEmpty() && !text(member, "password").equals(text(req, "as_card_pass")))
            return PosServer.fail("会员卡密码错误");
        if (!"2".equals(type) && !"3".equals(type)) return PosServer.fail("不支持的积分操作: " + type);
        if (points <= 0) return PosServer.fail("积分必须大于0");
        double held = number(member, "vip_accnum");
        if ("3".equals(type) && held < points) return PosServer.fail("积分不足，当前积分 " + held);
        member.addProperty("vip_accnum", round2(held + ("2".equals(type) ? points : -points)));
        if ("2".equals(type)) member.addProperty("tot_accnum", round2(number(member, "tot_accnum") + points));
        ledger(db, member, text(req, "as_flow_no"), "POINT_ADJ", 0, "2".equals(type) ? points : -points,
                text(req, "branch_no"), text(req, "oper_id"), text(req, "memo"));
        return PosServer.ok(balance(member));
    }

    private static PosServer.Reply exchangeGifts(Db db, JsonObject req) {
        JsonObject member = db.find("member", "card_id", text(req, "as_cardId"));
        if (member == null) return PosServer.fail("会员不存在");
        String[] entries = text(req, "as_gifts").isEmpty() ? new String[0] : text(req, "as_gifts").split("\\|");
        if (entries.length == 0) return PosServer.fail("没有选择礼品");
        if (entries.length > 5) return PosServer.fail("最多只能兑换5种礼品");
        List<JsonObject> gifts = new ArrayList<>();
        List<Double> nums = new ArrayList<>();
        double need = 0;
        String today = today();
        for (String entry : entries) {
            String[] f = entry.split("\\*");
            JsonObject gift = db.find("gift_good", "vg_no", f[0]);
            double num = f.length > 1 ? parse(f[1]) : 1;
            if (gift == null) return PosServer.fail("礼品不存在: " + f[0]);
            if (!within(today, text(gift, "vg_bdate"), text(gift, "vg_edate"))) return PosServer.fail("礼品不在兑换期内: " + text(gift, "item_name"));
            if (num <= 0) return PosServer.fail("兑换数量错误: " + text(gift, "item_name"));
            if (gift.has("stock_qty") && number(gift, "stock_qty") < num) return PosServer.fail("礼品库存不足: " + text(gift, "item_name"));
            double unit = number(gift, "vg_num") > 0 ? number(gift, "vg_vip_num") / number(gift, "vg_num") : number(gift, "vg_vip_num");
            need += unit * num;
            gifts.add(gift);
            nums.add(num);
        }
        need = round2(need);
        if (number(member, "vip_accnum") < need) return PosServer.fail("积分不足，需要 " + need + " 分，当前 " + number(member, "vip_accnum") + " 分");
        StringBuilder memo = new StringBuilder("兑换");
        for (int i = 0; i < gifts.size(); i++) {
            JsonObject gift = gifts.get(i);
            if (gift.has("stock_qty")) gift.addProperty("stock_qty", round2(number(gift, "stock_qty") - nums.get(i)));
            memo.append(' ').append(text(gift, "item_name")).append('x').append(nums.get(i).intValue());
        }
        if (!text(req, "as_memo").isEmpty()) memo.append(' ').append(text(req, "as_memo"));
        member.addProperty("vip_accnum", round2(number(member, "vip_accnum") - need));
        ledger(db, member, "", "GIFT_EXCHANGE", 0, -need, text(req, "as_branchNo"), text(req, "as_operId"), memo.toString());
        return PosServer.ok(balance(member));
    }

    /** VipSaleQuery: the member's bills settled on the server, and ledger rows of no bill (recharges, point changes). */
    private static PosServer.Reply vipSales(Db db, Params p) {
        JsonObject member = member(db, p.str("vipNo"));
        if (!p.str("vipNo").trim().isEmpty() && member == null) return PosServer.ok(new JsonArray());
        String card = member == null ? null : text(member, "card_id");
        String from = Reports.from(p.str("startTime")), to = Reports.to(p.str("endTime"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject bill : db.rows("sale_bill")) {
            String vip = text(bill, "vip_no");
            if (vip.isEmpty() || (card != null ? !card.equals(vip) : !p.str("branchNo").equals(text(bill, "branch_no")))) continue;
            if (!Reports.in(text(bill, "oper_date"), from, to)) continue;
            double total = Math.abs(Reports.billTotal(db, bill));
            boolean back = "RETURN".equals(text(bill, "kind"));
            StringBuilder memo = new StringBuilder(back ? "退货" : "DELIVERY".equals(text(bill, "kind")) ? "送货单" : "消费");
            Map<String, Double> pays = new LinkedHashMap<>();
            for (JsonObject pay : db.where("pay_line", l -> text(l, "flow_no").equals(text(bill, "flow_no"))))
                pays.merge(Reports.payName(db, pay), Reports.paySigned(pay), Double::sum);
            pays.forEach((name, amt) -> memo.append(' ').append(name).append(Reports.fmt(amt)));
            if (card == null) memo.append(" 卡号").append(vip);
            rows.add(payflow(text(bill, "flow_no"), back ? -total : total, text(bill, "oper_date"), text(bill, "branch_no"), text(bill, "oper_id"), memo.toString()));
        }
        for (JsonObject l : db.rows("member_ledger")) {
            if (card == null ? !p.str("branchNo").equals(text(l, "branch_no")) : !card.equals(text(l, "card_id"))) continue;
            if (!text(l, "flow_no").isEmpty() && db.find("sale_bill", "flow_no", text(l, "flow_no")) != null) continue;
            if (!Reports.in(text(l, "time"), from, to)) continue;
            String memo = ("RECHARGE".equals(text(l, "kind")) ? "充值" : number(l, "points") >= 0 ? "积分增加" + number(l, "points") : "积分扣减" + (-number(l, "points")))
                    + (text(l, "memo").isEmpty() ? "" : " " + text(l, "memo")) + (card == null ? " 卡号" + text(l, "card_id") : "");
            rows.add(payflow(text(l, "flow_no"), number(l, "amount"), text(l, "time"), text(l, "branch_no"), text(l, "oper_id"), memo));
        }
        rows.sort(Comparator.comparing((JsonObject r) -> text(r, "pay_time")).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("id", String.valueOf(i + 1));
        return PosServer.ok(Db.array(p.page(rows)));
    }

    private static JsonObject payflow(String flowNo, double amount, String time, String branch, String cashier, String memo) {
        JsonObject row = new JsonObject();
        row.addProperty("flow_no", flowNo);
        row.addProperty("amount", round2(amount));
        row.addProperty("pay_time", time);
        row.addProperty("branch_no", branch);
        row.addProperty("cashier_id", cashier);
        row.addProperty("memo", memo);
        return row;
    }

    /** Writes a member_ledger row after the member's balance and points have changed. */
    static JsonObject ledger(Db db, JsonObject member, String flowNo, String kind, double amount, double points,
                             String branch, String oper, String memo) {
        JsonObject row = new JsonObject();
        row.addProperty("id", db.next("member_ledger"));
        row.addProperty("card_id", text(member, "card_id"));
        row.addProperty("flow_no", flowNo);
        row.addProperty("kind", kind);
        row.addProperty("amount", round2(amount));
        row.addProperty("points", round2(points));
        row.addProperty("balance_after", number(member, "residual_amt"));
        row.addProperty("points_after", number(member, "vip_accnum"));
        row.addProperty("branch_no", branch);
        row.addProperty("oper_id", oper);
        row.addProperty("time", now());
        row.addProperty("oper_date", text(row, "time"));
        row.addProperty("memo", memo);
        return db.insert("member_ledger", row);
    }

    private static JsonObject balance(JsonObject member) {
        JsonObject data = new JsonObject();
        data.addProperty("card_id", text(member, "card_id"));
        data.addProperty("residual_amt", number(member, "residual_amt"));
        data.addProperty("vip_accnum", number(member, "vip_accnum"));
        return data;
    }

    private static JsonObject result(String result, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("result", result);
        data.addProperty("message", message);
        return data;
    }

    private static boolean yes(String flag) {
        return flag.equals("1") || flag.equalsIgnoreCase("Y") || flag.equalsIgnoreCase("true");
    }

    /** today within [begin, end] as yyyy-MM-dd text, a blank bound being open. */
    private static boolean within(String today, String begin, String end) {
        return (begin.isEmpty() || begin.substring(0, Math.min(10, begin.length())).compareTo(today) <= 0)
                && (end.isEmpty() || end.substring(0, Math.min(10, end.length())).compareTo(today) >= 0);
    }

    /** Month of a birthday "yyyy-MM-dd" (or "MM-dd"), 0 when unreadable. */
    private static int monthOf(String birthday) {
        String[] f = birthday.trim().split("[-/ ]");
        return f.length >= 3 ? (int) parse(f[1]) : f.length == 2 ? (int) parse(f[0]) : 0;
    }

    private static int dayOf(String birthday) {
        String[] f = birthday.trim().split("[-/ ]");
        return f.length >= 3 ? (int) parse(f[2]) : f.length == 2 ? (int) parse(f[1]) : 0;
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
