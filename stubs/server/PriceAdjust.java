/*
 * Part of the back-office stand-in (see PosServer): price adjustment sheets (调价单, PX) on
 * call/PxSheet/*. Sheets are kept in px_sheet (PriceAdjustmentMasterModel fields) with their lines
 * in px_line (PriceAdjustmentDetailModel fields). Approval writes the new prices into table item,
 * for the kinds chgtype marks: position 1 purchase price (new_income_price -> price), 3 sale
 * price (new_price -> sale_price), 4 member price (new_vip_price -> vip_price), 5 distribution
 * price (new_distribution_price -> trans_price).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

import static server.Db.number;
import static server.Db.text;

class PriceAdjust {
    private static final String[][] KINDS = {{"0", "new_income_price", "price"}, {"2", "new_price", "sale_price"},
            {"3", "new_vip_price", "vip_price"}, {"4", "new_distribution_price", "trans_price"}};

    static void register(PosServer server) {
        Db db = server.db;
        server.on("call/PxSheet/SelectPxSheet", body -> {
            String no = text(body, "sheet_no").trim();
            String branch = text(body, "branch_no").trim();
            String flag = text(body, "approveFalg").trim();
            String from = Sheets.from(text(body, "begintime")), to = Sheets.to(text(body, "endtime"));
            List<JsonObject> rows = db.where("px_sheet", s -> (no.isEmpty() ? Sheets.within(text(s, "oper_date"), from, to) : text(s, "sheet_no").contains(no))
                    && (branch.isEmpty() || branch.equals(text(s, "branch_no")) || ("," + text(s, "branchlist") + ",").contains("," + branch + ","))
                    && (flag.isEmpty() || flag.equals(Sheets.approved(s) ? "1" : "0")));
            return PosServer.ok(Sheets.masters(Sheets.page(rows, body)));
        });
        server.on("call/PxSheet/SelectPxSheetSingle", body -> {
            JsonObject sheet = db.find("px_sheet", "sheet_no", text(body, "sheet_no").trim());
            if (sheet == null) return PosServer.fail("单据不存在");
            JsonObject data = new JsonObject();
            data.add("master", sheet);
            data.add("detail", Db.array(lines(db, text(sheet, "sheet_no"))));
            return PosServer.ok(data);
        });
        server.on("call/PxSheet/SavePxSheet", body -> save(db, body));
        server.on("call/PxSheet/ApprovePxSheet", body -> {
            JsonObject sheet = db.find("px_sheet", "sheet_no", text(body, "sheet_no").trim());
            if (sheet == null) return PosServer.fail("单据不存在，请先保存");
            if (Sheets.approved(sheet)) return PosServer.fail("单据已审核");
            List<JsonObject> lines = lines(db, text(sheet, "sheet_no"));
            if (lines.isEmpty()) return PosServer.fail("单据没有商品，不能审核");
            String chgtype = text(sheet, "chgtype");
            for (JsonObject line : lines) {
                JsonObject item = db.find("item", "item_no", text(line, "item_no"));
                if (item == null) continue;
                for (String[] kind : KINDS) {
                    int at = Integer.parseInt(kind[0]);
                    if (chgtype.length() > at && chgtype.charAt(at) == '1' && line.has(kind[1])) item.addProperty(kind[2], number(line, kind[1]));
                }
            }
            JsonObject in = body.has("master") && body.get("master").isJsonObject() ? body.getAsJsonObject("master") : new JsonObject();
            sheet.addProperty("approve_flag", "1");
            sheet.addProperty("confirm_man", text(in, "confirm_man").isEmpty() ? text(sheet, "oper_id") : text(in, "confirm_man"));
            sheet.addProperty("work_date", Sheets.now());
            JsonArray master = new JsonArray();
            master.add(sheet);
            JsonObject data = new JsonObject();
            data.add("master", master);
            return PosServer.ok("审核成功，" + lines.size() + "个商品已调价", data);
        });
        server.on("call/PxSheet/DelPxSheet", body -> {
            JsonObject sheet = db.find("px_sheet", "sheet_no", text(body, "sheet_no").trim());
            if (sheet == null) return PosServer.fail("单据不存在");
            if (Sheets.approved(sheet)) return PosServer.fail("单据已审核，不能删除");
            db.rows("px_sheet").remove(sheet);
            db.rows("px_line").removeIf(l -> text(l, "sheet_no").equals(text(sheet, "sheet_no")));
            return PosServer.ok("删除成功", Sheets.message("删除成功"));
        });
    }

    private static PosServer.Reply save(Db db, JsonObject body) {
        JsonObject in = body.has("master") && body.get("master").isJsonObject() ? body.getAsJsonObject("master") : new JsonObject();
        JsonArray detail = body.has("detail") && body.get("detail").isJsonArray() ? body.getAsJsonArray("detail") : new JsonArray();
        if (detail.size() == 0) return PosServer.fail("请添加商品");
        String no = text(body, "sheet_no").trim();
        JsonObject old = no.isEmpty() ? null : db.find("px_sheet", "sheet_no", no);
        if (!no.isEmpty() && old == null) return PosServer.fail("单据不存在：" + no);
        if (old != null && Sheets.approved(old)) return PosServer.fail("单据已审核，不允许编辑");
        for (JsonElement element : detail) {
            String item = text(element.getAsJsonObject(), "item_no");
            if (db.find("item", "item_no", item) == null) return PosServer.fail("商品不存在：" + item);
        }
        JsonObject sheet = in.deepCopy();
        sheet.remove("rowStatus");
        String branch = text(sheet, "branch_no").trim().isEmpty()
                ? Sheets.ownBranch(db, text(body, PosServer.DEVICE_ID), text(sheet, "oper_id")) : text(sheet, "branch_no").trim();
        if (old == null) {
            no = Sheets.newNo(db, "px_sheet", "PX", branch);
            if (text(sheet, "oper_date").isEmpty()) sheet.addProperty("oper_date", Sheets.now());
        } else {
            sheet.addProperty("oper_date", text(old, "oper_date"));
            db.rows("px_sheet").remove(old);
            db.rows("px_line").removeIf(l -> text(l, "sheet_no").equals(text(old, "sheet_no")));
        }
        sheet.addProperty("sheet_no", no);
        sheet.addProperty("branch_no", branch);
        sheet.addProperty("trans_no", "PX");
        sheet.addProperty("approve_flag", "0");
        if (text(sheet, "chgtype").length() < 6) sheet.addProperty("chgtype", "001000");
        for (int i = 0; i < detail.size(); i++) {
            JsonObject line = detail.get(i).getAsJsonObject().deepCopy();
            line.addProperty("sheet_no", no);
            line.addProperty("flow_id", i + 1);
            db.insert("px_line", line);
        }
        db.insert("px_sheet", sheet);
        JsonObject data = new JsonObject();
        data.add("master", sheet);
        return PosServer.ok("保存成功，单号：" + no, data);
    }

    private static List<JsonObject> lines(Db db, String sheetNo) {
        List<JsonObject> lines = db.where("px_line", l -> sheetNo.equals(text(l, "sheet_no")));
        lines.sort(Comparator.comparing(l -> number(l, "flow_id")));
        return lines;
    }
}
