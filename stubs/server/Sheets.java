/*
 * Part of the back-office stand-in (see PosServer): the stock sheets of the PM/IM/WM screens on
 * call/PmSheet/* and their item picker (GQ SheetSelectItemQuery). Sheets are kept in table sheet
 * (t_pm_sheet_master fields) with their lines in sheet_line (t_pm_sheet_detail fields); moves of
 * stock made by approvals are journalled in stock_move. Types as the screens name them:
 * YH 要货单, PO 采购订单, PI 采购入库, MI 配送入库, MO 配送出库, SS 批发订单, SO 批发出库,
 * RI 批发退货. Also holds the date, numbering and branch helpers Stocktake and PriceAdjust use.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static server.Db.number;
import static server.Db.round2;
import static server.Db.text;

class Sheets {
    /** Constant.SheetType order: the approve grant of type n is FunctionGrant 2n. */
    private static final List<String> TYPES = Arrays.asList("YH", "MI", "MO", "SS", "SO", "RI", "PO", "PI");

    static void register(PosServer server) {
        Db db = server.db;
        // Seeded sheets without a date are dated today, inside the screens' default 08:00-23:59 window.
        for (JsonObject sheet : db.rows("sheet")) {
            if (text(sheet, "oper_date").isEmpty()) sheet.addProperty("oper_date", LocalDate.now() + " 09:00:00");
            if (approved(sheet) && text(sheet, "confirm_date").isEmpty()) sheet.addProperty("confirm_date", text(sheet, "oper_date"));
        }
        server.on("call/PmSheet/SelectPmSheet", body -> select(db, body));
        server.on("call/PmSheet/SelectPmSheetSingle", body -> single(db, body));
        server.on("call/PmSheet/ImportSheet", body -> importable(db, body));
        server.on("call/PmSheet/PmBranchInfoQuery", body -> branches(db, body));
        server.on("call/PmSheet/SavePmSheet", body -> save(db, body));
        server.on("call/PmSheet/ApprovePmSheet", body -> approve(db, body));
        server.on("call/PmSheet/DelPmSheet", body -> delete(db, body));
        server.on("call/PmSheet/StopPmSheet", body -> stop(db, body));
        server.query("SheetSelectItemQuery", p -> items(db, p));
    }

    // ---- lists ----

    private static PosServer.Reply select(Db db, JsonObject body) {
        String trans = text(body, "TransNo").trim();
        String own = ownBranch(db, text(body, PosServer.DEVICE_ID), text(body, "oper_id"));
        String no = text(body, "sheet_no").trim();
        String flag = text(body, "approveFalg").trim();
        String from = from(text(body, "begintime")), to = to(text(body, "endtime"));
        List<JsonObject> rows = db.where("sheet", s -> trans.equals(text(s, "trans_no"))
                && (own.isEmpty() || own.equals(text(s, "branch_no")) || own.equals(text(s, "d_branch_no")))
                && (no.isEmpty() ? within(text(s, "oper_date"), from, to) : text(s, "sheet_no").contains(no))
                && (flag.isEmpty() || flag.equals(approved(s) ? "1" : "0")));
        return PosServer.ok(masters(page(rows, body)));
    }

    /** Approved sheets another type is made from ("引单"), with quantity still outstanding. */
    private static PosServer.Reply importable(Db db, JsonObject body) {
        String trans = text(body, "TransNo").trim();
        String own = ownBranch(db, text(body, PosServer.DEVICE_ID), text(body, "oper_id"));
        String no = text(body, "sheet_no").trim();
        String from = from(text(body, "begintime")), to = to(text(body, "endtime"));
        // target <- source, and which side of the source must be this branch
        String source;
        String side;
        switch (trans) {
            case "MI": source = "MO"; side = "d_branch_no"; break; // goods sent to us
            case "MO": source = "YH"; side = "d_branch_no"; break; // requests made to us
            case "PI": source = "PO"; side = "branch_no"; break;   // our purchase orders
            case "SO": source = "SS"; side = "branch_no"; break;   // our wholesale orders
            case "RI": source = "SO"; side = "branch_no"; break;   // returns against our wholesale
            default: return PosServer.ok(masters(new ArrayList<>()));
        }
        List<JsonObject> rows = db.where("sheet", s -> source.equals(text(s, "trans_no")) && approved(s)
                && !"1".equals(text(s, "stop_flag"))
                && (own.isEmpty() || own.equals(text(s, side)))
                && (no.isEmpty() ? within(text(s, "oper_date"), from, to) : text(s, "sheet_no").contains(no))
                && lines(db, text(s, "sheet_no")).stream().anyMatch(l -> number(l, "real_qty") - number(l, "order_qty") > 0));
        return PosServer.ok(masters(page(rows, body)));
    }

    private static PosServer.Reply single(Db db, JsonObject body) {
        JsonObject sheet = db.find("sheet", "sheet_no", text(body, "sheet_no").trim());
        if (sheet == null) return PosServer.fail("单据不存在");
        String branch = "MI".equals(text(sheet, "trans_no")) ? text(sheet, "d_branch_no") : text(sheet, "branch_no");
        // Introduced into a sheet of another branch: show the stock there.
        if (body.has("isIntroduce") && body.get("isIntroduce").getAsBoolean() && !text(body, "isIntroduce_branchno").trim().isEmpty())
            branch = text(body, "isIntroduce_branchno").trim();
        JsonArray detail = new JsonArray();
        for (JsonObject line : lines(db, text(sheet, "sheet_no"))) detail.add(withItem(db, line.deepCopy(), branch));
        JsonArray master = new JsonArray();
        master.add(sheet);
        JsonObject data = new JsonObject();
        data.add("master", master);
        data.add("detail", detail);
        return PosServer.ok(data);
    }

    /** Branches to pick: "P" supplying (not this branch), "Y" receiving; a branch's roles field ("P", "Y", "PY") limits it. */
    private static PosServer.Reply branches(Db db, JsonObject body) {
        String type = text(body, "branch_type").trim().toUpperCase(Locale.ROOT);
        String own = ownBranch(db, text(body, PosServer.DEVICE_ID), "");
        JsonArray list = new JsonArray();
        for (JsonObject branch : db.rows("branch")) {
            String roles = branch.has("roles") ? text(branch, "roles") : "PY";
            if (!type.isEmpty() && !roles.contains(type)) continue;
            if ("P".equals(type) && text(branch, "branch_no").equals(own)) continue;
            JsonObject info = new JsonObject();
            for (String field : new String[]{"branch_no", "branch_name", "acc_flag", "price_option", "operator_flag", "branch_clsno",
                    "trade_type", "vip_type", "zbtg_flag", "property", "version_flag"}) {
                info.addProperty(field, text(branch, field));
            }
            info.addProperty("price_ratio", branch.has("price_ratio") ? number(branch, "price_ratio") : 1);
            list.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("master", list);
        return PosServer.ok(data);
    }

    // ---- save, approve, delete, stop ----

    private static PosServer.Reply save(Db db, JsonObject body) {
        JsonObject in = body.has("master") && body.get("master").isJsonObject() ? body.getAsJsonObject("master") : new JsonObject();
        JsonArray detail = body.has("detail") && body.get("detail").isJsonArray() ? body.getAsJsonArray("detail") : new JsonArray();
        if (detail.size() == 0) return PosServer.fail("请添加商品");
        String no = text(body, "sheet_no").trim();
        JsonObject old = no.isEmpty() ? null : db.find("sheet", "sheet_no", no);
        if (!no.isEmpty() && old == null) return PosServer.fail("单据不存在：" + no);
        if (old != null && approved(old)) return PosServer.fail("该单据已审核，不允许编辑！");
        String trans = old != null ? text(old, "trans_no") : text(in, "trans_no").trim();
        if (!TYPES.contains(trans)) return PosServer.fail("未知的单据类型：" + trans);
        for (JsonElement element : detail) {
            String item = text(element.getAsJsonObject(), "item_no");
            if (db.find("item", "item_no", item) == null) return PosServer.fail("商品不存在：" + item);
        }
        String own = ownBranch(db, text(body, PosServer.DEVICE_ID), text(in, "oper_id"));
        JsonObject sheet = in.deepCopy();
        sheet.remove("rowStatus");
        if (text(sheet, "branch_no").isEmpty()) sheet.addProperty("branch_no", own);
        if (old == null) {
            // Numbered by the branch that makes the sheet (an MI's branch_no is the sender).
            no = newNo(db, "sheet", trans, own.isEmpty() ? text(sheet, "branch_no") : own);
            sheet.addProperty("oper_date", now());
        } else {
            sheet.addProperty("oper_date", text(old, "oper_date"));
            db.rows("sheet").remove(old);
            db.rows("sheet_line").removeIf(l -> text(l, "sheet_no").equals(text(old, "sheet_no")));
        }
        sheet.addProperty("sheet_no", no);
        sheet.addProperty("trans_no", trans);
        sheet.addProperty("approve_flag", "0");
        sheet.addProperty("order_status", "0");
        sheet.addProperty("confirm_date", "");
        sheet.remove("stop_flag");
        double qty = 0, amount = 0;
        for (int i = 0; i < detail.size(); i++) {
            JsonObject line = detail.get(i).getAsJsonObject().deepCopy();
            line.addProperty("sheet_no", no);
            line.addProperty("flow_id", i + 1);
            // order_qty here counts what later sheets have delivered against this line (the
            // screens take real_qty - order_qty as outstanding); the copy the client sends for an
            // introduced sheet is its own real_qty and is not kept.
            line.addProperty("order_qty", 0);
            double sub = number(line, "sub_amt") != 0 ? number(line, "sub_amt") : round2(number(line, "real_qty") * number(line, "valid_price"));
            line.addProperty("sub_amt", sub);
            qty += number(line, "real_qty");
            amount += sub;
            db.insert("sheet_line", line);
        }
        sheet.addProperty("total_qty", round2(qty));
        sheet.addProperty("sheet_amt", round2(amount));
        names(db, sheet);
        db.insert("sheet", sheet);
        JsonObject data = new JsonObject();
        data.addProperty("message", "保存成功，单号：" + no);
        data.add("master", sheet);
        return PosServer.ok(data);
    }

    private static PosServer.Reply approve(Db db, JsonObject body) {
        JsonObject in = body.has("master") && body.get("master").isJsonObject() ? body.getAsJsonObject("master") : new JsonObject();
        String no = text(body, "sheet_no").trim().isEmpty() ? text(in, "sheet_no").trim() : text(body, "sheet_no").trim();
        JsonObject sheet = db.find("sheet", "sheet_no", no);
        if (sheet == null) return PosServer.fail("单据不存在，请先保存");
        if (approved(sheet)) return PosServer.fail("该单据已审核，不能重复审核！");
        String trans = text(sheet, "trans_no");
        String operId = !text(in, "confirm_man").isEmpty() ? text(in, "confirm_man") : text(in, "oper_id");
        String refusal = grantRefusal(db, operId, 2 * (TYPES.indexOf(trans) + 1));
        if (refusal != null) return PosServer.fail(refusal);
        List<JsonObject> lines = lines(db, no);
        if (lines.isEmpty()) return PosServer.fail("当前无商品记录不能审核");
        for (int i = 0; i < lines.size(); i++) {
            if (number(lines.get(i), "real_qty") <= 0) return PosServer.fail("第" + (i + 1) + "行商品数量不能为0！");
        }
        int sign = trans.equals("PI") || trans.equals("MI") || trans.equals("RI") ? 1 : trans.equals("MO") || trans.equals("SO") ? -1 : 0;
        String branch = trans.equals("MI") ? text(sheet, "d_branch_no") : text(sheet, "branch_no");
        String time = now();
        for (JsonObject line : lines) {
            JsonObject item = db.find("item", "item_no", text(line, "item_no"));
            if (sign == 0 || item == null || (item.has("item_stock") && !item.get("item_stock").getAsBoolean())) continue;
            moveStock(db, branch, text(line, "item_no"), sign * number(line, "real_qty"), trans, no, time);
        }
        // What this sheet delivers counts against the sheet it was made from.
        JsonObject source = db.find("sheet", "sheet_no", text(sheet, "voucher_no"));
        if (source != null) {
            List<JsonObject> sourceLines = lines(db, text(source, "sheet_no"));
            for (JsonObject line : lines) {
                for (JsonObject s : sourceLines) {
                    if (!text(s, "item_no").equals(text(line, "item_no"))) continue;
                    s.addProperty("order_qty", round2(number(s, "order_qty") + number(line, "real_qty")));
                    break;
                }
            }
            boolean done = sourceLines.stream().allMatch(s -> number(s, "order_qty") >= number(s, "real_qty"));
            source.addProperty("order_status", done ? "2" : "1");
        }
        sheet.addProperty("approve_flag", "1");
        sheet.addProperty("confirm_man", operId);
        sheet.addProperty("confirm_date", time);
        JsonArray master = new JsonArray();
        master.add(sheet);
        JsonObject data = new JsonObject();
        data.addProperty("message", "审核成功");
        data.add("master", master);
        return PosServer.ok(data);
    }

    private static PosServer.Reply delete(Db db, JsonObject body) {
        JsonObject sheet = db.find("sheet", "sheet_no", text(body, "sheet_no").trim());
        if (sheet == null) return PosServer.fail("单据不存在");
        if (approved(sheet)) return PosServer.fail("该单据已审核，不能删除！");
        db.rows("sheet").remove(sheet);
        db.rows("sheet_line").removeIf(l -> text(l, "sheet_no").equals(text(sheet, "sheet_no")));
        return PosServer.ok(message("删除成功"));
    }

    private static PosServer.Reply stop(Db db, JsonObject body) {
        JsonObject sheet = db.find("sheet", "sheet_no", text(body, "sheet_no").trim());
        if (sheet == null) return PosServer.fail("单据不存在");
        if (!approved(sheet)) return PosServer.fail("该单据未审核，不能终止！");
        if ("1".equals(text(sheet, "stop_flag"))) return PosServer.fail("该单据已终止");
        sheet.addProperty("stop_flag", "1");
        sheet.addProperty("order_status", "2");
        sheet.addProperty("stop_man", text(body, "oper_id"));
        sheet.addProperty("stop_date", now());
        for (JsonObject line : lines(db, text(sheet, "sheet_no"))) line.addProperty("stop_flag", "1");
        return PosServer.ok(message("终止成功"));
    }

    // ---- item picker ----

    /** Items for a sheet: price by sheet type (valid_price), stock at branch_no. */
    private static PosServer.Reply items(Db db, Params p) {
        String type = p.str("sheettype").trim().toUpperCase(Locale.ROOT);
        String branch = p.str("branch_no").trim().isEmpty() ? ownBranch(db, p.deviceId, p.str("operid")) : p.str("branch_no").trim();
        String cls = p.str("clsno").trim(), brand = p.str("brandno").trim(), supplier = p.str("supcust_no").trim();
        String search = p.str("searchtext").trim().toLowerCase(Locale.ROOT);
        String priceField = type.equals("PI") || type.equals("PO") || type.equals("CR") ? "price"
                : type.equals("YH") || type.equals("MI") || type.equals("MO") ? "trans_price"
                : type.equals("SS") || type.equals("SO") || type.equals("RI") ? "base_price" : "sale_price";
        List<JsonObject> rows = db.where("item", i -> text(i, "item_clsno").startsWith(cls)
                && (brand.isEmpty() || brand.equals(text(i, "item_brandno")))
                && (supplier.isEmpty() || !(type.equals("PI") || type.equals("PO")) || text(i, "main_supcust").isEmpty()
                    || supplier.equals(text(i, "main_supcust")))
                && (search.isEmpty() || (text(i, "item_no") + "\n" + text(i, "item_subno") + "\n" + text(i, "item_barcode") + "\n"
                    + text(i, "item_name")).toLowerCase(Locale.ROOT).contains(search)));
        rows.sort(Comparator.comparing(i -> text(i, "item_no")));
        JsonArray list = new JsonArray();
        for (JsonObject item : p.page(rows)) {
            JsonObject row = item.deepCopy();
            double price = number(item, priceField) != 0 ? number(item, priceField) : number(item, "sale_price");
            row.addProperty("stock_qty", branch.isEmpty() ? 0 : db.stockOf(branch, text(item, "item_no")));
            row.addProperty("valid_price", price);
            row.addProperty("orgi_price", price);
            row.addProperty("other_price", number(item, "sale_price"));
            row.addProperty("real_qty", 0);
            row.addProperty("valid_date", "");
            list.add(row);
        }
        return PosServer.ok(list);
    }

    // ---- helpers (also used by Stocktake and PriceAdjust) ----

    static List<JsonObject> lines(Db db, String sheetNo) {
        List<JsonObject> lines = db.where("sheet_line", l -> sheetNo.equals(text(l, "sheet_no")));
        lines.sort(Comparator.comparing(l -> number(l, "flow_id")));
        return lines;
    }

    static boolean approved(JsonObject sheet) {
        return "1".equals(text(sheet, "approve_flag").trim());
    }

    /** The rows of this request's page (Index 1-based, Size), newest number first. */
    static List<JsonObject> page(List<JsonObject> rows, JsonObject body) {
        rows.sort(Comparator.comparing((JsonObject s) -> text(s, "sheet_no")).reversed());
        int size = (int) number(body, "Size") > 0 ? (int) number(body, "Size") : 20;
        int from = Math.min(rows.size(), Math.max(0, (int) number(body, "Index") - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    static JsonObject masters(List<JsonObject> rows) {
        JsonObject data = new JsonObject();
        data.add("master", Db.array(rows));
        return data;
    }

    static JsonObject message(String text) {
        JsonObject data = new JsonObject();
        data.addProperty("message", text);
        return data;
    }

    /** The branch of the requesting device, else of the operator, else "" (no branch limit). */
    static String ownBranch(Db db, String deviceId, String operId) {
        JsonObject device = deviceId.isEmpty() ? null : db.find("pos_device", "device_id", deviceId);
        if (device != null && !text(device, "branch_no").isEmpty()) return text(device, "branch_no");
        JsonObject oper = operId.isEmpty() ? null : db.find("operator", "oper_id", operId.trim());
        return oper == null ? "" : text(oper, "branch_no");
    }

    /** null when the operator holds FunctionGrant n (1-based in grant_string), else the reason. */
    static String grantRefusal(Db db, String operId, int n) {
        JsonObject oper = operId.trim().isEmpty() ? null : db.find("operator", "oper_id", operId.trim());
        if (oper == null) return "审核人不存在：" + operId;
        String grants = text(oper, "grant_string");
        return n > 0 && grants.length() >= n && grants.charAt(n - 1) == '1' ? null : "当前操作员没有审核权限！";
    }

    /** A new sheet number: prefix + branch + yyMMdd + 4-digit sequence, unused in table. */
    static String newNo(Db db, String table, String prefix, String branch) {
        String base = prefix + branch + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        String no;
        do {
            no = base + String.format("%04d", db.next(base));
        } while (db.find(table, "sheet_no", no) != null);
        return no;
    }

    static void moveStock(Db db, String branch, String itemNo, double qty, String type, String sheetNo, String time) {
        db.addStock(branch, itemNo, qty);
        JsonObject move = new JsonObject();
        move.addProperty("oper_date", time);
        move.addProperty("branch_no", branch);
        move.addProperty("item_no", itemNo);
        move.addProperty("qty", round2(qty));
        move.addProperty("source_type", type);
        move.addProperty("source_no", sheetNo);
        db.insert("stock_move", move);
    }

    /** A line with its item's descriptive fields and the stock at branch added. */
    static JsonObject withItem(Db db, JsonObject line, String branch) {
        JsonObject item = db.find("item", "item_no", text(line, "item_no"));
        if (item == null) return line;
        for (String field : new String[]{"item_name", "item_size", "unit_no", "item_clsno", "item_clsname", "item_brandno", "item_subno"}) {
            if (text(line, field).isEmpty()) line.addProperty(field, text(item, field));
        }
        JsonObject brand = db.find("item_brand", "brand_no", text(item, "item_brandno"));
        line.addProperty("item_brandname", brand == null ? "" : text(brand, "brand_name"));
        line.addProperty("item_unit", text(item, "unit_no"));
        line.addProperty("purchase_spec", number(item, "purchase_spec"));
        line.add("item_stock", item.has("item_stock") ? item.get("item_stock") : new JsonPrimitive(true));
        line.addProperty("stock_qty", db.stockOf(branch, text(item, "item_no")));
        return line;
    }

    /** Fills the display names of a sheet master from branch, supcust and operator. */
    private static void names(Db db, JsonObject sheet) {
        JsonObject branch = db.find("branch", "branch_no", text(sheet, "branch_no"));
        if (branch != null) sheet.addProperty("branch_name", text(branch, "branch_name"));
        JsonObject dBranch = db.find("branch", "branch_no", text(sheet, "d_branch_no"));
        if (dBranch != null) sheet.addProperty("d_branch_name", text(dBranch, "branch_name"));
        JsonObject supcust = db.find("supcust", "supcust_no", text(sheet, "supcust_no"));
        if (supcust != null) {
            sheet.addProperty("supcust_name", text(supcust, "sup_name"));
            if (text(sheet, "supcust_tel").isEmpty()) sheet.addProperty("supcust_tel", text(supcust, "sup_tel"));
            if (text(sheet, "supcust_addr").isEmpty()) sheet.addProperty("supcust_addr", text(supcust, "sup_addr"));
        }
        JsonObject oper = db.find("operator", "oper_id", text(sheet, "oper_id"));
        if (oper != null) sheet.addProperty("oper_name", text(oper, "oper_name"));
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Lower bound of a date filter on "yyyy-MM-dd[ HH:mm[:ss]]": whole days, as the back office
     * lists sheets by date (the screens' default 08:00 start would hide sheets made earlier today).
     */
    static String from(String value) {
        String v = value == null ? "" : value.trim();
        return v.length() < 10 ? v : v.substring(0, 10) + " 00:00:00";
    }

    /** Upper bound of a date filter, to the end of its day; "" = none. */
    static String to(String value) {
        String v = value == null ? "" : value.trim();
        return v.length() < 10 ? "\uffff" : v.substring(0, 10) + " 23:59:59";
    }

    static boolean within(String date, String from, String to) {
        return date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
    }
}
