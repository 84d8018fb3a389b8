/*
 * Stand-in for the maker's backend server (not the real one): orders and the payment services'
 * data. Billing can't be had here: no command marks an order paid, so every order stays unpaid
 * (only test code may change an order it gets from getOrders()).
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Commands 2301 (submit an order), 12304 (page the account's orders by pay state), 2302 (delete an
 * unpaid order), 12301 / 12302 / 2307 (the Alipay, WeChat and PayPal data of an order) and 1302
 * (the pay state of an order). Orders are kept in memory, in the shape of the app's
 * bean/QueryOrderListResultItem.
 * <p>
 * The PayPal data (2307) is the HTML of a page whose link leads to /paypal/return?orderCode=..,
 * the address the app watches for; that page only says that the stand-in took no payment.
 */
public class OrderCommands {

    public static final String PAYPAL_RETURN_PATH = "/paypal/return";

    /** One line of an order: a sale unit for a number of years. */
    public static class OrderItem {
        public String code;
        public int consumeType;
        public String currency;
        public String detailCode;
        public String isService = "0";
        public String orderCode;
        public String picPath;
        public float price;
        public int proBuyType;
        public String proName;
        public String proSerialNo;
        public String saleName;
        public String versionCode;
        public int year;
        public List<Map<String, Object>> orderMinSaleUnitDetail = new ArrayList<>();
    }

    /** One order. orderPayState 0 = not paid, 1 = paid. */
    public static class Order {
        public String bankNumber = "";
        public String code;
        public String currency;
        public String discountMoney = "0.00";
        public int id;
        public int isSoft = 1;
        public String orderDate;
        public List<OrderItem> orderItem = new ArrayList<>();
        public String orderMoney;
        public int orderPayState;
        public int orderState;
        public String payDate = "";
        public String processDate = "";
        public int processState;
        public String recConfirmDate = "";
        public int recConfirmState;
        public String userCode;
        /** The e-mail of the account that placed it (not sent). */
        public transient String owner;
    }

    /** One entry of the app's orderList parameter. */
    private static class OrderLine {
        String code;
        String proBuyType;
        String year;
        String proSerialNo;
    }

    private static final Gson GSON = new Gson();

    private final AccountStore accounts;
    private final CatalogueCommand catalogue;
    private final List<Order> orders = new ArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public OrderCommands(AccountStore accounts, CatalogueCommand catalogue) {
        this.accounts = accounts;
        this.catalogue = catalogue;
    }

    /** Registers the order commands and the PayPal return page with the server. */
    public void registerWith(BackendServer server) {
        server.register(2301, this::submitOrder);
        server.register(12304, this::queryOrders);
        server.register(2302, this::updateOrderStatus);
        server.register(12301, this::alipayData);
        server.register(12302, this::wechatData);
        server.register(2307, this::paypalPage);
        server.register(1302, this::orderState);
        server.addContext(PAYPAL_RETURN_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = ("<html><body><p>PayPal stand-in: no payment was taken.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    /** The orders kept, oldest first (a live list: lock it while reading it). */
    public List<Order> getOrders() {
        return orders;
    }

    /** The order with this code, or null. */
    public Order find(String orderCode) {
        synchronized (orders) {
            for (Order order : orders) {
                if (order.code.equals(orderCode)) {
                    return order;
                }
            }
        }
        return null;
    }

    /** The signed-in account whose password hash is pwd, or null (with the error in reply[0]). */
    private Account signedIn(ApiRequest req, Reply[] error) {
        Account account = accounts.findByToken(req.get("token"));
        if (account == null) {
            error[0] = Reply.error(Reply.LOGIN_CHECK_FAILED);
            return null;
        }
        if (!account.pwd.equals(req.getOrEmpty("pwd"))) {
            error[0] = Reply.error(Reply.PASSWORD_ERROR);
            return null;
        }
        return account;
    }

    /** The signed-in account's order named by orderCode; null with the error reply set otherwise. */
    private Order ownOrder(ApiRequest req, Reply[] error) {
        Account account = signedIn(req, error);
        if (account == null) {
            return null;
        }
        Order order = find(req.getOrEmpty("orderCode"));
        if (order == null || !order.owner.equals(account.zalrivoId)) {
            error[0] = Reply.error(Reply.ORDER_NOT_EXIST);
            return null;
        }
        return order;
    }

    /** 2301: token, pwd, lag, orderList=[{code, proBuyType, year, proSerialNo}]. */
    Reply submitOrder(ApiRequest req) {
        if (req.isBlank("lag")) {
            return Reply.error(Reply.LANGUAGE_NULL);
        }
        Reply[] error = new Reply[1];
        Account account = signedIn(req, error);
        if (account == null) {
            return error[0];
        }
        List<OrderLine> lines;
        try {
            lines = GSON.fromJson(req.getOrEmpty("orderList"), new TypeToken<List<OrderLine>>() {}.getType());
        } catch (JsonSyntaxException e) {
            return Reply.error(Reply.GENERIC_ERROR);
        }
        if (lines == null || lines.isEmpty()) {
            return Reply.error(Reply.GENERIC_ERROR);
        }
        String base = req.getServer().getBaseUrl();
        Order order = new Order();
        order.id = nextId.getAndIncrement();
        order.code = String.format(Locale.ROOT, "OD%s%04d",
                new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()), order.id);
        order.orderDate = now();
        order.userCode = account.code;
        order.owner = account.zalrivoId;
        BigDecimal total = BigDecimal.ZERO;
        for (OrderLine line : lines) {
            CatalogueCommand.Unit unit = line == null || line.code == null ? null : findUnit(line.code);
            if (unit == null) {
                return Reply.error(Reply.PRODUCT_OFF_SHELF);
            }
            if (order.currency != null && !order.currency.equals(unit.currency)) {
                return Reply.error(Reply.CURRENCY_INCONSISTENT);
            }
            order.currency = unit.currency;
            int years;
            try {
                years = Integer.parseInt(line.year == null ? "" : line.year.trim());
            } catch (NumberFormatException e) {
                return Reply.error(Reply.GENERIC_ERROR);
            }
            if (years < 1) {
                return Reply.error(Reply.GENERIC_ERROR);
            }
            BigDecimal price = new BigDecimal(unit.price.trim());
            total = total.add(price.multiply(BigDecimal.valueOf(years)));
            order.orderItem.add(item(order, unit, line, years, price, base));
        }
        order.orderMoney = total.setScale(2, RoundingMode.HALF_UP).toPlainString();
        synchronized (orders) {
            orders.add(order);
        }
        return Reply.ok(order);
    }

    private OrderItem item(Order order, CatalogueCommand.Unit unit, OrderLine line, int years,
                           BigDecimal price, String base) {
        CatalogueCommand.Soft soft = unit.soft == null || unit.soft.isEmpty() ? null : unit.soft.get(0);
        OrderItem item = new OrderItem();
        item.code = unit.code;
        item.currency = unit.currency;
        item.detailCode = order.code + "-" + (order.orderItem.size() + 1);
        item.orderCode = order.code;
        item.picPath = CatalogueCommand.absolute(base, unit.logo);
        item.price = price.floatValue();
        item.proBuyType = "2".equals(line.proBuyType) ? 2 : 1;
        item.proName = unit.name;
        item.proSerialNo = line.proSerialNo;
        item.saleName = unit.name;
        item.versionCode = soft == null ? "" : soft.ver;
        item.year = years;
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("code", unit.code);
        detail.put("softCode", soft == null ? null : soft.code);
        detail.put("name", unit.name);
        detail.put("currency", unit.currency);
        detail.put("price", unit.price);
        detail.put("validDate", unit.validDate);
        detail.put("lifeTime", unit.lifeTime);
        detail.put("payDate", unit.payDate);
        detail.put("logo", CatalogueCommand.absolute(base, unit.logo));
        detail.put("memo", unit.memo);
        item.orderMinSaleUnitDetail.add(detail);
        return item;
    }

    private CatalogueCommand.Unit findUnit(String code) {
        for (CatalogueCommand.Unit unit : catalogue.getUnits()) {
            if (code.equals(unit.code)) {
                return unit;
            }
        }
        return null;
    }

    /**
     * 12304: pwd, token, lag, orderType, zalrivoCode, orderPayState (0/1), pageNo (from 1),
     * pageSize; answers {pageNo, pageCount, result[]}, newest order first.
     */
    Reply queryOrders(ApiRequest req) {
        Reply[] error = new Reply[1];
        Account account = signedIn(req, error);
        if (account == null) {
            return error[0];
        }
        int payState;
        int pageNo;
        int pageSize;
        try {
            payState = Integer.parseInt(req.getOrEmpty("orderPayState"));
            pageNo = Integer.parseInt(req.getOrEmpty("pageNo"));
            pageSize = Integer.parseInt(req.getOrEmpty("pageSize"));
        } catch (NumberFormatException e) {
            return Reply.error(Reply.GENERIC_ERROR);
        }
        if (pageNo < 1 || pageSize < 1) {
            return Reply.error(Reply.GENERIC_ERROR);
        }
        List<Order> matching = new ArrayList<>();
        synchronized (orders) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order order = orders.get(i);
                if (order.owner.equals(account.zalrivoId) && order.orderPayState == payState) {
                    matching.add(order);
                }
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, matching.size());
        int to = Math.min(from + pageSize, matching.size());
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageNo", pageNo);
        page.put("pageCount", (matching.size() + pageSize - 1) / pageSize);
        page.put("result", new ArrayList<>(matching.subList(from, to)));
        return Reply.ok(page);
    }

    /** 2302: token, pwd, orderCode, orderStatus ("1" deletes an unpaid order). */
    Reply updateOrderStatus(ApiRequest req) {
        Reply[] error = new Reply[1];
        Order order = ownOrder(req, error);
        if (order == null) {
            return error[0];
        }
        if (!"1".equals(req.getOrEmpty("orderStatus")) || order.orderPayState != 0) {
            return Reply.error(Reply.GENERIC_ERROR);
        }
        synchronized (orders) {
            orders.remove(order);
        }
        return Reply.ok("ok");
    }

    /** 12301: appCode, orderCode; answers the Alipay order string {orderInfoStr, signStr}. */
    Reply alipayData(ApiRequest req) {
        Order order = find(req.getOrEmpty("orderCode"));
        if (order == null) {
            return Reply.error(Reply.ORDER_NOT_EXIST);
        }
        String info = "app_id=" + req.getOrEmpty("appCode") + "&out_trade_no=" + order.code
                + "&total_amount=" + order.orderMoney + "&subject=" + order.code;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("orderInfoStr", info);
        result.put("signStr", info + "&sign=" + RqbodyCodec.md5Hex(info + BackendServer.SIGN_SUFFIX));
        return Reply.ok(result);
    }

    /** 12302: appCode, orderCode, lag; answers the WeChat pay request's fields. */
    Reply wechatData(ApiRequest req) {
        Order order = find(req.getOrEmpty("orderCode"));
        if (order == null) {
            return Reply.error(Reply.ORDER_NOT_EXIST);
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = RqbodyCodec.md5Hex(order.code + timestamp).substring(0, 16);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("appid", "YOUR_WECHAT_APP_ID");
        result.put("partnerid", req.getOrEmpty("appCode"));
        result.put("prepayid", "wx" + order.code);
        result.put("packageValue", "Sign=WXPay");
        result.put("noncestr", nonce);
        result.put("timestamp", timestamp);
        result.put("sign", RqbodyCodec.md5Hex("wx" + order.code + nonce + timestamp + BackendServer.SIGN_SUFFIX));
        return Reply.ok(result);
    }

    /** 2307: appCode, orderCode, lag; answers the HTML of the PayPal page. */
    Reply paypalPage(ApiRequest req) {
        Order order = find(req.getOrEmpty("orderCode"));
        if (order == null) {
            return Reply.error(Reply.ORDER_NOT_EXIST);
        }
        String back = req.getServer().getBaseUrl() + PAYPAL_RETURN_PATH.substring(1) + "?orderCode=" + order.code;
        return Reply.ok("<html><body><h3>PayPal (stand-in)</h3><p>Order " + order.code + ": "
                + order.currency + " " + order.orderMoney + "</p><p><a href=\"" + back
                + "\">Pay and return</a></p></body></html>");
    }

    /**
     * 1302: lag, pwd, token, orderCode; answers {code, orderPayState, orderState, payDate} as
     * "result" without "data" (the app reads it as ServerDataCallback, whose data is the state).
     */
    Reply orderState(ApiRequest req) {
        Reply[] error = new Reply[1];
        Order order = ownOrder(req, error);
        if (order == null) {
            return error[0];
        }
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("code", order.code);
        state.put("orderPayState", order.orderPayState);
        state.put("orderState", order.orderState);
        state.put("payDate", order.payDate);
        return new Reply(true, "", state, false);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
