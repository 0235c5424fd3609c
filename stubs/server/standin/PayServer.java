/*
 * Stand-in for the pay endpoints of the account server (https://as*.account.example, paths
 * /user/pay/... and /pay/...), which are not ours to run. It keeps the products each game sells
 * (price in fen, DLCs flagged) and the orders per order id: their account (by the account
 * stand-in's tokens), product, amount, the channel (alipay/wechat) and the extra the client sent
 * when the order was created for it. An order stays unpaid until paid(orderId) is called, as the
 * channel's notice to the server would do; only a test's own call (or a start-command step)
 * makes it. A minor's game purchase is split into sub-orders of at most the age's single-payment
 * limit (8 to 15: 50 yuan, 16 and 17: 100 yuan; under 8 cannot pay, more than 3 parts cannot be
 * split), to be paid within minorOrderSeconds. Answers use the server's envelope
 * {"status","msg","data"}: 3 an unknown token, 6 a bad request.
 */
package standin;

import static standin.AccountServer.answer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayServer {
    private static PayServer instance;
    private static final AtomicLong COUNT = new AtomicLong();
    private final AccountServer accounts;
    /** The products, by product code: {"name","amount" (fen),"dlc"}. */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    /** The orders, by order id. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The time a minor has to pay a split purchase's sub-orders. */
    public int minorOrderSeconds = 1800;

    /** An order; parts are the sub-orders of a minor's split game purchase. */
    public static final class Order {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        /** The order's place among all orders made. */
        public final long number = COUNT.incrementAndGet();
        public final AccountServer.Account account;
        public final String productCode;
        public final String name;
        public final int amount;
        public String signParams = "";
        public String payment;
        public JSONObject extra;
        public boolean paid;
        public long endsAt;
        public final List<Order> parts = new ArrayList<>();

        Order(AccountServer.Account account, String productCode, String name, int amount) {
            this.account = account;
            this.productCode = productCode;
            this.name = name;
            this.amount = amount;
        }
    }

    public PayServer(AccountServer accounts) {
        this.accounts = accounts;
        instance = this;
    }

    /** The latest server, for the start command's steps. */
    public static PayServer getInstance() {
        return instance;
    }

    /** Puts a product on sale at amount fen, as the game's operator does. */
    public void sell(String productCode, int amount, boolean dlc, String name) throws JSONException {
        products.put(productCode, new JSONObject().put("name", name).put("amount", amount).put("dlc", dlc));
    }

    /**
     * Marks the order paid, as the channel's payment notice does; the order is named by its id or by
     * the game's order that its signed order names (gameOrder). A split purchase is paid with its
     * last part.
     */
    public void paid(String orderId) throws JSONException {
        Order order = orders.get(orderId);
        for (Order made : orders.values()) {
            if (order == null && made.signParams.startsWith("{") && orderId.equals(new JSONObject(made.signParams).optString("gameOrder"))) {
                order = made;
            }
        }
        order.paid = true;
        for (Order main : orders.values()) {
            main.paid |= !main.parts.isEmpty() && main.parts.stream().allMatch(part -> part.paid);
        }
    }

    MockResponse route(HttpUrl url, RecordedRequest request) throws JSONException {
        JSONObject in = "POST".equals(request.getMethod()) ? new JSONObject(request.getBody().readUtf8()) : new JSONObject();
        for (String name : url.queryParameterNames()) {
            in.put(name, url.queryParameter(name));
        }
        String path = url.encodedPath();
        if (path.startsWith("/pay/order/")) {
            Order order = orders.get(in.optString("orderId"));
            if (order == null || path.startsWith("/pay/order/v2/check/") && !path.endsWith("/" + order.payment)) {
                return answer(6, "no such order", null);
            }
            return order.paid || path.startsWith("/pay/order/v2/check/") ? answer(0, "OK", new JSONObject().put("orderId", order.id))
                    : answer(101, "not paid yet", null);
        }
        AccountServer.Account account = accounts.tokens.get(in.optString("token"));
        if (account == null) {
            return answer(3, "token invalid, please log in again", null);
        }
        JSONObject app = accounts.apps.get(in.optString("appCode"));
        if (path.matches("/user/pay/order/v2/create/(app_product|app|minor_app)/\\w+")) {
            return channelOrder(in, account, path.substring(path.lastIndexOf('/') + 1));
        }
        if (app == null && !path.equals("/user/pay/order/v2/state/minor_app")) {
            return answer(6, "unknown app", null);
        }
        Order game = owned(account, "app");
        switch (path) {
            case "/user/pay/order/v2/create/app_product":
                return productOrder(in, account, app);
            case "/user/pay/order/v2/create/app":
                if (game != null) {
                    return answer(108, "the game is already bought", null);
                }
                Order order = newOrder(account, "app", app.getJSONObject("app").optString("appName"), gamePrice(app));
                return answer(0, "OK", new JSONObject().put("orderId", order.id).put("amount", order.amount)
                        .put("productName", order.name).put("payment", payments(app)));
            case "/user/pay/v1/query_app_order":
                return answer(0, "OK", new JSONObject().put("paidApp", game != null));
            case "/user/pay/v1/query_dlc_product":
                JSONArray dlcs = new JSONArray();
                orders.values().stream().filter(o -> o.account == account && o.paid && products.containsKey(o.productCode)
                        && products.get(o.productCode).optBoolean("dlc")).map(o -> o.productCode).distinct().forEach(dlcs::put);
                return answer(0, "OK", new JSONObject().put("productList", dlcs));
            case "/user/pay/v1/query_minor_app_order":
                return minorQuery(account, app, game);
            case "/user/pay/order/v2/create/minor_app":
                return mainOrder(account, app, game);
            case "/user/pay/order/v2/state/minor_app":
                Order main = orders.get(in.optString("minorOrderId"));
                if (main == null || main.account != account) {
                    return answer(6, "no such order", null);
                }
                if (main.paid) {
                    return answer(0, "OK", new JSONObject());
                }
                return secondsLeft(main) <= 0 ? answer(102, "the time to pay ran out", null)
                        : answer(101, "not paid yet", new JSONObject().put("productList", parts(main)).put("endTime", secondsLeft(main)));
            default:
                return new MockResponse().setResponseCode(404).setBody("no pay stand-in for " + path);
        }
    }

    /**
     * A pre-order for a product, named by productCode or by the game's signed order (signParams,
     * JSON with productCode): 200 with the order when that signed order was made before, 116 for
     * a DLC the account owns.
     */
    private MockResponse productOrder(JSONObject in, AccountServer.Account account, JSONObject app) throws JSONException {
        String signParams = in.optString("signParams");
        String code = in.has("productCode") ? in.getString("productCode")
                : signParams.startsWith("{") ? new JSONObject(signParams).optString("productCode") : "";
        JSONObject product = products.get(code);
        if (product == null) {
            return answer(6, "unknown product " + code, null);
        }
        for (Order order : orders.values()) {
            if (order.account == account && !signParams.isEmpty() && signParams.equals(order.signParams)) {
                return answer(200, "order exists", new JSONObject().put("orderId", order.id));
            }
        }
        if (product.optBoolean("dlc") && owned(account, code) != null) {
            return answer(116, "DLC already bought", null);
        }
        Order order = newOrder(account, code, product.getString("name"), product.getInt("amount"));
        order.signParams = signParams;
        return answer(0, "OK", new JSONObject().put("orderId", order.id).put("amount", order.amount)
                .put("productName", order.name).put("payment", payments(app)));
    }

    /** The order made out for a channel: what the channel's SDK needs to pay it. */
    private MockResponse channelOrder(JSONObject in, AccountServer.Account account, String payment) throws JSONException {
        Order order = orders.get(in.optString("orderId"));
        if (order == null || order.account != account) {
            return answer(6, "no such order", null);
        }
        if (order.paid) {
            return answer(109, "already paid", null);
        }
        if (order.endsAt != 0 && System.currentTimeMillis() > order.endsAt) {
            return answer(108, "the time to pay ran out", null);
        }
        order.payment = payment;
        order.extra = new JSONObject(in.optString("extra", "{}"));
        JSONObject extension = new JSONObject();
        if (payment.equals("alipay")) {
            JSONObject biz = new JSONObject().put("out_trade_no", order.id).put("total_amount", order.amount / 100.0).put("subject", order.name);
            boolean page = order.extra.optInt("alipayMethod") == 2;
            extension.put("qs", "app_id=" + order.extra.optString("alipayAppId") + "&method=alipay.trade." + (page ? "wap" : "app")
                    + ".pay&biz_content=" + biz + "&sign=" + Integer.toHexString((order.id + biz).hashCode()));
            if (page) {
                extension.put("returnUrl", "https://as.account.example/pay/return?orderId=" + order.id);
            }
        } else {
            String nonce = UUID.randomUUID().toString().substring(0, 16);
            extension.put("appid", order.extra.optString("wechatAppId")).put("partnerid", "1900000109").put("prepayid", "wx" + order.id)
                    .put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", Integer.toHexString((order.id + nonce).hashCode()));
        }
        return answer(0, "OK", new JSONObject().put("orderId", order.id).put("extension", extension));
    }

    /** How a minor may buy the game: 102 bought, 106 too young, 0 in one payment, 103 split (with the parts), 104 cannot split. */
    private MockResponse minorQuery(AccountServer.Account account, JSONObject app, Order game) throws JSONException {
        if (game != null) {
            return answer(102, "the game is already bought", null);
        }
        int age = AccountServer.age(account.identityNum);
        JSONObject data = new JSONObject().put("minorType", age < 16 ? "8-16" : "16-18");
        if (age < 8) {
            return answer(106, "players under 8 cannot pay", data);
        }
        List<JSONObject> split = split(app, age);
        if (split.size() == 1) {
            return answer(0, "OK", data);
        }
        return split.size() > 3 ? answer(104, "the price cannot be split", data)
                : answer(103, "OK", data.put("productList", new JSONArray(split)));
    }

    /** The main order of a split purchase, with its sub-orders to pay within minorOrderSeconds. */
    private MockResponse mainOrder(AccountServer.Account account, JSONObject app, Order game) throws JSONException {
        if (game != null) {
            return answer(103, "the game is already bought", null);
        }
        int age = AccountServer.age(account.identityNum);
        if (age < 8) {
            return answer(106, "players under 8 cannot pay", null);
        }
        Order main = newOrder(account, "app", app.getJSONObject("app").optString("appName"), gamePrice(app));
        main.endsAt = System.currentTimeMillis() + minorOrderSeconds * 1000L;
        for (JSONObject part : split(app, age)) {
            Order sub = newOrder(account, part.getString("productCode"), part.getString("name"), part.getInt("amount"));
            sub.endsAt = main.endsAt;
            main.parts.add(sub);
        }
        return answer(0, "OK", new JSONObject().put("payment", payments(app)).put("productList", parts(main))
                .put("endTime", secondsLeft(main)).put("minorOrderId", main.id));
    }

    private List<JSONObject> split(JSONObject app, int age) throws JSONException {
        int price = gamePrice(app);
        int limit = age < 16 ? 5000 : 10000;
        int count = (price + limit - 1) / limit;
        List<JSONObject> parts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int amount = price / count + (i < price % count ? 1 : 0);
            parts.add(new JSONObject().put("name", app.getJSONObject("app").optString("appName") + " " + (i + 1) + "/" + count)
                    .put("amount", amount).put("productCode", "app-part-" + (i + 1)));
        }
        return parts;
    }

    private static JSONArray parts(Order main) throws JSONException {
        JSONArray list = new JSONArray();
        for (Order part : main.parts) {
            list.put(new JSONObject().put("name", part.name).put("amount", part.amount).put("orderId", part.id)
                    .put("productCode", part.productCode).put("status", part.paid ? 1 : 0));
        }
        return list;
    }

    private static int secondsLeft(Order order) {
        return (int) Math.max(0, (order.endsAt - System.currentTimeMillis()) / 1000);
    }

    /** The game's price in fen (the config's appAmount). */
    private static int gamePrice(JSONObject app) throws JSONException {
        return (int) Math.round(Double.parseDouble(app.getJSONObject("app").optString("appAmount", "0")));
    }

    private static JSONArray payments(JSONObject app) throws JSONException {
        JSONArray channels = app.getJSONArray("payment");
        JSONArray payments = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            payments.put(new JSONObject().put("key", channels.getString(i)).put("recommend", i == 0).put("discount", false));
        }
        return payments;
    }

    private Order newOrder(AccountServer.Account account, String productCode, String name, int amount) {
        Order order = new Order(account, productCode, name, amount);
        orders.put(order.id, order);
        return order;
    }

    private Order owned(AccountServer.Account account, String productCode) {
        return orders.values().stream().filter(o -> o.account == account && o.paid && o.productCode.equals(productCode)).findFirst().orElse(null);
    }
}
