// Part of the server replacement (stubs/server): the violation agency. Which violations of a query
// the agency takes and at what fee, order submit, the user's orders by kind, cancel, refund request,
// and the payment service's answer for orders (paid or not), as the app reports it.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class AgencyCommands implements StubServer.Part {
    private static final Pattern CARD = Pattern.compile("\\d{12,19}");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5·]+");
    private static final int PAGE_SIZE = 10;

    /** An order's state; value is what the app's AgencyOrderModel reads in state. */
    public enum State {
        UNPAY(0), PAY_FAIL(1), PAY_CONFIRM(2), HANDLEING(3), HANDLE_SUCCESS(4), HANDLE_FAIL(5),
        REFUND(6), REFUND_SUCCESS(7), REFUND_FAIL(8);

        final int value;

        State(int value) {
            this.value = value;
        }
    }

    /** The states each kind of the app's order list holds, by the kind's name. */
    private static final Map<String, Set<State>> KINDS = new LinkedHashMap<>();

    static {
        KINDS.put("O_WAIT_PAY", EnumSet.of(State.UNPAY, State.PAY_FAIL));
        KINDS.put("O_ALEADY_PAY", EnumSet.of(State.PAY_CONFIRM, State.HANDLEING, State.HANDLE_FAIL,
                State.REFUND, State.REFUND_FAIL));
        KINDS.put("O_COMPLETE", EnumSet.of(State.HANDLE_SUCCESS, State.REFUND_SUCCESS));
    }

    /** One agency order: one violation of one user, with the refund account once asked for. */
    public static class Order {
        public String orderId;
        public String uid;
        public String serialNo;
        public String violationId;
        public String lpn;
        public String date;
        public String location;
        public String reason;
        public int points;
        public int penalty;
        public int fee;
        public State state = State.UNPAY;
        public String failureReason = "";
        public String contactName;
        public String contactPhone;
        public Map<String, String> refund;
        long created;

        /** The order as the app's AgencyOrderModel reads it. */
        Map<String, Object> view() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("orderId", orderId);
            m.put("state", state.value);
            m.put("lpn", lpn);
            m.put("date", date);
            m.put("location", location);
            m.put("reason", reason);
            m.put("points", points);
            m.put("penalty", penalty);
            m.put("fee", fee);
            m.put("failureReason", failureReason);
            return m;
        }
    }

    /** The agency orders by orderId. */
    public static Map<String, Order> orders(StubServer server) {
        return server.store("agencyOrders", ConcurrentHashMap::new);
    }

    private final AtomicInteger nextOrder = new AtomicInteger(100001);
    private final AtomicInteger nextSerial = new AtomicInteger(1);
    private final AtomicInteger clock = new AtomicInteger();

    @Override
    public void register(StubServer server) {
        Map<String, Order> orders = orders(server);
        JsonObject seed = server.seed("agency");
        if (seed.has("orders")) {
            for (JsonElement e : seed.getAsJsonArray("orders")) {
                Order o = server.gson().fromJson(e, Order.class);
                o.created = clock.incrementAndGet();
                orders.put(o.orderId, o);
                nextOrder.set(Math.max(nextOrder.get(), Integer.parseInt(o.orderId.substring(1)) + 1));
                nextSerial.set(Math.max(nextSerial.get(), Integer.parseInt(o.serialNo.substring(1)) + 1));
            }
        }

        server.on("wz_agency_query", req -> {
            Map<String, String> query = CarCommands.queries(server).get(req.require("requestId"));
            if (query == null) {
                throw new StubServer.Fail(40, "查询已过期，请重新查询违章");
            }
            List<Map<String, Object>> taken = new ArrayList<>();
            List<Map<String, Object>> found = CarCommands.violations(server)
                    .getOrDefault(query.get("lpn"), Collections.emptyList());
            synchronized (found) {
                for (Map<String, Object> v : found) {
                    if (fee(v) > 0) {
                        taken.add(new LinkedHashMap<>(v));
                    }
                }
            }
            return Collections.singletonMap("mTrafficViolationList", taken);
        });

        server.on("wz_agency_submit", req -> {
            String uid = req.requireUser();
            String name = req.param("name", "").trim();
            String phone = req.param("phoneNumber", "");
            if (!CHINESE.matcher(name).matches()) {
                throw new StubServer.Fail(41, "请填写车主的真实姓名");
            }
            if (!AccountCommands.PHONE.matcher(phone).matches()) {
                throw new StubServer.Fail(42, "手机号码不正确");
            }
            List<String> ids = split(req.require("orderId"));
            synchronized (orders) {
                List<Map<String, Object>> picked = new ArrayList<>();
                for (String id : ids) {
                    Map<String, Object> v = violation(server, id);
                    if (v == null || fee(v) <= 0) {
                        throw new StubServer.Fail(43, "该违章不能代办");
                    }
                    if (((Number) v.get("status")).intValue() == 1) {
                        throw new StubServer.Fail(44, "该违章已下单代办");
                    }
                    picked.add(v);
                }
                String serialNo = String.format("S%08d", nextSerial.getAndIncrement());
                List<String> orderIds = new ArrayList<>();
                for (Map<String, Object> v : picked) {
                    Order o = new Order();
                    o.orderId = "D" + nextOrder.getAndIncrement();
                    o.uid = uid;
                    o.serialNo = serialNo;
                    o.violationId = (String) v.get("trafficViolationId");
                    o.lpn = (String) v.get("lpn");
                    o.date = (String) v.get("time");
                    o.location = (String) v.get("location");
                    o.reason = (String) v.get("reason");
                    o.points = Math.max(0, ((Number) v.get("points")).intValue());
                    o.penalty = ((Number) v.get("penalty")).intValue();
                    o.fee = fee(v);
                    o.contactName = name;
                    o.contactPhone = phone;
                    o.created = clock.incrementAndGet();
                    orders.put(o.orderId, o);
                    orderIds.add(o.orderId);
                    setOrdered(v, true);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("serialNo", serialNo);
                answer.put("orderIds", String.join(",", orderIds));
                return answer;
            }
        });

        server.on("wz_agency_orders", req -> {
            String uid = req.requireUser();
            Set<State> kind = KINDS.get(req.require("orderType"));
            if (kind == null) {
                throw new StubServer.Fail(1, "订单类型不正确");
            }
            List<Order> mine = new ArrayList<>();
            for (Order o : orders.values()) {
                if (uid.equals(o.uid) && kind.contains(o.state)) {
                    mine.add(o);
                }
            }
            mine.sort((a, b) -> Long.compare(b.created, a.created));
            int totalPage = (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            int page = Math.max(0, req.intParam("pageIndex", 0));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = page * PAGE_SIZE; i < Math.min(mine.size(), (page + 1) * PAGE_SIZE); i++) {
                list.add(mine.get(i).view());
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("agencyOrders", list);
            answer.put("currentPage", page);
            answer.put("totalPage", totalPage);
            return answer;
        });

        server.on("wz_agency_cancel", req -> {
            String uid = req.requireUser();
            synchronized (orders) {
                Order o = own(orders, uid, req.require("orderId"));
                if (o.state != State.UNPAY && o.state != State.PAY_FAIL) {
                    throw new StubServer.Fail(45, "订单已付款，不能取消");
                }
                orders.remove(o.orderId);
                Map<String, Object> v = violation(server, o.violationId);
                if (v != null) {
                    setOrdered(v, false);
                }
            }
            return null;
        });

        server.on("wz_agency_refund", req -> {
            String uid = req.requireUser();
            String bankName = req.require("bankName");
            String province = req.require("province");
            String city = req.require("city");
            String card = req.param("cardNumber", "").replace(" ", "");
            String name = req.param("name", "").trim();
            if (!CARD.matcher(card).matches()) {
                throw new StubServer.Fail(46, "银行卡号不正确");
            }
            if (!CHINESE.matcher(name).matches()) {
                throw new StubServer.Fail(47, "请填写持卡人的中文姓名");
            }
            synchronized (orders) {
                Order o = own(orders, uid, req.require("orderId"));
                switch (o.state) {
                    case UNPAY:
                    case PAY_FAIL:
                        throw new StubServer.Fail(48, "订单尚未付款");
                    case HANDLE_SUCCESS:
                        throw new StubServer.Fail(49, "订单已代办完成，不能退款");
                    case REFUND:
                    case REFUND_SUCCESS:
                        throw new StubServer.Fail(50, "已申请过退款");
                    default:
                        break;
                }
                Map<String, String> refund = new LinkedHashMap<>();
                refund.put("bankName", bankName);
                refund.put("province", province);
                refund.put("city", city);
                refund.put("cardNumber", card);
                refund.put("name", name);
                o.refund = refund;
                o.state = State.REFUND;
                o.failureReason = "";
            }
            return null;
        });

        server.on("wz_agency_pay_notify", req -> {
            String uid = req.requireUser();
            boolean paid = "1".equals(req.param("paid"));
            String id = req.require("id");
            synchronized (orders) {
                List<Order> paying = new ArrayList<>();
                if ("0".equals(req.param("payFor"))) {
                    for (Order o : orders.values()) {
                        if (id.equals(o.serialNo) && uid.equals(o.uid)) {
                            paying.add(o);
                        }
                    }
                } else {
                    for (String orderId : split(id)) {
                        paying.add(own(orders, uid, orderId));
                    }
                }
                if (paying.isEmpty()) {
                    throw new StubServer.Fail(51, "订单不存在");
                }
                for (Order o : paying) {
                    if (o.state != State.UNPAY && o.state != State.PAY_FAIL) {
                        throw new StubServer.Fail(52, "订单" + o.orderId + "已付款");
                    }
                }
                for (Order o : paying) {
                    o.state = paid ? State.HANDLEING : State.PAY_FAIL;
                }
                return Collections.singletonMap("count", paying.size());
            }
        });
    }

    /** The agency's fee for a violation; 0 where the agency does not take it. */
    private static int fee(Map<String, Object> v) {
        Object fee = v.get("fee");
        return fee instanceof Number ? ((Number) fee).intValue() : 0;
    }

    private static void setOrdered(Map<String, Object> v, boolean ordered) {
        v.put("status", ordered ? 1 : 0);
        v.put("tip", ordered ? "已下单代办" : "可代办");
    }

    private static Map<String, Object> violation(StubServer server, String id) {
        for (List<Map<String, Object>> list : CarCommands.violations(server).values()) {
            synchronized (list) {
                for (Map<String, Object> v : list) {
                    if (id.equals(v.get("trafficViolationId"))) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    private static Order own(Map<String, Order> orders, String uid, String orderId) throws StubServer.Fail {
        Order o = orders.get(orderId);
        if (o == null || !uid.equals(o.uid)) {
            throw new StubServer.Fail(51, "订单不存在");
        }
        return o;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : Arrays.asList(ids.split(","))) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }
}
