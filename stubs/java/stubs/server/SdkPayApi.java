// Part of the stand-in for the account SDK's servers (see SdkServer): the product list, the cashier page that
// PayActivity opens (RequestConstant.getPayWeb, 3DES-encrypted signed order), order status and purchase info,
// and the QR-code login/pay endpoints (QRCodeStaticField). No payment channel can be reached from here: an order
// stays unpaid until a test pays it (SdkServer.markPaid or /test/pay).
package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class SdkPayApi {

    private final SdkStore store;
    private final SdkAccountApi accounts;
    private int orderSerial;

    SdkPayApi(SdkStore store, SdkAccountApi accounts) {
        this.store = store;
        this.accounts = accounts;
    }

    void register(Map<String, SdkServer.Handler> routes) {
        routes.put("/v1/basic/getProductList", r -> SdkWire.ok(store.products));
        routes.put("/v1/pay/entrance", this::entrance);
        routes.put("/v1/gchannel/pay/orderstatus", this::orderStatus);
        routes.put("/v1/gchannel/pay/purchase", this::purchase);
        routes.put("/v1/gqrcode/scan", this::qrScan);
        routes.put("/v1/gqrcode/confirm", this::qrConfirm);
        routes.put("/hps4gpay/qrcode/confirm", this::qrPay);
    }

    /** OrderModel.getString() rebuilt from the decrypted order: the text that SignUtil signed. */
    private static String orderString(Map<String, String> o) {
        String codeKey = o.getOrDefault("codeKey", "");
        return "appid=" + o.getOrDefault("appid", "")
                + "&areaid=" + o.getOrDefault("areaid", "")
                + "&channel=" + o.getOrDefault("channel", "")
                + (codeKey.length() == 0 ? "" : "&codeKey=" + codeKey)
                + "&deviceid=" + o.getOrDefault("deviceid", "")
                + "&extend=" + o.getOrDefault("extend", "")
                + "&groupId=" + o.getOrDefault("groupId", "")
                + "&itemname=" + o.getOrDefault("itemname", "")
                + "&mac=" + o.getOrDefault("mac", "")
                + "&money=" + o.getOrDefault("money", "")
                + "&orderid=" + o.getOrDefault("orderid", "")
                + "&orderType=" + o.getOrDefault("orderType", "")
                + "&productid=" + o.getOrDefault("productid", "")
                + "&simid=" + o.getOrDefault("simid", "")
                + "&token=" + o.getOrDefault("token", "")
                + "&logid=" + o.getOrDefault("logid", "")
                + "&orientation=" + o.getOrDefault("orientation", "");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    private static SdkWire.Response page(String title, String body) {
        return SdkWire.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body onload=\"if(window.gameplus){gameplus.webLoadSuccess();}\">" + body + "</body></html>");
    }

    /** The cashier: creates the order that PayActivity sends and shows it, unpaid. */
    private SdkWire.Response entrance(SdkWire.Request r) throws SdkWire.Failure {
        Map<String, String> q = r.queryParams();
        SdkStore.Session s = store.sessions.get(q.getOrDefault("token", ""));
        if (s == null) {
            throw store.failure("18");
        }
        Map<String, String> o = SdkWire.parse(SdkWire.des3Decrypt(q.getOrDefault("cipher", ""), s.randomKey), true);
        if (!SdkWire.signText(orderString(o)).equals(q.getOrDefault("sign", ""))) {
            throw store.failure("10101");
        }
        if (s.userid == null) {
            throw store.failure("10203");
        }
        JSONObject product = store.product(o.getOrDefault("productid", ""));
        if (product == null) {
            throw store.failure("10301");
        }
        SdkStore.Order order = new SdkStore.Order();
        order.serverOrderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSerial);
        order.orderId = o.getOrDefault("orderid", "");
        order.productId = product.optString("product_code");
        order.productName = product.optString("product_name");
        order.money = product.optDouble("money", 0);
        order.areaId = o.getOrDefault("areaid", "");
        order.groupId = o.getOrDefault("groupId", "");
        order.extend = o.getOrDefault("extend", "");
        order.codeKey = o.getOrDefault("codeKey", "");
        order.userid = s.userid;
        store.orders.put(order.serverOrderId, order);
        String id = order.serverOrderId;
        return page("收银台", "<h3>订单 " + id + "</h3>"
                + "<p id=\"product\">" + escape(order.productName) + "</p>"
                + "<p id=\"amount\">¥" + String.format("%.2f", order.money) + "</p>"
                + "<p id=\"status\">待支付</p>"
                + "<button id=\"done\" onclick=\"gameplus.closeWindow(0,'" + id + "')\">已完成支付</button>"
                + "<button id=\"cancel\" onclick=\"gameplus.closeWindow(-1,'')\">取消</button>");
    }

    private SdkStore.Order order(SdkWire.Request r) throws SdkWire.Failure {
        accounts.session(r);
        SdkStore.Order order = store.orders.get(r.queryParams().getOrDefault("orderid", ""));
        if (order == null) {
            throw store.failure("10301");
        }
        return order;
    }

    private SdkWire.Response orderStatus(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Order order = order(r);
        return SdkWire.ok(new JSONObject().put("status", order.status)
                .put("message", order.status == 1 ? "支付成功" : "订单尚未支付"));
    }

    private SdkWire.Response purchase(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Order order = order(r);
        return SdkWire.ok(new JSONObject().put("result", order.status == 1 ? 0 : 1)
                .put("message", order.status == 1 ? "支付成功" : "订单尚未支付")
                .put("content_type", "product")
                .put("content_name", order.productName)
                .put("content_id", order.productId)
                .put("content_num", 1)
                .put("payment_channel", "GHome")
                .put("currency", "CNY")
                .put("is_success", order.status == 1)
                .put("currency_amount", String.format("%.2f", order.money)));
    }

    // ---- QR codes ---------------------------------------------------------------------------------------------

    private SdkStore.QrCode qrCode(Map<String, String> params, String type) throws SdkWire.Failure {
        SdkStore.QrCode qr = store.qrCodes.get(params.getOrDefault("codeKey", ""));
        if (qr == null || !qr.type.equals(type)) {
            throw store.failure("10401");
        }
        return qr;
    }

    private SdkWire.Response qrScan(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        accounts.session(r);
        qrCode(SdkWire.parse(r.bodyText(), false), "login");
        return SdkWire.ok(new JSONObject().put("prompt",
                store.config.getJSONObject("appConfig").optString("game_name")));
    }

    private SdkWire.Response qrConfirm(SdkWire.Request r) throws SdkWire.Failure {
        SdkStore.Session s = accounts.session(r);
        SdkStore.QrCode qr = qrCode(SdkWire.parse(r.bodyText(), false), "login");
        if (s.userid == null) {
            throw store.failure("10203");
        }
        qr.confirmedBy = s.userid;
        return SdkWire.ok(null);
    }

    /** The QR pay confirmation: signed with SignUtil.sign(randomKey, "codeKey=..&qrcodeExtend=..") by QRCodeScanActivity. */
    private SdkWire.Response qrPay(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = accounts.session(r);
        Map<String, String> params = SdkWire.parse(r.bodyText(), true);
        String signed = "codeKey=" + params.getOrDefault("codeKey", "") + "&qrcodeExtend=" + params.getOrDefault("qrcodeExtend", "");
        if (!SdkWire.signText(signed + s.randomKey).equals(r.header("X-SIGNATURE"))) {
            throw store.failure("10101");
        }
        SdkStore.QrCode qr = qrCode(params, "pay");
        return SdkWire.ok(new JSONObject().put("gameOrder", qr.gameOrder).put("areaId", qr.areaId)
                .put("productId", qr.productId).put("ext", qr.ext));
    }
}
