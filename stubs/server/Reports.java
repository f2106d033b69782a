/*
 * Part of the back-office stand-in (see PosServer): the Reports endpoints, GeneralQuery reports
 * computed from what the server stores: settled sales (sale_bill, sale_line, pay_line), sheets
 * (sheet, sheet_line), stock, items, suppliers and clients (supcust), notices (notice,
 * notice_read) and the member ledger (recharges on the cashier slip).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static server.Db.number;
import static server.Db.round2;
import static server.Db.text;

class Reports {
    static void register(PosServer server) {
        Db db = server.db;
        server.query("SingleItemInfo", p -> {
            String branch = operBranch(db, p.str("operId"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : db.where("item", i -> matches(i, p.str("searchText")))) {
                JsonObject row = item.deepCopy();
                row.addProperty("stock_qty", branch.isEmpty() ? totalStock(db, text(item, "item_no")) : db.stockOf(branch, text(item, "item_no")));
                rows.add(row);
            }
            return PosServer.ok(Db.array(p.page(rows)));
        });
        server.query("StockQuery", p -> {
            JsonObject item = db.find("item", "item_no", p.str("itemNo"));
            JsonArray rows = new JsonArray();
            if (item == null) return PosServer.ok(rows);
            for (String branch : branches(db)) {
                if (!any(p.str("branchNo"), branch)) continue;
                JsonObject row = item.deepCopy();
                row.addProperty("branch_no", branch);
                row.addProperty("branch_name", branchName(db, branch));
                row.addProperty("stock_qty", db.stockOf(branch, text(item, "item_no")));
                rows.add(row);
            }
            return PosServer.ok(rows);
        });
        server.query("BranchStockQuery", p -> {
            String own = operBranch(db, p.str("cashierNo"));
            String search = p.str("itemNo").equals("%") ? "" : p.str("itemNo");
            List<JsonObject> rows = new ArrayList<>();
            for (String branch : branches(db)) {
                if (!any(own, branch)) continue;
                for (JsonObject item : db.where("item", i -> matches(i, search))) {
                    JsonObject row = new JsonObject();
                    for (String field : new String[]{"item_no", "item_name", "item_size", "unit_no"}) row.addProperty(field, text(item, field));
                    row.addProperty("branch_no", branch);
                    row.addProperty("stock_qty", db.stockOf(branch, text(item, "item_no")));
                    rows.add(row);
                }
            }
            return PosServer.ok(Db.array(p.page(rows)));
        });
        server.query("SupcustInfoQuery", p -> supcust(db, p, "S"));
        server.query("SupcustInfoSheetQuery", p -> supcust(db, p, "S"));
        server.query("SupcustClientInfoQuery", p -> supcust(db, p, "C"));
        server.query("ClientInfoSheetQuery", p -> supcust(db, p, "C"));

        server.query("SaleDaySummary", p -> {
            Scope scope = daySalesScope(db, p);
            double saleMoney = 0, payAmount = 0;
            for (JsonObject line : scope.rows("sale_line")) saleMoney += lineMoney(line);
            Map<String, JsonObject> byWay = new LinkedHashMap<>();
            for (JsonObject pay : scope.rows("pay_line")) {
                JsonObject row = byWay.computeIfAbsent(text(pay, "pay_way"), way -> {
                    JsonObject r = new JsonObject();
                    r.addProperty("pay_way", way);
                    r.addProperty("pay_name", payName(db, pay));
                    r.addProperty("pay_amount", 0.0);
                    return r;
                });
                row.addProperty("pay_amount", round2(number(row, "pay_amount") + paySigned(pay)));
                if (received(pay)) payAmount += paySigned(pay);
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("start_date", p.str("startTime"));
            summary.addProperty("end_date", p.str("endTime"));
            summary.addProperty("sale_money", round2(saleMoney));
            summary.addProperty("pay_amount", round2(payAmount));
            JsonObject data = new JsonObject();
            data.add("pay", Db.array(new ArrayList<>(byWay.values())));
            data.add("summary", summary);
            return PosServer.ok(data);
        });
        server.query("SaleItemDayDetail", p -> {
            Scope scope = daySalesScope(db, p);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject line : scope.rows("sale_line")) {
                if (!text(line, "flow_no").contains(p.str("flow_no").trim())) continue;
                JsonObject row = line.deepCopy();
                row.addProperty("oper_date", scope.date(line));
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> text(r, "oper_date") + text(r, "flow_no")).reversed()
                    .thenComparing(r -> number(r, "flow_id")));
            return PosServer.ok(Db.array(p.page(rows)));
        });
        server.query("SalePayDayDetail", p -> {
            Scope scope = daySalesScope(db, p);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject pay : scope.rows("pay_line")) {
                if (!text(pay, "flow_no").contains(p.str("flow_no").trim())) continue;
                JsonObject row = new JsonObject();
                row.addProperty("pay_name", payName(db, pay));
                row.addProperty("pay_amount", round2(paySigned(pay)));
                row.addProperty("flow_no", text(pay, "flow_no"));
                row.addProperty("oper_date", scope.date(pay));
                row.addProperty("sell_way", text(pay, "sell_way"));
                row.addProperty("pay_way", text(pay, "pay_way"));
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> text(r, "oper_date") + text(r, "flow_no")).reversed());
            return PosServer.ok(Db.array(p.page(rows)));
        });
        server.query("CashierCheckQuery", p -> cashierSlip(db, p));
        server.query("GoodSaleItemQuery", p -> itemSales(db, p, true));
        server.query("BadSaleItemQuery", p -> itemSales(db, p, false));
        server.query("SaleManSaleQuery", p -> {
            Scope scope = new Scope(db, operBranch(db, p.str("operid")), "", "", p.str("start_date"), p.str("end_date"));
            Map<String, Double> money = new LinkedHashMap<>();
            for (JsonObject line : scope.rows("sale_line")) {
                String man = text(line, "sale_man").trim();
                if (man.isEmpty() || man.equals("9999")) continue;
                money.merge(man, lineMoney(line), Double::sum);
            }
            String search = p.str("searchtext").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> rows = new ArrayList<>();
            double total = 0;
            for (Map.Entry<String, Double> e : money.entrySet()) {
                String name = saleManName(db, e.getKey());
                if (!search.isEmpty() && !e.getKey().toLowerCase(Locale.ROOT).contains(search) && !name.toLowerCase(Locale.ROOT).contains(search)) continue;
                JsonObject row = new JsonObject();
                row.addProperty("sale_man", e.getKey());
                row.addProperty("sale_name", name);
                row.addProperty("sale_money", round2(e.getValue()));
                rows.add(row);
                total += e.getValue();
            }
            for (JsonObject row : rows) row.addProperty("total_money", round2(total));
            rows.sort(Comparator.comparing((JsonObject r) -> number(r, "sale_money")).reversed());
            return PosServer.ok(Db.array(rows));
        });
        server.query("SaleBigClsTotalQuery", p -> groupSales(db, p, "item_clsno", "item_clsname", item -> bigCls(db, item)));
        server.query("SaleBrandTotalQuery", p -> groupSales(db, p, "item_brandno", "item_brandname", item -> brand(db, item)));
        server.query("BranchProfitQuery", p -> {
            Scope scope = new Scope(db, operBranch(db, p.str("operId")), "", "", p.str("start_date"), p.str("end_date"));
            Map<String, double[]> sums = new HashMap<>();
            for (JsonObject line : scope.rows("sale_line")) {
                String key = scope.date(line).substring(0, Math.min(10, scope.date(line).length())) + "|" + text(scope.head(line), "branch_no");
                JsonObject item = db.find("item", "item_no", text(line, "item_no"));
                double[] s = sums.computeIfAbsent(key, k -> new double[2]);
                s[0] += lineMoney(line);
                s[1] += lineQty(line) * (item == null ? 0 : number(item, "price"));
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, double[]> e : sums.entrySet()) {
                String[] key = e.getKey().split("\\|", 2);
                double sale = round2(e.getValue()[0]), cost = round2(e.getValue()[1]), profit = round2(sale - cost);
                double rate = sale == 0 ? 0 : round2(profit * 100 / sale);
                JsonObject row = new JsonObject();
                row.addProperty("oper_date", key[0]);
                row.addProperty("branch_no", key[1]);
                row.addProperty("branch_name", branchName(db, key[1]));
                row.addProperty("sale_amt", sale);
                row.addProperty("avg_costamt", cost);
                row.addProperty("avg_profitamt", profit);
                row.addProperty("avg_rate", rate);
                row.addProperty("pos_amt", sale);
                row.addProperty("pos_cost", cost);
                row.addProperty("pos_profitamt", profit);
                row.addProperty("pos_rate", rate);
                row.addProperty("so_amt", 0);
                row.addProperty("so_cost", 0);
                row.addProperty("so_profitamt", 0);
                row.addProperty("so_rate", 0);
                row.addProperty("kb_amt2", 0);
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> text(r, "oper_date")).reversed().thenComparing(r -> text(r, "branch_no")));
            return PosServer.ok(Db.array(p.page(rows)));
        });
        server.query("YhSheetTraceQuery", p -> {
            String own = operBranch(db, p.str("operId"));
            String from = from(p.str("beginTime")), to = to(p.str("endTime"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject sheet : yhSheets(db, own, from, to)) {
                String no = text(sheet, "sheet_no");
                List<JsonObject> outs = db.where("sheet", s -> no.equals(text(s, "voucher_no")) && approved(s) && !"MI".equals(text(s, "trans_no")));
                List<JsonObject> ins = db.where("sheet", s -> "MI".equals(text(s, "trans_no")) && approved(s)
                        && (no.equals(text(s, "voucher_no")) || outs.stream().anyMatch(o -> text(o, "sheet_no").equals(text(s, "voucher_no")))));
                for (JsonObject line : lines(db, no)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("sheet_no", no);
                    row.addProperty("item_no", text(line, "item_no"));
                    row.addProperty("item_name", itemName(db, line));
                    row.addProperty("real_qty", number(line, "real_qty"));
                    row.addProperty("order_qty", qtyIn(db, outs, text(line, "item_no")));
                    row.addProperty("in_qty", qtyIn(db, ins, text(line, "item_no")));
                    rows.add(row);
                }
            }
            return PosServer.ok(Db.array(p.page(rows)));
        });
        server.query("StockYHTotalQuery", p -> {
            String own = operBranch(db, p.str("operid"));
            Map<String, JsonObject> totals = new LinkedHashMap<>();
            for (JsonObject sheet : yhSheets(db, own, from(p.str("start_date")), to(p.str("end_date")))) {
                for (JsonObject line : lines(db, text(sheet, "sheet_no"))) {
                    JsonObject item = db.find("item", "item_no", text(line, "item_no"));
                    String cls = item != null ? text(item, "item_clsno") : text(line, "item_clsno");
                    if (!cls.startsWith(p.str("clsno").trim())) continue;
                    if (!p.str("searchstr").trim().isEmpty() && !(item != null ? matches(item, p.str("searchstr")) : text(line, "item_no").contains(p.str("searchstr").trim()))) continue;
                    String branch = text(sheet, "branch_no");
                    JsonObject row = totals.computeIfAbsent(branch + "|" + text(line, "item_no"), k -> {
                        JsonObject r = new JsonObject();
                        r.addProperty("branch_no", branch);
                        r.addProperty("item_no", text(line, "item_no"));
                        r.addProperty("item_name", itemName(db, line));
                        r.addProperty("real_qty", 0.0);
                        r.addProperty("sub_money", 0.0);
                        return r;
                    });
                    double money = line.has("sub_amt") ? number(line, "sub_amt") : number(line, "real_qty") * number(line, "valid_price");
                    row.addProperty("real_qty", round2(number(row, "real_qty") + number(line, "real_qty")));
                    row.addProperty("sub_money", round2(number(row, "sub_money") + money));
                }
            }
            return PosServer.ok(Db.array(p.page(new ArrayList<>(totals.values()))));
        });

        server.query("SysMailMsgExist", p -> {
            String branch = deviceBranch(db, p.deviceId);
            long unread = notices(db, branch).stream().filter(n -> !readers(db, n).contains(branch)).count();
            return unread > 0 ? PosServer.ok(unread) : PosServer.fail("无新通知");
        });
        server.query("SysMailMsgQuery", p -> {
            String branch = deviceBranch(db, p.deviceId);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject notice : notices(db, branch)) {
                JsonObject row = notice.deepCopy();
                row.addProperty("readflag_branch", String.join(",", readers(db, notice)));
                rows.add(row);
            }
            rows.sort(Comparator.comparing((JsonObject r) -> text(r, "oper_date")).reversed());
            return PosServer.ok(Db.array(rows));
        });
        server.query("SysMailMsgUpdate", p -> {
            String branch = deviceBranch(db, p.deviceId);
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject n : notices(db, branch)) if (text(n, "msg_subject").equals(p.str("msg_subject"))) hits.add(n);
            if (hits.isEmpty()) return PosServer.fail("通知不存在");
            for (JsonObject notice : hits) {
                if (readers(db, notice).contains(branch)) continue;
                JsonObject read = new JsonObject();
                read.addProperty("flow_id", text(notice, "flow_id"));
                read.addProperty("msg_subject", text(notice, "msg_subject"));
                read.addProperty("branch_no", branch);
                read.addProperty("oper_date", Members.now());
                db.insert("notice_read", read);
            }
            return PosServer.ok(null);
        });
    }

    // ---- rows of settled sales within a scope (branch, operator, pos, dates) ----

    /** Sale and pay lines whose bill (sale_bill by flow_no, else the line itself) lies in the scope. */
    static final class Scope {
        final Map<String, JsonObject> bills = new HashMap<>();
        final Db db;
        final String branch, oper, pos, from, to;

        Scope(Db db, String branch, String oper, String pos, String start, String end) {
            this.db = db;
            this.branch = branch;
            this.oper = oper;
            this.pos = pos;
            this.from = from(start);
            this.to = to(end);
            for (JsonObject bill : db.rows("sale_bill")) bills.put(text(bill, "flow_no"), bill);
        }

        JsonObject head(JsonObject row) {
            return bills.getOrDefault(text(row, "flow_no"), row);
        }

        String date(JsonObject row) {
            String date = text(head(row), "oper_date");
            return date.isEmpty() ? text(row, "oper_date") : date;
        }

        List<JsonObject> rows(String table) {
            return db.where(table, row -> {
                JsonObject head = head(row);
                return in(date(row), from, to) && any(branch, text(head, "branch_no")) && any(oper, text(head, "oper_id"))
                        && (any(pos, text(head, "pos_id")) || any(pos, text(head, "posid")) || any(pos, text(row, "posid")));
            });
        }
    }

    /** SaleDaySummary / SaleItemDayDetail / SalePayDayDetail: the branch, and the operator unless isBranch is Y. */
    private static Scope daySalesScope(Db db, Params p) {
        return new Scope(db, p.str("branchNo"), "Y".equalsIgnoreCase(p.str("isBranch")) ? "" : p.str("operId"), "",
                p.str("startTime"), p.str("endTime"));
    }

    /** The money a sale line adds: A +, B (returned) −, C (gift, nothing due) 0. */
    static double lineMoney(JsonObject line) {
        String way = text(line, "sell_way");
        return way.equals("C") ? 0 : way.equals("B") ? -Math.abs(number(line, "sale_money")) : number(line, "sale_money");
    }

    static double lineQty(JsonObject line) {
        return text(line, "sell_way").equals("B") ? -Math.abs(number(line, "sale_qnty")) : number(line, "sale_qnty");
    }

    /** A pay line's amount: change (D) and refunds (B) count negative. */
    static double paySigned(JsonObject pay) {
        String way = text(pay, "sell_way");
        return way.equals("D") || way.equals("B") ? -Math.abs(number(pay, "pay_amount")) : number(pay, "pay_amount");
    }

    /** Money actually taken in: not the rounding write-off (CHG) nor the gift value (GIF). */
    static boolean received(JsonObject pay) {
        String way = text(pay, "pay_way").toUpperCase(Locale.ROOT);
        return !way.equals("CHG") && !way.equals("GIF");
    }

    static String payName(Db db, JsonObject pay) {
        if (!text(pay, "pay_name").isEmpty()) return text(pay, "pay_name");
        JsonObject way = db.find("payment_way", "pay_way", text(pay, "pay_way"));
        return way == null || text(way, "pay_name").isEmpty() ? text(pay, "pay_way") : text(way, "pay_name");
    }

    /** A bill's total: its total field, else the sum of its lines. */
    static double billTotal(Db db, JsonObject bill) {
        if (bill.has("total")) return number(bill, "total");
        double total = 0;
        for (JsonObject line : db.where("sale_line", l -> text(l, "flow_no").equals(text(bill, "flow_no")))) total += lineMoney(line);
        return total;
    }

    private static PosServer.Reply itemSales(Db db, Params p, boolean best) {
        Scope scope = new Scope(db, operBranch(db, p.str("operId")), "", "", p.str("beginTime"), p.str("endTime"));
        Map<String, JsonObject> byItem = new LinkedHashMap<>();
        for (JsonObject line : scope.rows("sale_line")) {
            JsonObject row = byItem.computeIfAbsent(text(line, "item_no"), no -> {
                JsonObject item = db.find("item", "item_no", no);
                JsonObject r = item != null ? item.deepCopy() : new JsonObject();
                r.addProperty("item_no", no);
                r.addProperty("item_name", itemName(db, line));
                r.addProperty("sale_qty", 0.0);
                r.addProperty("sale_amt", 0.0);
                return r;
            });
            row.addProperty("sale_qty", round2(number(row, "sale_qty") + lineQty(line)));
            row.addProperty("sale_amt", round2(number(row, "sale_amt") + lineMoney(line)));
        }
        List<JsonObject> rows = new ArrayList<>(byItem.values());
        Comparator<JsonObject> order = Comparator.comparing((JsonObject r) -> number(r, "sale_amt")).thenComparing(r -> number(r, "sale_qty"));
        rows.sort(best ? order.reversed() : order);
        return PosServer.ok(Db.array(p.page(rows)));
    }

    /** Sales of the operator's branch grouped by a key of the item ({no, name}), as sum_sale_num / sum_sale_amt. */
    private static PosServer.Reply groupSales(Db db, Params p, String noField, String nameField, Function<JsonObject, String[]> key) {
        Scope scope = new Scope(db, operBranch(db, p.str("operid")), "", "", p.str("start_date"), p.str("end_date"));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject line : scope.rows("sale_line")) {
            JsonObject item = db.find("item", "item_no", text(line, "item_no"));
            String[] k = key.apply(item != null ? item : line);
            JsonObject row = groups.computeIfAbsent(k[0], no -> {
                JsonObject r = new JsonObject();
                r.addProperty(noField, k[0]);
                r.addProperty(nameField, k[1]);
                r.addProperty("sum_sale_num", 0.0);
                r.addProperty("sum_sale_amt", 0.0);
                return r;
            });
            row.addProperty("sum_sale_num", round2(number(row, "sum_sale_num") + lineQty(line)));
            row.addProperty("sum_sale_amt", round2(number(row, "sum_sale_amt") + lineMoney(line)));
        }
        List<JsonObject> rows = new ArrayList<>(groups.values());
        rows.sort(Comparator.comparing((JsonObject r) -> number(r, "sum_sale_amt")).reversed());
        return PosServer.ok(Db.array(rows));
    }

    /** The top class of an item: the shortest item_cls number its class number starts with. */
    private static String[] bigCls(Db db, JsonObject item) {
        String cls = text(item, "item_clsno");
        JsonObject top = null;
        for (JsonObject c : db.rows("item_cls")) {
            String no = text(c, "cls_no");
            if (!no.isEmpty() && cls.startsWith(no) && (top == null || no.length() < text(top, "cls_no").length())) top = c;
        }
        return top != null ? new String[]{text(top, "cls_no"), text(top, "cls_name")} : new String[]{cls, text(item, "item_clsname")};
    }

    private static String[] brand(Db db, JsonObject item) {
        String no = text(item, "item_brandno");
        if (no.isEmpty()) return new String[]{"", "无品牌"};
        JsonObject brand = db.find("item_brand", "brand_no", no);
        if (brand == null) brand = db.find("item_brand", "item_brandno", no);
        String name = brand == null ? text(item, "item_brandname") : !text(brand, "brand_name").isEmpty() ? text(brand, "brand_name") : text(brand, "item_brandname");
        return new String[]{no, name};
    }

    /** The cashier reconciliation slip of one operator at one branch and POS, as text lines. */
    private static PosServer.Reply cashierSlip(Db db, Params p) {
        String branch = p.str("as_branchNo"), oper = p.str("oper_id");
        Scope scope = new Scope(db, branch, oper, p.str("as_posId"), p.str("start_date"), p.str("end_date"));
        int sales = 0, returns = 0;
        double saleAmt = 0, returnAmt = 0;
        for (JsonObject bill : scope.rows("sale_bill")) {
            double total = billTotal(db, bill);
            if ("RETURN".equals(text(bill, "kind"))) {
                returns++;
                returnAmt -= Math.abs(total);
            } else if (!"DELIVERY".equals(text(bill, "kind"))) {
                sales++;
                saleAmt += total;
            }
        }
        Map<String, Double> pays = new LinkedHashMap<>();
        double received = 0;
        for (JsonObject pay : scope.rows("pay_line")) {
            pays.merge(payName(db, pay), paySigned(pay), Double::sum);
            if (received(pay)) received += paySigned(pay);
        }
        Map<String, Double> recharges = new LinkedHashMap<>();
        int rechargeCount = 0;
        double rechargeAmt = 0;
        for (JsonObject l : db.rows("member_ledger")) {
            if (!"RECHARGE".equals(text(l, "kind")) || !any(branch, text(l, "branch_no")) || !any(oper, text(l, "oper_id"))
                    || !in(text(l, "time"), scope.from, scope.to)) continue;
            rechargeCount++;
            double real = l.has("real_amount") ? number(l, "real_amount") : number(l, "amount");
            rechargeAmt += real;
            JsonObject way = db.find("payment_way", "pay_way", text(l, "pay_way"));
            recharges.merge(way == null ? text(l, "pay_way") : text(way, "pay_name"), real, Double::sum);
        }
        JsonObject operator = db.find("operator", "oper_id", oper);
        List<String> lines = new ArrayList<>();
        lines.add("收银对账单");
        lines.add("门店: " + branch);
        lines.add("POS: " + p.str("as_posId"));
        lines.add("收银员: " + oper + (operator == null ? "" : " " + text(operator, "oper_name")));
        lines.add("起: " + p.str("start_date"));
        lines.add("止: " + p.str("end_date"));
        lines.add("--------------------------------");
        lines.add("销售单数: " + sales);
        lines.add("销售金额: " + fmt(saleAmt));
        lines.add("退货单数: " + returns);
        lines.add("退货金额: " + fmt(returnAmt));
        lines.add("--------------------------------");
        lines.add("收款明细:");
        for (Map.Entry<String, Double> e : pays.entrySet()) lines.add("  " + e.getKey() + ": " + fmt(e.getValue()));
        lines.add("收款合计: " + fmt(received));
        lines.add("--------------------------------");
        lines.add("会员充值笔数: " + rechargeCount);
        for (Map.Entry<String, Double> e : recharges.entrySet()) lines.add("  " + e.getKey() + ": " + fmt(e.getValue()));
        lines.add("充值合计: " + fmt(rechargeAmt));
        lines.add("--------------------------------");
        lines.add("应交合计: " + fmt(received + rechargeAmt));
        lines.add("打印时间:" + Members.now());
        JsonArray data = new JsonArray();
        lines.forEach(data::add);
        return PosServer.ok(data);
    }

    private static PosServer.Reply supcust(Db db, Params p, String kind) {
        String search = p.str("searchText").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = db.where("supcust", s -> kind.equals(text(s, "kind")) && (search.isEmpty()
                || (text(s, "supcust_no") + "\n" + text(s, "sup_name") + "\n" + text(s, "sup_man") + "\n" + text(s, "sup_tel")).toLowerCase(Locale.ROOT).contains(search)));
        rows.sort(Comparator.comparing((JsonObject s) -> text(s, "supcust_no")));
        return PosServer.ok(Db.array(p.page(rows)));
    }

    // ---- requisition (YH) sheets ----

    private static List<JsonObject> yhSheets(Db db, String branch, String from, String to) {
        List<JsonObject> sheets = db.where("sheet", s -> "YH".equals(text(s, "trans_no")) && in(text(s, "oper_date"), from, to)
                && (any(branch, text(s, "branch_no")) || any(branch, text(s, "d_branch_no"))));
        sheets.sort(Comparator.comparing((JsonObject s) -> text(s, "sheet_no")).reversed());
        return sheets;
    }

    private static List<JsonObject> lines(Db db, String sheetNo) {
        List<JsonObject> lines = db.where("sheet_line", l -> sheetNo.equals(text(l, "sheet_no")));
        lines.sort(Comparator.comparing(l -> number(l, "flow_id")));
        return lines;
    }

    private static double qtyIn(Db db, List<JsonObject> sheets, String itemNo) {
        double qty = 0;
        for (JsonObject sheet : sheets)
            for (JsonObject line : lines(db, text(sheet, "sheet_no"))) if (itemNo.equals(text(line, "item_no"))) qty += number(line, "real_qty");
        return round2(qty);
    }

    private static boolean approved(JsonObject sheet) {
        String flag = text(sheet, "approve_flag");
        return !flag.isEmpty() && !flag.equals("0");
    }

    // ---- notices ----

    /** The notices sent to a branch: msg_branch blank (all) or naming it in its comma list. */
    private static List<JsonObject> notices(Db db, String branch) {
        return db.where("notice", n -> {
            String to = text(n, "msg_branch").trim();
            if (to.isEmpty() || branch.isEmpty()) return true;
            for (String b : to.split(",")) if (b.trim().equals(branch)) return true;
            return false;
        });
    }

    private static List<String> readers(Db db, JsonObject notice) {
        List<String> branches = new ArrayList<>();
        for (JsonObject read : db.rows("notice_read")) {
            boolean same = read.has("flow_id") && !text(read, "flow_id").isEmpty() ? text(read, "flow_id").equals(text(notice, "flow_id"))
                    : text(read, "msg_subject").equals(text(notice, "msg_subject"));
            if (same && !branches.contains(text(read, "branch_no"))) branches.add(text(read, "branch_no"));
        }
        return branches;
    }

    /** The branch of the requesting POS (pos_device by device id or pos id, else the only device), "" when unknown. */
    static String deviceBranch(Db db, String deviceId) {
        List<JsonObject> devices = db.rows("pos_device");
        for (JsonObject device : devices)
            for (String field : new String[]{"device_id", "device_key", "pos_id"})
                if (!deviceId.isEmpty() && deviceId.equals(text(device, field))) return text(device, "branch_no");
        return devices.size() == 1 ? text(devices.get(0), "branch_no") : "";
    }

    // ---- small helpers ----

    /** The operator's branch, "" (all branches) when the operator or the branch is unknown. */
    static String operBranch(Db db, String operId) {
        JsonObject operator = db.find("operator", "oper_id", operId);
        String branch = operator == null ? "" : text(operator, "branch_no");
        return db.find("branch", "branch_no", branch) == null ? "" : branch;
    }

    private static List<String> branches(Db db) {
        List<String> list = new ArrayList<>();
        for (JsonObject b : db.rows("branch")) list.add(text(b, "branch_no"));
        for (JsonObject s : db.rows("stock")) if (!list.contains(text(s, "branch_no"))) list.add(text(s, "branch_no"));
        return list;
    }

    private static String branchName(Db db, String branchNo) {
        JsonObject branch = db.find("branch", "branch_no", branchNo);
        return branch == null ? "" : text(branch, "branch_name");
    }

    private static double totalStock(Db db, String itemNo) {
        double qty = 0;
        for (JsonObject s : db.rows("stock")) if (itemNo.equals(text(s, "item_no"))) qty += number(s, "stock_qty");
        return round2(qty);
    }

    private static String saleManName(Db db, String saleMan) {
        for (String table : new String[]{"sale_man", "operator"}) {
            JsonObject row = db.find(table, table.equals("operator") ? "oper_id" : "sale_man", saleMan);
            if (row != null) return !text(row, "sale_name").isEmpty() ? text(row, "sale_name") : text(row, "oper_name");
        }
        return "";
    }

    private static String itemName(Db db, JsonObject line) {
        JsonObject item = db.find("item", "item_no", text(line, "item_no"));
        return item != null ? text(item, "item_name") : text(line, "item_name");
    }

    /** Whether an item's number, sub number, barcode(s) or name contains the search text (blank matches all). */
    static boolean matches(JsonObject item, String search) {
        String s = search.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) return true;
        StringBuilder all = new StringBuilder();
        for (String field : new String[]{"item_no", "item_subno", "item_barcode", "item_name"}) all.append(text(item, field)).append('\n');
        if (item.has("barcodes") && item.get("barcodes").isJsonArray()) item.getAsJsonArray("barcodes").forEach(b -> all.append(b.getAsString()).append('\n'));
        return all.toString().toLowerCase(Locale.ROOT).contains(s);
    }

    /** want blank or "%" matches anything, else it must equal have. */
    static boolean any(String want, String have) {
        return want == null || want.trim().isEmpty() || want.trim().equals("%") || want.trim().equals(have);
    }

    /** Lower bound of a date range as "yyyy-MM-dd HH:mm:ss" (a date alone starts at 00:00:00). */
    static String from(String date) {
        return bound(date, " 00:00:00", "");
    }

    /** Upper bound of a date range (a date alone ends at 23:59:59). */
    static String to(String date) {
        return bound(date, " 23:59:59", "9999");
    }

    private static String bound(String date, String tail, String open) {
        String d = date.trim().replace('/', '-');
        if (d.isEmpty()) return open;
        if (d.length() >= 19) return d.substring(0, 19);
        return d.length() >= 10 ? d + tail.substring(d.length() - 10) : d;
    }

    static boolean in(String date, String from, String to) {
        String d = from(date);
        return !d.isEmpty() && d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
    }

    static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", round2(value));
    }
}
