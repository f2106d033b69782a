/*
 * Part of the back-office stand-in (see PosServer): the physical count (盘点) on call/PdSheet/*
 * and its queries. A count batch (table pd_batch, t_im_check_master fields, number PD...) takes a
 * snapshot of the book stock of the items in its range (pd_snapshot); count sheets (cr_sheet with
 * lines in cr_line, number CR..., check_no = the batch) record what was counted; the difference
 * rows (t_im_check_sum) are computed from both, and the rows marked for processing (pd_result)
 * set the stock to the counted quantity when the batch is approved. Ranges come from table
 * check_range: "2" by class, "3" by brand, others the whole branch.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.Db.number;
import static server.Db.round2;
import static server.Db.text;

class Stocktake {
    static void register(PosServer server) {
        Db db = server.db;
        server.query("CheckRangeQuery", p -> {
            JsonArray list = new JsonArray();
            for (JsonObject range : db.rows("check_range")) list.add(type(text(range, "type_id"), text(range, "type_name")));
            return PosServer.ok(list);
        });
        server.query("CheckRangeclsorbrQuery", p -> {
            // The picker asks "1" for classes and "0" for brands; the range ids 2 and 3 are taken too.
            String kind = p.str("type_id").trim();
            JsonArray list = new JsonArray();
            if (kind.equals("1") || kind.equals("2")) {
                for (JsonObject cls : db.rows("item_cls")) list.add(type(text(cls, "cls_no"), text(cls, "cls_name")));
            } else if (kind.equals("0") || kind.equals("3")) {
                for (JsonObject brand : db.rows("item_brand")) list.add(type(text(brand, "brand_no"), text(brand, "brand_name")));
            } else {
                return PosServer.fail("该盘点范围不需要选择类别或品牌");
            }
            return PosServer.ok(list);
        });
        server.query("CheckReportQuery", p -> {
            JsonObject batch = db.find("pd_batch", "sheet_no", p.str("sheet_no").trim());
            if (batch == null) return PosServer.fail("盘点批次不存在：" + p.str("sheet_no"));
            String type = p.str("type_id").trim().toUpperCase();
            List<JsonObject> rows = new ArrayList<>();
            for (Count c : counts(db, batch)) {
                boolean wanted = type.equals("D") ? c.counted && c.check > c.stock
                        : type.equals("L") ? c.inRange && !c.counted && c.stock != 0
                        : c.check != c.stock;
                if (wanted) rows.add(c.row);
            }
            return PosServer.ok(Db.array(p.page(rows)));
        });
        server.on("call/PdSheet/SavePdSheet", body -> apply(db, body));
        server.on("call/PdSheet/SelectPdSheet", body -> {
            String branch = text(body, "branch_no").trim().isEmpty() ? Sheets.ownBranch(db, text(body, PosServer.DEVICE_ID), text(body, "oper_id"))
                    : text(body, "branch_no").trim();
            String flag = text(body, "approveflag").trim();
            List<JsonObject> rows = db.where("pd_batch", b -> (branch.isEmpty() || branch.equals(text(b, "branch_no")))
                    && (flag.isEmpty() || flag.equals("%") || flag.equals(Sheets.approved(b) ? "1" : "0")));
            return PosServer.ok(rows.isEmpty() ? "没有查询到盘点批次！" : "", Sheets.masters(Sheets.page(rows, body)));
        });
        server.on("call/PdSheet/SaveCrSheet", body -> saveCount(db, body));
        server.on("call/PdSheet/SelectCrSheet", body -> {
            String branch = text(body, "branch_no").trim().isEmpty() ? Sheets.ownBranch(db, text(body, PosServer.DEVICE_ID), text(body, "oper_id"))
                    : text(body, "branch_no").trim();
            List<JsonObject> rows = db.where("cr_sheet", s -> branch.isEmpty() || branch.equals(text(s, "branch_no")));
            return PosServer.ok(Sheets.masters(Sheets.page(rows, body)));
        });
        server.on("call/PdSheet/SelectCrSheetSingle", body -> {
            JsonObject sheet = db.find("cr_sheet", "sheet_no", text(body, "sheet_no").trim());
            if (sheet == null) return PosServer.fail("盘点单不存在");
            JsonArray detail = new JsonArray();
            for (JsonObject line : countLines(db, text(sheet, "sheet_no"))) detail.add(Sheets.withItem(db, line.deepCopy(), text(sheet, "branch_no")));
            JsonObject data = new JsonObject();
            data.add("master", sheet);
            data.add("detail", detail);
            return PosServer.ok(data);
        });
        server.on("call/PdSheet/DelCrSheet", body -> {
            JsonObject sheet = db.find("cr_sheet", "sheet_no", text(body, "sheet_no").trim());
            if (sheet == null) return PosServer.fail("盘点单不存在");
            JsonObject batch = db.find("pd_batch", "sheet_no", text(sheet, "check_no"));
            if (batch != null && Sheets.approved(batch)) return PosServer.fail("盘点批次已审核，不能删除盘点单");
            db.rows("cr_sheet").remove(sheet);
            db.rows("cr_line").removeIf(l -> text(l, "sheet_no").equals(text(sheet, "sheet_no")));
            JsonObject data = Sheets.message("删除成功");
            data.addProperty("result", "Y");
            return PosServer.ok(data);
        });
        server.on("call/PdSheet/SelectPdSheetSingle", body -> {
            JsonObject batch = db.find("pd_batch", "sheet_no", text(body, "sheet_no").trim());
            if (batch == null) return PosServer.fail("盘点批次不存在");
            JsonArray detail = new JsonArray();
            for (Count c : counts(db, batch)) if (c.check != c.stock) detail.add(c.row);
            JsonObject data = new JsonObject();
            data.add("master", batch);
            data.add("detail", detail);
            return PosServer.ok(data);
        });
        server.on("call/PdSheet/SavePdSheetDetail", body -> {
            JsonObject batch = db.find("pd_batch", "sheet_no", text(body, "sheet_no").trim());
            if (batch == null) return PosServer.fail("盘点批次不存在");
            if (Sheets.approved(batch)) return PosServer.fail("已审核，不允许编辑！");
            int marked = mark(db, batch, body);
            JsonObject data = new JsonObject();
            data.addProperty("result", "Y");
            return PosServer.ok("保存成功，" + marked + "个商品待处理", data);
        });
        server.on("call/PdSheet/ApprovePdSheet", body -> approve(db, body));
    }

    /** SavePdSheet: a new batch for the range, with its snapshot of the book stock. */
    private static PosServer.Reply apply(Db db, JsonObject body) {
        JsonObject in = body.has("master") && body.get("master").isJsonObject() ? body.getAsJsonObject("master") : new JsonObject();
        String rangeId = text(in, "oper_range").trim();
        JsonObject range = db.find("check_range", "type_id", rangeId);
        if (range == null) return PosServer.fail("请选择盘点范围！");
        String cls = text(in, "check_cls").trim();
        JsonObject clsRow = rangeId.equals("2") ? db.find("item_cls", "cls_no", cls) : rangeId.equals("3") ? db.find("item_brand", "brand_no", cls) : null;
        if (rangeId.equals("2") && clsRow == null) return PosServer.fail("请选择类别！");
        if (rangeId.equals("3") && clsRow == null) return PosServer.fail("请选择品牌！");
        String branchNo = text(in, "branch_no").trim().isEmpty()
                ? Sheets.ownBranch(db, text(body, PosServer.DEVICE_ID), text(in, "oper_id")) : text(in, "branch_no").trim();
        JsonObject branch = db.find("branch", "branch_no", branchNo);
        if (branch == null) return PosServer.fail("门店不存在：" + branchNo);
        for (JsonObject open : db.where("pd_batch", b -> !Sheets.approved(b) && branchNo.equals(text(b, "branch_no")))) {
            if (rangeId.equals(text(open, "oper_range")) && cls.equals(text(open, "check_cls")))
                return PosServer.fail("该范围已有未审核的盘点批次：" + text(open, "sheet_no"));
        }
        JsonObject batch = in.deepCopy();
        String no = Sheets.newNo(db, "pd_batch", "PD", branchNo);
        batch.addProperty("sheet_no", no);
        batch.addProperty("trans_no", "PD");
        batch.addProperty("branch_no", branchNo);
        batch.addProperty("branch_name", text(branch, "branch_name"));
        batch.addProperty("oper_range", rangeId);
        batch.addProperty("oper_range_name", text(range, "type_name"));
        batch.addProperty("check_cls", rangeId.equals("2") || rangeId.equals("3") ? cls : "");
        batch.addProperty("check_cls_name", clsRow == null ? "" : text(clsRow, rangeId.equals("2") ? "cls_name" : "brand_name"));
        batch.addProperty("approve_flag", "0");
        batch.addProperty("oper_date", Sheets.now());
        batch.addProperty("work_date", LocalDate.now().toString());
        batch.addProperty("start_time", Sheets.now());
        int items = 0;
        for (JsonObject item : db.rows("item")) {
            if (!inRange(batch, item)) continue;
            snapshot(db, no, text(item, "item_no"), db.stockOf(branchNo, text(item, "item_no")), true);
            items++;
        }
        batch.addProperty("num1", items);
        db.insert("pd_batch", batch);
        JsonObject data = new JsonObject();
        data.add("master", batch);
        return PosServer.ok("申请成功，批次号：" + no, data);
    }

    /** SaveCrSheet: a count sheet of a batch, new (no sheet_no) or replaced. */
    private static PosServer.Reply saveCount(Db db, JsonObject body) {
        JsonObject in = body.has("master") && body.get("master").isJsonObject() ? body.getAsJsonObject("master") : new JsonObject();
        JsonArray detail = body.has("detail") && body.get("detail").isJsonArray() ? body.getAsJsonArray("detail") : new JsonArray();
        if (detail.size() == 0) return PosServer.fail("请加入要盘点的商品后再保存");
        String batchNo = text(in, "check_no").trim().isEmpty() ? text(in, "sheet_no").trim() : text(in, "check_no").trim();
        JsonObject batch = db.find("pd_batch", "sheet_no", batchNo);
        if (batch == null) return PosServer.fail("盘点批次不存在：" + batchNo);
        if (Sheets.approved(batch)) return PosServer.fail("盘点批次已审核，不能再保存盘点单");
        String no = text(body, "sheet_no").trim();
        JsonObject old = no.isEmpty() ? null : db.find("cr_sheet", "sheet_no", no);
        if (!no.isEmpty() && old == null) return PosServer.fail("盘点单不存在：" + no);
        for (JsonElement element : detail) {
            JsonObject line = element.getAsJsonObject();
            if (db.find("item", "item_no", text(line, "item_no")) == null) return PosServer.fail("商品不存在：" + text(line, "item_no"));
            if (number(line, "real_qty") < 0) return PosServer.fail("盘点数量不能为负：" + text(line, "item_no"));
        }
        String branchNo = text(batch, "branch_no");
        JsonObject sheet = in.deepCopy();
        if (old == null) {
            no = Sheets.newNo(db, "cr_sheet", "CR", branchNo);
            sheet.addProperty("oper_date", Sheets.now());
        } else {
            sheet.addProperty("oper_date", text(old, "oper_date"));
            db.rows("cr_sheet").remove(old);
            db.rows("cr_line").removeIf(l -> text(l, "sheet_no").equals(text(old, "sheet_no")));
        }
        double qty = 0, amount = 0;
        String time = Sheets.now();
        for (int i = 0; i < detail.size(); i++) {
            JsonObject line = detail.get(i).getAsJsonObject().deepCopy();
            line.addProperty("sheet_no", no);
            line.addProperty("flow_id", String.valueOf(i + 1));
            if (text(line, "check_date").isEmpty()) line.addProperty("check_date", time);
            qty += number(line, "real_qty");
            amount += number(line, "real_qty") * number(line, "in_price");
            db.insert("cr_line", line);
            // An item counted outside the range gets its book stock noted when first counted.
            if (db.where("pd_snapshot", s -> text(s, "sheet_no").equals(batchNo) && text(s, "item_no").equals(text(line, "item_no"))).isEmpty())
                snapshot(db, batchNo, text(line, "item_no"), db.stockOf(branchNo, text(line, "item_no")), false);
        }
        sheet.addProperty("sheet_no", no);
        sheet.addProperty("trans_no", "CR");
        sheet.addProperty("check_no", batchNo);
        sheet.addProperty("branch_no", branchNo);
        for (String field : new String[]{"branch_name", "oper_range", "oper_range_name", "check_cls", "check_cls_name"})
            sheet.addProperty(field, text(batch, field));
        sheet.addProperty("approve_flag", "0");
        sheet.addProperty("num1", detail.size());
        sheet.addProperty("num2", round2(qty));
        sheet.addProperty("sheet_amt", round2(amount));
        db.insert("cr_sheet", sheet);
        JsonObject data = new JsonObject();
        data.add("master", sheet);
        return PosServer.ok("保存成功", data);
    }

    /** ApprovePdSheet: the stock of every row marked "1" becomes the counted quantity. */
    private static PosServer.Reply approve(Db db, JsonObject body) {
        JsonObject batch = db.find("pd_batch", "sheet_no", text(body, "sheet_no").trim());
        if (batch == null) return PosServer.fail("盘点批次不存在");
        if (Sheets.approved(batch)) return PosServer.fail("已审核，请勿重复审核！");
        mark(db, batch, body);
        String branchNo = text(batch, "branch_no");
        String time = Sheets.now();
        int changed = 0;
        for (Count c : counts(db, batch)) {
            if (!"1".equals(text(c.row, "process_status"))) continue;
            String itemNo = text(c.row, "item_no");
            double delta = round2(c.check - db.stockOf(branchNo, itemNo));
            if (delta != 0) Sheets.moveStock(db, branchNo, itemNo, delta, "PD", text(batch, "sheet_no"), time);
            changed++;
        }
        JsonObject in = body.has("master") && body.get("master").isJsonObject() ? body.getAsJsonObject("master") : new JsonObject();
        batch.addProperty("approve_flag", "1");
        batch.addProperty("confirm_man", text(in, "confirm_man"));
        batch.addProperty("end_time", time);
        batch.addProperty("num2", changed);
        for (JsonObject sheet : db.where("cr_sheet", s -> text(s, "check_no").equals(text(batch, "sheet_no")))) sheet.addProperty("approve_flag", "1");
        JsonObject data = new JsonObject();
        data.add("master", batch);
        data.addProperty("result", "Y");
        return PosServer.ok("审核成功，" + changed + "个商品库存已按盘点数调整", data);
    }

    /** Stores the process_status of the request's detail rows; answers how many are marked "1". */
    private static int mark(Db db, JsonObject batch, JsonObject body) {
        String no = text(batch, "sheet_no");
        if (body.has("detail") && body.get("detail").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("detail")) {
                JsonObject row = element.getAsJsonObject();
                String itemNo = text(row, "item_no");
                db.rows("pd_result").removeIf(r -> text(r, "sheet_no").equals(no) && text(r, "item_no").equals(itemNo));
                JsonObject result = new JsonObject();
                result.addProperty("sheet_no", no);
                result.addProperty("item_no", itemNo);
                result.addProperty("process_status", "1".equals(text(row, "process_status")) ? "1" : "0");
                db.insert("pd_result", result);
            }
        }
        return db.where("pd_result", r -> text(r, "sheet_no").equals(no) && "1".equals(text(r, "process_status"))).size();
    }

    /** One item of a batch: book stock at the snapshot, counted quantity, the t_im_check_sum row. */
    private static final class Count {
        JsonObject row;
        double stock, check;
        boolean counted, inRange;
    }

    private static List<Count> counts(Db db, JsonObject batch) {
        String no = text(batch, "sheet_no");
        Map<String, Count> byItem = new LinkedHashMap<>();
        for (JsonObject s : db.where("pd_snapshot", s -> text(s, "sheet_no").equals(no))) {
            Count c = byItem.computeIfAbsent(text(s, "item_no"), k -> new Count());
            c.stock = number(s, "stock_qty");
            c.inRange = !s.has("in_range") || s.get("in_range").getAsBoolean();
        }
        for (JsonObject sheet : db.where("cr_sheet", s -> text(s, "check_no").equals(no))) {
            for (JsonObject line : countLines(db, text(sheet, "sheet_no"))) {
                Count c = byItem.computeIfAbsent(text(line, "item_no"), k -> new Count());
                c.check += number(line, "real_qty");
                c.counted = true;
            }
        }
        List<Count> list = new ArrayList<>();
        for (Map.Entry<String, Count> entry : byItem.entrySet()) {
            Count c = entry.getValue();
            c.check = round2(c.check);
            JsonObject item = db.find("item", "item_no", entry.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("sheet_no", no);
            row.addProperty("branch_no", text(batch, "branch_no"));
            row.addProperty("item_no", entry.getKey());
            for (String field : new String[]{"item_subno", "item_name", "item_size", "unit_no", "item_clsno", "item_clsname", "item_barcode"})
                row.addProperty(field, item == null ? "" : text(item, field));
            row.addProperty("in_price", item == null ? 0 : number(item, "price"));
            row.addProperty("sale_price", item == null ? 0 : number(item, "sale_price"));
            row.addProperty("stock_qty", c.stock);
            row.addProperty("check_qty", c.check);
            row.addProperty("real_qty", c.check);
            row.addProperty("balance_qty", round2(c.check - c.stock));
            List<JsonObject> result = db.where("pd_result", r -> text(r, "sheet_no").equals(no) && text(r, "item_no").equals(entry.getKey()));
            row.addProperty("process_status", result.isEmpty() ? "0" : text(result.get(0), "process_status"));
            c.row = row;
            list.add(c);
        }
        list.sort(Comparator.comparing(c -> text(c.row, "item_no")));
        return list;
    }

    private static List<JsonObject> countLines(Db db, String sheetNo) {
        List<JsonObject> lines = db.where("cr_line", l -> sheetNo.equals(text(l, "sheet_no")));
        lines.sort(Comparator.comparing(l -> number(l, "flow_id")));
        return lines;
    }

    /** A stock-managed item inside the batch's range: class prefix (2), brand (3) or all. */
    private static boolean inRange(JsonObject batch, JsonObject item) {
        if (item.has("item_stock") && !item.get("item_stock").getAsBoolean()) return false;
        String range = text(batch, "oper_range"), cls = text(batch, "check_cls");
        if (range.equals("2")) return text(item, "item_clsno").startsWith(cls);
        if (range.equals("3")) return text(item, "item_brandno").equals(cls);
        return true;
    }

    private static void snapshot(Db db, String batchNo, String itemNo, double stock, boolean inRange) {
        JsonObject row = new JsonObject();
        row.addProperty("sheet_no", batchNo);
        row.addProperty("item_no", itemNo);
        row.addProperty("stock_qty", stock);
        row.addProperty("in_range", inRange);
        db.insert("pd_snapshot", row);
    }

    private static JsonObject type(String id, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("type_id", id);
        row.addProperty("type_name", name);
        return row;
    }
}
