/*
 * Part of the back-office stand-in (see PosServer): the login steps of LoginActivity (device
 * check, update check, operator login, the day's largest flow number), the files (APK, log upload,
 * the branch's WeChat QR code) and the set-up queries (payment ways, mobile pay parameters, sys
 * params, company name). The device is the one named in the request's header line
 * (PosServer.DEVICE_ID), looked up in pos_device.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static server.Db.number;
import static server.Db.text;

class Bootstrap {
    static void register(PosServer server) {
        Db db = server.db;

        server.on("call/DeviceCheck/GetDeviceCheck", body -> {
            String id = text(body, PosServer.DEVICE_ID);
            JsonObject device = device(db, id);
            if (device == null) return PosServer.fail("设备号异常：设备[" + id + "]未在后台登记，请登记后重试");
            JsonObject branch = db.find("branch", "branch_no", text(device, "branch_no"));
            if (branch == null) return PosServer.fail("设备号异常：设备[" + id + "]所属门店[" + text(device, "branch_no") + "]不存在");
            JsonObject data = new JsonObject();
            data.addProperty("ProductVer", text(device, "product_ver"));
            data.addProperty("BranchNo", text(branch, "branch_no"));
            data.addProperty("BranchName", text(branch, "branch_name"));
            data.addProperty("PosId", text(device, "pos_id"));
            return PosServer.ok(data);
        });

        // The newest release in apk_release {version, data (base64)}; none means nothing to update.
        server.on("call/Download/DownloadApkInfo", body -> {
            JsonObject newest = newestRelease(db);
            if (newest == null) return PosServer.fail("没有可下载的新版本");
            JsonObject data = new JsonObject();
            data.addProperty("Temp", Long.toHexString(apkBytes(newest).length));
            return PosServer.ok(text(newest, "version"), data);
        });
        server.raw("pos/GetApk", (exchange, body) -> {
            String name = query(exchange.getRequestURI().getRawQuery(), "fileName");
            JsonObject release;
            synchronized (db) {
                release = db.find("apk_release", "version", name.replaceAll("\\.apk$", ""));
            }
            if (release == null || apkBytes(release).length == 0)
                PosServer.send(exchange, 404, "text/plain; charset=utf-8", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            else PosServer.send(exchange, 200, "application/vnd.android.package-archive", apkBytes(release));
        });

        // POST pos/Upload/<PosId>_<file>: the raw bytes are kept in uploaded_file.
        server.raw("pos/Upload/", (exchange, body) -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            JsonObject envelope = new JsonObject();
            if (name.isEmpty() || body.length == 0) {
                envelope.addProperty("Code", 1);
                envelope.addProperty("Message", "上传内容为空");
            } else {
                synchronized (db) {
                    db.rows("uploaded_file").removeIf(row -> name.equals(text(row, "name")));
                    JsonObject row = new JsonObject();
                    row.addProperty("name", name);
                    row.addProperty("size", body.length);
                    row.addProperty("oper_date", now());
                    row.addProperty("data", Base64.getEncoder().encodeToString(body));
                    db.insert("uploaded_file", row);
                }
                envelope.addProperty("Code", 0);
                envelope.addProperty("Message", "");
            }
            envelope.add("Data", null);
            PosServer.sendJson(exchange, envelope.toString());
        });

        // GET pos/GetWeiXinQRcode?branchNo=: the image kept in the branch's wx_qrcode (base64).
        server.raw("pos/GetWeiXinQRcode", (exchange, body) -> {
            String branchNo = query(exchange.getRequestURI().getRawQuery(), "branchNo");
            String image;
            synchronized (db) {
                JsonObject branch = db.find("branch", "branch_no", branchNo);
                image = branch == null ? "" : text(branch, "wx_qrcode");
            }
            if (image.isEmpty())
                PosServer.send(exchange, 404, "text/plain; charset=utf-8", ("no QR code for branch " + branchNo).getBytes(StandardCharsets.UTF_8));
            else {
                byte[] bytes = Base64.getDecoder().decode(image);
                boolean png = bytes.length > 1 && (bytes[0] & 0xff) == 0x89;
                PosServer.send(exchange, 200, png ? "image/png" : "image/jpeg", bytes);
            }
        });

        server.on("call/Operator/Login/OperatorLogin", body -> {
            JsonObject operator = db.find("operator", "oper_id", text(body, "OperId").trim());
            if (operator == null) return PosServer.fail("操作员[" + text(body, "OperId") + "]不存在");
            if (!text(operator, "password").equals(text(body, "Password"))) return PosServer.fail("操作员密码错误");
            String branch = text(operator, "branch_no");
            if (!branch.isEmpty() && !branch.equals(text(body, "BranchNo")))
                return PosServer.fail("操作员[" + text(operator, "oper_id") + "]不属于门店[" + text(body, "BranchNo") + "]");
            JsonObject data = new JsonObject();
            data.addProperty("message", text(operator, "oper_name"));
            data.addProperty("intValue", text(operator, "grant_sale"));
            data.addProperty("stringValue", text(operator, "grant_string"));
            data.addProperty("priceView", text(operator, "price_view").isEmpty() ? "11111" : text(operator, "price_view"));
            return PosServer.ok(data);
        });

        // The largest flow sequence this POS has used today, in its ProductVer's bill-number format.
        server.on("call/GetFlowNo/GetMaxFlowNo", body -> {
            JsonObject device = device(db, text(body, PosServer.DEVICE_ID));
            if (device == null) return PosServer.fail("设备号异常：设备[" + text(body, PosServer.DEVICE_ID) + "]未在后台登记");
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String ver = text(device, "product_ver");
            String pos = text(device, "pos_id");
            String branch = text(device, "branch_no");
            String prefix;
            int digits = 4;
            if (ver.equals("2") || ver.equals("9") || ver.equals("8") || ver.equals("14")) {
                prefix = branch.substring(0, Math.min(4, branch.length())) + pos + today.substring(2);
                digits = 5;
            } else if (ver.equals("7") || ver.equals("17")) {
                prefix = pos + branch.substring(0, Math.min(2, branch.length())) + today.substring(2);
            } else {
                prefix = pos + today;
            }
            int max = 0;
            for (String table : new String[]{"sale_bill", "member_ledger", "pay_line"}) {
                for (JsonObject row : db.rows(table)) {
                    String no = text(row, "flow_no");
                    if (no.length() == prefix.length() + digits && no.startsWith(prefix) && no.substring(prefix.length()).matches("\\d+"))
                        max = Math.max(max, Integer.parseInt(no.substring(prefix.length())));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("today", today);
            data.addProperty("flowNo", String.valueOf(max));
            return PosServer.ok(data);
        });

        // P2 "{port}" stands for this server's TLS port (payPort), where PayGateways answers the client's https.
        server.query("MobilePaymentParamQuery", p -> {
            JsonArray rows = new JsonArray();
            for (JsonObject param : db.rows("mobile_pay_param")) {
                JsonObject row = param.deepCopy();
                for (int i = 1; i <= 9; i++) {
                    if (row.has("P" + i)) row.addProperty("P" + i, text(row, "P" + i).replace("{port}", String.valueOf(server.payPort())));
                }
                rows.add(row);
            }
            return PosServer.ok(rows);
        });

        server.query("PaymentQuery", p -> {
            JsonArray rows = new JsonArray();
            for (JsonObject way : db.rows("payment_way")) {
                if (text(way, "for_sale").equals("0")) continue;
                JsonObject row = new JsonObject();
                for (String field : new String[]{"pay_way", "pay_flag", "pay_name", "coin_no", "other_flag", "pay_memo"})
                    row.addProperty(field, text(way, field));
                row.addProperty("rate", way.has("rate") ? number(way, "rate") : 1);
                row.addProperty("is_shc", (int) number(way, "is_shc"));
                row.addProperty("default_amt", number(way, "default_amt"));
                rows.add(row);
            }
            return PosServer.ok(rows);
        });

        // The '*' rows, then the rows for this POS over them; the branch's phone and address and
        // the company name fill in when the table does not set them.
        server.query("SystemParamQuery", p -> {
            String pos = p.str("PosId");
            JsonObject device = device(db, p.deviceId);
            if (pos.isEmpty() && device != null) pos = text(device, "pos_id");
            Map<String, String> values = new LinkedHashMap<>();
            JsonObject branch = device == null ? null : db.find("branch", "branch_no", text(device, "branch_no"));
            if (branch != null) {
                values.put("branch_tel", text(branch, "tel"));
                values.put("branch_address", text(branch, "address"));
            }
            JsonObject company = db.rows("company").isEmpty() ? null : db.rows("company").get(0);
            if (company != null) values.put("CompanyName", text(company, "com_name"));
            for (JsonObject row : db.rows("sys_param")) if (text(row, "pos_id").equals("*")) values.put(text(row, "id"), text(row, "setValue"));
            for (JsonObject row : db.rows("sys_param")) if (!pos.isEmpty() && text(row, "pos_id").equals(pos)) values.put(text(row, "id"), text(row, "setValue"));
            JsonArray rows = new JsonArray();
            values.forEach((id, value) -> {
                JsonObject row = new JsonObject();
                row.addProperty("id", id);
                row.addProperty("setValue", value);
                rows.add(row);
            });
            return PosServer.ok(rows);
        });

        server.query("comanyName", p -> {
            JsonObject device = device(db, p.deviceId);
            JsonObject branch = device == null ? null : db.find("branch", "branch_no", text(device, "branch_no"));
            if (branch == null && db.rows("branch").size() == 1) branch = db.rows("branch").get(0);
            if (branch == null) return PosServer.fail("设备号异常：无法确定设备所属门店");
            JsonObject company = db.rows("company").isEmpty() ? new JsonObject() : db.rows("company").get(0);
            JsonObject data = new JsonObject();
            data.addProperty("comName", text(company, "com_name"));
            data.addProperty("branchName", text(branch, "branch_name"));
            data.addProperty("branch_No", text(branch, "branch_no"));
            return PosServer.ok(data);
        });
    }

    /** The registered device with this id (pos_device.device_id), or null. */
    static JsonObject device(Db db, String deviceId) {
        return deviceId == null || deviceId.trim().isEmpty() ? null : db.find("pos_device", "device_id", deviceId.trim());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static JsonObject newestRelease(Db db) {
        JsonObject newest = null;
        for (JsonObject release : db.rows("apk_release")) {
            if (newest == null || compareVersions(text(release, "version"), text(newest, "version")) > 0) newest = release;
        }
        return newest;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static byte[] apkBytes(JsonObject release) {
        return Base64.getDecoder().decode(text(release, "data"));
    }

    /** One parameter of a raw query string, URL-decoded; "" when absent. */
    static String query(String rawQuery, String name) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                try {
                    return java.net.URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    return "";
                }
            }
        }
        return "";
    }
}
