/*
 * Part of the back-office stand-in (see PosServer): stand-ins for the pay gateways the client
 * calls directly, outside the /pos/ envelope — Alipay V1 (/PayServer/*1) and V2
 * (/PayServer/AlipayV2*), WeChat pay (/wxpay/*) and SiSS pay (/pay/trade*). The app reaches the
 * first three through the payment parameters' server address (MobilePaymentParamQuery P2) and the
 * last through its hard-coded host, mapped to this machine by a hosts file (it expects port 18111).
 * Each answers in the reply format its caller parses, and no trade is ever paid: an order is
 * created, the customer is "still paying" for a few status queries, then the trade is closed.
 * Refunds are refused, as there is nothing paid to refund. Trades are kept in table pay_trade.
 */
package server;

import com.google.gson.JsonObject;

import static server.Db.number;
import static server.Db.text;

class PayGateways {
    /** Status queries a trade stays open for before it is closed unpaid. */
    private static final int QUERIES_BEFORE_CLOSE = 3;

    private interface Gateway {
        JsonObject answer(Db db, JsonObject request);
    }

    static void register(PosServer server) {
        Db db = server.db;

        // ---- Alipay V1: the trade is the POS bill's flow_no ----
        on(server, "PayServer/precreate1", (d, r) -> {
            JsonObject trade = open(d, "ZFB1", text(r, "flow_no"), number(r, "pay_amt"), "qr");
            JsonObject reply = v1("T", "SUCCESS", "", "", "");
            reply.addProperty("qr_code", "https://qr.alipay.example/" + text(trade, "trade_no"));
            reply.addProperty("out_trade_no", text(r, "flow_no"));
            return reply;
        });
        on(server, "PayServer/CreatAndPay1", (d, r) -> {
            JsonObject trade = open(d, "ZFB1", text(r, "flow_no"), number(r, "pay_amt"), "code");
            JsonObject reply = v1("T", "ORDER_SUCCESS_PAY_INPROCESS", "", "", "");
            reply.addProperty("trade_no", text(trade, "trade_no"));
            reply.addProperty("out_trade_no", text(r, "flow_no"));
            return reply;
        });
        on(server, "PayServer/PayQuery1", (d, r) -> {
            JsonObject trade = query(d, "ZFB1", text(r, "flow_no"));
            if (trade == null) return v1("F", "FAIL", "TRADE_NOT_EXIST", "TRADE_NOT_EXIST", "交易不存在");
            JsonObject reply = v1("T", "SUCCESS", "", "", "");
            reply.addProperty("trade_status", text(trade, "status"));
            reply.addProperty("trade_no", text(trade, "trade_no"));
            reply.addProperty("out_trade_no", text(r, "flow_no"));
            return reply;
        });

        // ---- Alipay V2 ----
        on(server, "PayServer/AlipayV2precreate", (d, r) -> {
            JsonObject trade = open(d, "ZFB2", text(r, "out_trade_no"), number(r, "total_amount"), "qr");
            JsonObject body = v2("10000", "Success", null, null);
            body.addProperty("out_trade_no", text(r, "out_trade_no"));
            body.addProperty("qr_code", "https://qr.alipay.example/" + text(trade, "trade_no"));
            return wrap("alipay_trade_precreate_response", body);
        });
        on(server, "PayServer/AlipayV2pay", (d, r) -> {
            JsonObject trade = open(d, "ZFB2", text(r, "out_trade_no"), number(r, "total_amount"), "code");
            JsonObject body = v2("10003", "等待用户付款", "ACQ.USER_PAYING", "用户支付中，请稍后查询");
            body.addProperty("out_trade_no", text(r, "out_trade_no"));
            body.addProperty("trade_no", text(trade, "trade_no"));
            return wrap("alipay_trade_pay_response", body);
        });
        on(server, "PayServer/AlipayV2query", (d, r) -> {
            JsonObject trade = query(d, "ZFB2", text(r, "out_trade_no"));
            if (trade == null) return wrap("alipay_trade_query_response", v2("40004", "Business Failed", "ACQ.TRADE_NOT_EXIST", "交易不存在"));
            JsonObject body = v2("10000", "Success", null, null);
            body.addProperty("out_trade_no", text(r, "out_trade_no"));
            body.addProperty("trade_no", text(trade, "trade_no"));
            body.addProperty("trade_status", text(trade, "status"));
            body.addProperty("total_amount", text(trade, "amount"));
            return wrap("alipay_trade_query_response", body);
        });
        on(server, "PayServer/AlipayV2refund", (d, r) -> {
            JsonObject trade = d.find("pay_trade", "key", "ZFB2|" + text(r, "out_trade_no"));
            // A real Alipay refund goes through on a paid trade, but this stub refuses every
            // refund because no trade is ever paid: an unknown order gives ACQ.TRADE_NOT_EXIST,
            // and a known one gives ACQ.TRADE_STATUS_ERROR.
            return wrap("alipay_trade_refund_response", trade == null
                    ? v2("40004", "Business Failed", "ACQ.TRADE_NOT_EXIST", "交易不存在")
                    : v2("40004", "Business Failed", "ACQ.TRADE_STATUS_ERROR", "交易未支付，不能退款"));
        });

        // ---- WeChat pay ----
        on(server, "wxpay/unifiedorder", (d, r) -> {
            JsonObject trade = open(d, "WX", text(r, "out_trade_no"), number(r, "total_fee") / 100.0, "qr");
            JsonObject reply = wx("SUCCESS", null, null);
            reply.addProperty("code_url", "weixin://wxpay/bizpayurl?pr=" + text(trade, "trade_no"));
            return reply;
        });
        on(server, "wxpay/micropay", (d, r) -> {
            open(d, "WX", text(r, "out_trade_no"), number(r, "total_fee") / 100.0, "code");
            // Every micropay here answers USERPAYING and leaves the trade waiting, whereas real
            // WeChat pay can answer SUCCESS at once when the buyer needs no password.
            return wx("FAIL", "USERPAYING", "需要用户输入支付密码");
        });
        on(server, "wxpay/orderquery", (d, r) -> {
            JsonObject trade = query(d, "WX", text(r, "out_trade_no"));
            if (trade == null) return wx("FAIL", "ORDERNOTEXIST", "此交易订单号不存在");
            // Real WeChat pay also reports SUCCESS for a paid order, but this stub only ever gives
            // CLOSED, USERPAYING for a code-mode trade, or NOTPAY.
            String state = "TRADE_CLOSED".equals(text(trade, "status")) ? "CLOSED" : "code".equals(text(trade, "mode")) ? "USERPAYING" : "NOTPAY";
            JsonObject reply = wx("SUCCESS", null, null);
            reply.addProperty("trade_state", state);
            reply.addProperty("trade_state_desc", state.equals("CLOSED") ? "订单已关闭" : "等待用户支付");
            reply.addProperty("out_trade_no", text(r, "out_trade_no"));
            return reply;
        });
        on(server, "wxpay/refund", (d, r) -> {
            JsonObject trade = d.find("pay_trade", "key", "WX|" + text(r, "out_trade_no"));
            return trade == null ? wx("FAIL", "ORDERNOTEXIST", "订单不存在") : wx("FAIL", "TRADE_STATE_ERROR", "订单未支付，不能退款");
        });

        // ---- SiSS pay ----
        on(server, "pay/tradeprecreate", (d, r) -> {
            JsonObject trade = open(d, "SISS", text(r, "out_trade_no"), number(r, "total_amount"), "qr");
            JsonObject reply = siss(trade, "SUCCESS", "");
            reply.addProperty("qr_code", "https://qr.pay-api.example/" + text(trade, "trade_no"));
            return reply;
        });
        on(server, "pay/tradepay", (d, r) -> siss(open(d, "SISS", text(r, "out_trade_no"), number(r, "total_amount"), "code"), "WAIT_BUYER_PAY", "等待用户付款"));
        on(server, "pay/tradequery", (d, r) -> {
            JsonObject trade = query(d, "SISS", text(r, "out_trade_no"));
            if (trade == null) return siss(null, "FAIL", "交易不存在");
            return siss(trade, "SUCCESS", "TRADE_CLOSED".equals(text(trade, "status")) ? "交易已关闭，用户未付款" : "等待用户付款");
        });
        on(server, "pay/traderefund", (d, r) -> {
            JsonObject trade = d.find("pay_trade", "key", "SISS|" + text(r, "out_trade_no"));
            return siss(null, "FAIL", trade == null ? "交易不存在" : "交易未支付，不能退款");
        });
    }

    private static void on(PosServer server, String path, Gateway gateway) {
        server.raw(path, (exchange, body) -> {
            JsonObject reply;
            synchronized (server.db) {
                reply = gateway.answer(server.db, PosServer.parseBody(body));
            }
            PosServer.sendJson(exchange, reply.toString());
        });
    }

    /** Creates (or, for the same order number, re-opens) an unpaid trade. */
    private static JsonObject open(Db db, String gateway, String outTradeNo, double amount, String mode) {
        String key = gateway + "|" + outTradeNo;
        JsonObject trade = db.find("pay_trade", "key", key);
        if (trade == null) {
            trade = new JsonObject();
            trade.addProperty("key", key);
            trade.addProperty("gateway", gateway);
            trade.addProperty("out_trade_no", outTradeNo);
            trade.addProperty("trade_no", String.format("%s%s%06d", gateway, Bootstrap.now().replaceAll("\\D", ""), db.next("pay_trade")));
            db.insert("pay_trade", trade);
        }
        trade.addProperty("amount", Db.round2(amount));
        trade.addProperty("mode", mode);
        trade.addProperty("status", "WAIT_BUYER_PAY");
        trade.addProperty("queries", 0);
        trade.addProperty("created", Bootstrap.now());
        return trade;
    }

    /** A status query: the trade stays waiting for a few queries, then it is closed unpaid. */
    private static JsonObject query(Db db, String gateway, String outTradeNo) {
        JsonObject trade = db.find("pay_trade", "key", gateway + "|" + outTradeNo);
        if (trade == null) return null;
        int queries = (int) number(trade, "queries") + 1;
        trade.addProperty("queries", queries);
        // A real trade stays open until the buyer pays or it times out, but here it is closed
        // after a count of queries. Because open resets the count to 0, queries 1 to 3 see
        // WAIT_BUYER_PAY and the fourth gets TRADE_CLOSED, so no trade ever ends paid.
        if (queries > QUERIES_BEFORE_CLOSE) trade.addProperty("status", "TRADE_CLOSED");
        return trade;
    }

    private static JsonObject v1(String success, String resultCode, String error, String detailCode, String detail) {
        JsonObject reply = new JsonObject();
        reply.addProperty("is_success", success);
        reply.addProperty("result_code", resultCode);
        reply.addProperty("trade_status", "");
        reply.addProperty("error", error);
        reply.addProperty("detail_error_code", detailCode);
        reply.addProperty("detail_error_des", detail);
        return reply;
    }

    private static JsonObject v2(String code, String msg, String subCode, String subMsg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (subCode != null) body.addProperty("sub_code", subCode);
        if (subMsg != null) body.addProperty("sub_msg", subMsg);
        return body;
    }

    private static JsonObject wrap(String name, JsonObject body) {
        JsonObject reply = new JsonObject();
        reply.add(name, body);
        return reply;
    }

    private static JsonObject wx(String resultCode, String errCode, String errDes) {
        JsonObject reply = new JsonObject();
        reply.addProperty("return_code", "SUCCESS");
        reply.addProperty("return_msg", "OK");
        reply.addProperty("result_code", resultCode);
        if (errCode != null) {
            reply.addProperty("err_code", errCode);
            reply.addProperty("err_code_des", errDes);
        }
        return reply;
    }

    private static JsonObject siss(JsonObject trade, String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (trade != null) {
            reply.addProperty("out_trade_no", text(trade, "out_trade_no"));
            reply.addProperty("trade_no", text(trade, "trade_no"));
            reply.addProperty("trade_status", text(trade, "status"));
            reply.addProperty("total_amount", text(trade, "amount"));
            reply.addProperty("trade_time", text(trade, "created"));
        }
        return reply;
    }
}
