/*
 * Part of the back-office stand-in (see PosServer): the parameters and paging of one
 * call/GeneralQuery/Request body {ReportName, PageSize, PageIndex, QueryParams:[{Name, DataType,
 * StrData, IntData, DecData}]}.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Params {
    public final String reportName;
    /** 1-based; the client's PageIndex 0 means page 1. */
    public final int page;
    public final int pageSize;
    /** The requesting device's id from the body's header line (PosServer.DEVICE_ID), "" when absent. */
    public final String deviceId;
    private final Map<String, String> values = new HashMap<>();

    Params(JsonObject body) {
        reportName = Db.text(body, "ReportName");
        deviceId = Db.text(body, PosServer.DEVICE_ID);
        int index = (int) Db.number(body, "PageIndex");
        int size = (int) Db.number(body, "PageSize");
        page = Math.max(1, index);
        pageSize = size <= 0 ? 100 : size;
        if (body.has("QueryParams") && body.get("QueryParams").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("QueryParams")) {
                JsonObject param = element.getAsJsonObject();
                int type = (int) Db.number(param, "DataType");
                String value;
                if (type == 1) value = String.valueOf((long) Db.number(param, "IntData"));
                else if (type == 2) value = String.valueOf(Db.number(param, "DecData"));
                else value = Db.text(param, "StrData");
                values.put(Db.text(param, "Name"), value);
            }
        }
    }

    /** The parameter as text, "" when absent. */
    public String str(String name) {
        String value = values.get(name);
        return value == null ? "" : value;
    }

    public double dec(String name) {
        try {
            return Double.parseDouble(str(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    /** This request's page of rows. */
    public <T> List<T> page(List<T> rows) {
        int from = Math.min(rows.size(), (page - 1) * pageSize);
        return rows.subList(from, Math.min(rows.size(), from + pageSize));
    }
}
