/*
 * Part of the back-office stand-in (see PosServer): its in-memory tables, loaded from the seed
 * files seed*.json (each an object of table name -> array of rows) and changed by requests.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Db {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();

    static Db load(File folder) throws IOException {
        Db db = new Db();
        File[] files = folder.listFiles((dir, name) -> name.startsWith("seed") && name.endsWith(".json"));
        if (files == null) throw new IOException("no seed folder " + folder);
        Arrays.sort(files);
        for (File file : files) {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    db.insert(table.getKey(), row.getAsJsonObject());
                }
            }
        }
        return db;
    }

    /** The rows of a table (created empty on first use); changes to the list change the table. */
    public synchronized List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> filter) {
        return rows(table).stream().filter(filter).collect(Collectors.toList());
    }

    /** The first row whose field equals value (as text), or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject row : rows(table)) {
            if (value != null && value.equals(text(row, field))) return row;
        }
        return null;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        rows(table).add(row);
        return row;
    }

    /** The next number of a named counter, starting at 1. */
    public synchronized int next(String counter) {
        int n = sequences.getOrDefault(counter, 0) + 1;
        sequences.put(counter, n);
        return n;
    }

    /** Changes the stock of an item at a branch by qty (negative takes stock out). */
    public synchronized void addStock(String branchNo, String itemNo, double qty) {
        for (JsonObject row : rows("stock")) {
            if (branchNo.equals(text(row, "branch_no")) && itemNo.equals(text(row, "item_no"))) {
                row.addProperty("stock_qty", round2(number(row, "stock_qty") + qty));
                return;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("branch_no", branchNo);
        row.addProperty("item_no", itemNo);
        row.addProperty("stock_qty", round2(qty));
        insert("stock", row);
    }

    public synchronized double stockOf(String branchNo, String itemNo) {
        for (JsonObject row : rows("stock")) {
            if (branchNo.equals(text(row, "branch_no")) && itemNo.equals(text(row, "item_no"))) return number(row, "stock_qty");
        }
        return 0;
    }

    public static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static double number(JsonObject row, String field) {
        String value = text(row, field);
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** Two decimal places, as the back office keeps amounts. */
    public static double round2(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
