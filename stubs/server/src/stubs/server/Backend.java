// Stand-in for the app's backend, which cannot be reached here: the stored data (seed plus what the
// app sends, kept in memory) and the 21 operations of shared/ref/api.md, answered with the JSON and
// response headers that the app's parsers read.
package stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

@SuppressWarnings("unchecked")
final class Backend {

    /** One answer: a JSON body plus the response headers to send with it. */
    static final class Reply {
        final Object body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(Object body) {
            this.body = body;
        }
    }

    static final class User {
        String loginId, loginName, phone, token;
        final Map<String, Long> sessions = new HashMap<String, Long>(); // session id -> expiry (ms)
    }

    private static final String[] NEED_STATUS = {"审核中", "已发布", "已接单", "已完成", "已取消"};
    private static final long CODE_TTL = 10 * 60 * 1000L;

    private final Map<String, Object> seed;
    private final long sessionTtl = Long.getLong("sl.server.sessionSeconds", 7 * 24 * 3600L) * 1000L;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, Object>> providers = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> categoryNames = new HashMap<String, String>();
    private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> needs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> complaints = new ArrayList<Map<String, Object>>();
    private final Map<String, String> devices = new HashMap<String, String>(); // imei -> user id
    private final Map<String, String[]> codes = new HashMap<String, String[]>(); // phone -> {code, expiry}
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Set<String>> noticesHanded = new HashMap<String, Set<String>>();
    private int seq = 1000;

    Backend(Map<String, Object> seed) {
        this.seed = seed;
        for (Object o : list(seed.get("providers"))) {
            Map<String, Object> p = (Map<String, Object>) o;
            providers.put(s(p, "puid"), p);
        }
        Map<String, Object> cats = (Map<String, Object>) seed.get("categories");
        for (Object top : list(cats.get("info"))) {
            for (Object sub : list(((Map<String, Object>) top).get("categoryList"))) {
                // The last listing names a category: the quick-booking entries come first.
                Map<String, Object> c = (Map<String, Object>) sub;
                categoryNames.put(s(c, "livesCategoryId"), s(c, "livesCategoryName"));
            }
        }
        for (Object o : list(seed.get("comments"))) {
            Map<String, Object> c = new LinkedHashMap<String, Object>((Map<String, Object>) o);
            c.put("seq", ++seq);
            comments.add(c);
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply call(String op, Map<String, String> form, Map<String, String> headers) {
        Map<String, Object> a = new HashMap<String, Object>();
        if (form.get("jsonArgs") != null) {
            try {
                a = (Map<String, Object>) Json.parse(form.get("jsonArgs"));
            } catch (RuntimeException e) {
                return error(-1, "参数格式错误");
            }
        }
        switch (op == null ? "" : op) {
            case "userRegister": return register(headers);
            case "CheckVersion": return appVersion(headers);
            case "SimpleLivesCheckVersion": return dataVersions(a);
            case "SearchCityByLocation": return cityByLocation(form.get("coordinate"));
            case "SimpleLivesCategoryInfo": return ok(categories());
            case "SimpleLivesSearchEmployeesByJson": return searchProviders(a);
            case "SimpleLivesGetEmployeeByPuid": return providerByPuid(a);
            case "SimpleLivesGetStoreEmployeeList": return storeStaff(a);
            case "SimpleLivesGetCommentList": return commentList(a);
            case "SimpleLivesGetCommentItemList": return ok(obj("version", s(commentItems(), "version"), "list", commentItemList(s(a, "commonObject"))));
            case "SimpleLivesSaveComment": return saveComment(a, headers);
            case "SimpleLivesGetNeedsPostTemplate": return ok(template(s(a, "livesCategoryId")));
            case "SimpleLivesCreateNeedsPost": return createNeed(a, headers);
            case "SimpleLivesGetMyNeedsPostList": return myNeeds(a, headers);
            case "SimpleLivesGuidePubIndex": return guideIndex(a);
            case "SimpleLivesSaveContactHistory": return saveContact(a);
            case "SimpleLivesUserComplain": return complain(a);
            case "UserPhoneAuth": return sendCode(form);
            case "userLogin": return login(form);
            case "autoLogin": return autoLogin(headers);
            case "GetOperationNotice": return notices(a, headers);
            default: return error(-1, "未知接口:" + op);
        }
    }

    // ---------------------------------------------------------------- devices, versions, cities

    private Reply register(Map<String, String> h) {
        String imei = h.get("imei");
        String id = imei == null ? null : devices.get(imei);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            devices.put(imei == null ? id : imei, id);
        }
        return new Reply(obj("userid", id));
    }

    private Reply appVersion(Map<String, String> h) {
        Map<String, Object> v = new LinkedHashMap<String, Object>((Map<String, Object>) seed.get("appVersion"));
        // Settings, read on each check: sl.server.latestVersion replaces the seed's version, and
        // sl.server.forcedUpdate=true makes the update forced (Status 2) instead of optional.
        v.put("Version", System.getProperty("sl.server.latestVersion", s(v, "Version")));
        if (Boolean.getBoolean("sl.server.forcedUpdate")) {
            v.put("Status", 2L);
        }
        // Without the client's versionId nothing can be compared, so no update is offered.
        boolean newer = h.get("versionId") != null && compareVersions(s(v, "Version"), h.get("versionId")) > 0;
        Map<String, Object> r = obj("EnableMap", true, "EnableLatlng", true,
                "ClientLogCount", "0", "anonymousUserId", 0L, "AgencyFlg", 0L, "capichaUrl", "", "expressQueryUrl", "");
        r.putAll(v);
        r.put("Status", newer ? v.get("Status") : 0L);
        return new Reply(r);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = num(k < x.length ? x[k] : "0") - num(k < y.length ? y[k] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private Reply dataVersions(Map<String, Object> a) {
        List<Object> out = new ArrayList<Object>();
        for (Object o : list(a.get("checkList"))) {
            String type = s((Map<String, Object>) o, "dataType");
            String now = "1".equals(type) ? s((Map<String, Object>) seed.get("categories"), "version")
                    : "2".equals(type) || "3".equals(type) ? s(commentItems(), "version") : null;
            if (now != null) {
                String has = s((Map<String, Object>) o, "version");
                out.add(obj("dataType", type, "isUpdate", now.equals(has) ? "0" : "1", "version", now));
            }
        }
        return ok(out);
    }

    private Reply cityByLocation(String coordinate) {
        double[] at = latlng(coordinate);
        if (at == null) {
            return error(-1, "缺少坐标");
        }
        Map<String, Object> city = nearest(list(seed.get("cities")), at);
        Map<String, Object> district = null, street = null;
        double best = Double.MAX_VALUE;
        for (Object d : list(city.get("districts"))) {
            for (Object st : list(((Map<String, Object>) d).get("streets"))) {
                double m = distance(at, latlng(s((Map<String, Object>) st, "latlng")));
                if (m < best) {
                    best = m;
                    district = (Map<String, Object>) d;
                    street = (Map<String, Object>) st;
                }
            }
        }
        String place = s(city, "name") + (district == null ? "" : s(district, "name") + s(street, "name") + "附近");
        return new Reply(obj("status", 0L, "cityCode", (long) num(s(city, "id")), "cityScriptIndex", city.get("scriptIndex"),
                "cityName", s(city, "name"), "currentLocation", place, "latlng", at[0] + "," + at[1]));
    }

    private Map<String, Object> nearest(List<Object> places, double[] at) {
        Map<String, Object> best = null;
        for (Object o : places) {
            Map<String, Object> p = (Map<String, Object>) o;
            if (best == null || distance(at, latlng(s(p, "latlng"))) < distance(at, latlng(s(best, "latlng")))) {
                best = p;
            }
        }
        return best;
    }

    private Map<String, Object> categories() {
        Map<String, Object> data = new LinkedHashMap<String, Object>((Map<String, Object>) seed.get("categories"));
        data.put("total", (long) list(data.get("info")).size());
        return data;
    }

    // ---------------------------------------------------------------- providers

    private Reply searchProviders(Map<String, Object> a) {
        String kind = s(a, "showType").isEmpty() ? "1" : s(a, "showType");
        String district = "", street = "";
        double[] at = null;
        double radius = 0;
        if (a.get("queryFilters") instanceof List) {
            for (Object o : list(a.get("queryFilters"))) {
                Map<String, Object> f = (Map<String, Object>) o;
                String v = s(f, "value");
                if ("districtId".equals(s(f, "name")) && !"-2".equals(v)) {
                    district = v;
                } else if ("streetId".equals(s(f, "name")) && !"-2".equals(v)) {
                    street = v;
                } else if ("latlng".equals(s(f, "name"))) {
                    at = latlng(v);
                    String[] parts = v.split(",");
                    radius = parts.length > 2 ? num(parts[2]) : 0;
                }
            }
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : providers.values()) {
            if (!kind.equals(s(p, "kind")) || !s(p, "cityId").equals(s(a, "cityId"))
                    || !list(p.get("categoryIds")).contains(s(a, "livesCategoryId"))
                    || ("1".equals(s(a, "isVip")) && !"1".equals(s(p, "vip")))
                    || (!district.isEmpty() && !district.equals(s(p, "districtId")))
                    || (!street.isEmpty() && !street.equals(s(p, "streetId")))
                    || (at != null && radius > 0 && distance(at, latlng(s(p, "latlng"))) > radius)) {
                continue;
            }
            found.add(p);
        }
        sortByDistance(found, at);
        Map<String, Object> data = page(found, a, s(a, "livesCategoryId"), at, "list");
        Object info = ((Map<String, Object>) seed.get("listInfo")).get(s(a, "livesCategoryId"));
        if (info != null) {
            data.put("verticalCategory", info);
        }
        return ok(data);
    }

    private Reply providerByPuid(Map<String, Object> a) {
        Map<String, Object> p = providers.get(s(a, "puid"));
        if (p == null) {
            return error(-1, "没有找到该服务信息");
        }
        return ok(provider(p, s(a, "livesCategoryId"), latlng(s(a, "latlng"))));
    }

    private Reply storeStaff(Map<String, Object> a) {
        List<Map<String, Object>> staff = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : providers.values()) {
            if (s(a, "storePuid").equals(s(p, "storePuid")) && (s(a, "livesCategoryId").isEmpty()
                    || list(p.get("categoryIds")).contains(s(a, "livesCategoryId")))) {
                staff.add(p);
            }
        }
        return ok(page(staff, a, s(a, "livesCategoryId"), null, "list"));
    }

    private Map<String, Object> page(List<Map<String, Object>> all, Map<String, Object> a, String cat, double[] at, String key) {
        int size = Math.max(1, num(s(a, "pageSize").isEmpty() ? "20" : s(a, "pageSize")));
        int from = Math.max(0, num(s(a, "pageIndex"))) * size;
        List<Object> out = new ArrayList<Object>();
        for (int k = from; k < Math.min(all.size(), from + size); k++) {
            out.add(cat == null ? all.get(k) : provider(all.get(k), cat, at));
        }
        return obj(key, out, "total", (long) all.size());
    }

    private void sortByDistance(List<Map<String, Object>> list, final double[] at) {
        if (at != null) {
            Collections.sort(list, Comparator.comparingDouble((Map<String, Object> p) -> distance(at, latlng(s(p, "latlng")))));
        }
    }

    /** A provider in the shape of the app's employee parser (EMP of api.md). */
    private Map<String, Object> provider(Map<String, Object> p, String cat, double[] at) {
        String base = StubServer.baseUrl();
        boolean store = "2".equals(s(p, "kind"));
        if (cat == null || !list(p.get("categoryIds")).contains(cat)) {
            cat = s(list(p.get("categoryIds")), 0);
        }
        Map<String, Object> city = city(s(p, "cityId"));
        Map<String, Object> district = child(city, "districts", s(p, "districtId"));
        Map<String, Object> street = child(district, "streets", s(p, "streetId"));
        Map<String, Object> e = obj("puid", s(p, "puid"), "city_id", s(p, "cityId"), "city", s(city, "name"),
                "lives_category_id", cat, "lives_category", categoryNames.getOrDefault(cat, ""), "name", s(p, "name"),
                "phone", StubServer.encryptPhone(s(p, "phone")), "created_time", s(p, "created"), "refreshTime", s(p, "created"),
                "service_price", s(p, "price"), "unit", s(p, "unit"), "description", s(p, "description"),
                "tags", String.join(" ", strings(p.get("tags"))), "tagList", p.get("tags"),
                "serviceArea", s(district, "name") + " " + s(street, "name"), "lineText4L", "擅长:",
                "lineText4R", String.join(" ", strings(p.get("tags"))), "latlng", s(p, "latlng"),
                "distance", at == null ? "" : formatDistance(distance(at, latlng(s(p, "latlng")))),
                "commonObject", store ? 2L : 1L, "icons", obj("id_card", s(p, "idAuth").isEmpty() ? "0" : "1", "fan", "1".equals(s(p, "vip")) ? 1L : 0L),
                "commentInfo", eval(p), "serviceAreaList", List.of(obj("city_id", s(p, "cityId"), "city_name", s(city, "name"),
                        "dstrict_id", s(p, "districtId"), "district_name", s(district, "name"),
                        "street_id", s(p, "streetId"), "street_name", s(street, "name"))));
        List<Object> images = new ArrayList<Object>(), items = new ArrayList<Object>();
        for (String photo : strings(p.get("photos"))) {
            images.add(obj("imageUrl", base + "/img/" + photo + ".png", "thumbImageUrl", base + "/img/" + photo + "_s.png", "description", s(p, "name")));
        }
        Map<String, List<Object>> byCategory = new LinkedHashMap<String, List<Object>>();
        for (Object o : list(p.get("services"))) {
            Map<String, Object> sv = (Map<String, Object>) o;
            Map<String, Object> item = obj("service_name", s(sv, "name"), "service_price", s(sv, "price"), "unit", s(sv, "unit"));
            byCategory.computeIfAbsent(categoryNames.getOrDefault(s(sv, "categoryId"), ""), k -> new ArrayList<Object>()).add(item);
            if (cat.equals(s(sv, "categoryId"))) {
                items.add(item);
            }
        }
        List<Object> groups = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> g : byCategory.entrySet()) {
            groups.add(obj("category_name", g.getKey(), "serviceItemList", g.getValue()));
        }
        e.put("imageList", images);
        e.put("serviceItemList", items);
        e.put("categoryItemList", groups);
        e.put("address", store ? s(p, "address") : s(city, "name") + s(district, "name") + s(street, "name"));
        if (store) {
            int staff = 0;
            for (Map<String, Object> q : providers.values()) {
                staff += s(p, "puid").equals(s(q, "storePuid")) ? 1 : 0;
            }
            e.putAll(obj("store_id", s(p, "id"), "store_puid", s(p, "puid"), "store_name", s(p, "name"),
                    "logo", base + "/img/logo_" + s(p, "puid") + ".png", "employeeNum", (long) staff, "bizAuthDesc", s(p, "bizAuth"),
                    "user_id", s(p, "id")));
        } else {
            Map<String, Object> shop = providers.get(s(p, "storePuid"));
            e.putAll(obj("employee_id", s(p, "id"), "user_id", s(p, "userId"), "avatar_photo", base + "/img/avatar_" + s(p, "puid") + ".png",
                    "age", s(p, "age"), "sex", s(p, "sex"), "native", s(p, "native"), "academic", s(p, "academic"),
                    "marriage", s(p, "marriage"), "work_year", s(p, "workYear"), "IdAuthDesc", s(p, "idAuth"),
                    "vehicleType", s(p, "vehicleType"), "serviceItemRemark", "价格仅供参考，以实际服务为准"));
            if (shop != null) {
                e.putAll(obj("store_id", s(shop, "id"), "store_puid", s(shop, "puid"), "store_name", s(shop, "name")));
            }
        }
        return e;
    }

    /** Comment counts of a provider (a shop counts its staff's comments too) and its bookings and calls. */
    private Map<String, Object> eval(Map<String, Object> p) {
        long good = 0, mid = 0, bad = 0, bids = 0;
        for (Map<String, Object> c : commentsOf(p)) {
            int t = num(s(c, "type"));
            good += t == 1 ? 1 : 0;
            mid += t == 2 ? 1 : 0;
            bad += t == 3 ? 1 : 0;
        }
        for (Map<String, Object> n : needs) {
            for (Object o : list(n.get("orders"))) {
                bids += s(p, "puid").equals(s((Map<String, Object>) o, "puid")) ? 1 : 0;
            }
        }
        for (Map<String, Object> c : contacts) {
            bids += s(p, "puid").equals(s(c, "puid")) ? 1 : 0;
        }
        long total = good + mid + bad;
        return obj("commentTotal", total, "praiseRate", total == 0 ? "" : (good * 100 / total) + "%", "goodNum", good,
                "secondaryNum", mid, "badNum", bad, "star", total == 0 ? 0L : Math.round((good * 5 + mid * 3 + bad) / (double) total),
                "bidNum", bids);
    }

    private List<Map<String, Object>> commentsOf(Map<String, Object> p) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : comments) {
            Map<String, Object> target = providers.get(s(c, "provider"));
            if (target == p || (target != null && s(p, "puid").equals(s(target, "storePuid")))) {
                out.add(c);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- comments

    /** A provider by puid, or else by its person or shop id. */
    private Map<String, Object> findProvider(String puid, String id) {
        if (providers.containsKey(puid)) {
            return providers.get(puid);
        }
        for (Map<String, Object> q : providers.values()) {
            if (!id.isEmpty() && id.equals(s(q, "id"))) {
                return q;
            }
        }
        return null;
    }

    private Reply commentList(Map<String, Object> a) {
        Map<String, Object> p = findProvider(s(a, "storePuid"), s(a, "employeeId"));
        int type = num(s(a, "commentType"));
        List<Map<String, Object>> mine = p == null ? new ArrayList<Map<String, Object>>() : commentsOf(p);
        // Newest first: by time, then by arrival.
        mine.sort(Comparator.comparing((Map<String, Object> c) -> s(c, "at")).thenComparing(c -> num(s(c, "seq"))).reversed());
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : mine) {
            if (type == 0 || type == num(s(c, "type"))) {
                Map<String, Object> target = providers.get(s(c, "provider"));
                found.add(obj("comment_user_id", s(c, "loginId"), "phone", mask(s(c, "phone")), "content", s(c, "content"),
                        "comment_type", (long) num(s(c, "type")), "comment_at", s(c, "at"),
                        "common_object", (long) num(s(target, "kind")), "name", s(target, "name")));
            }
        }
        Map<String, Object> data = page(found, a, null, null, "commentList");
        data.put("comment_type", (long) type);
        return ok(data);
    }

    private Map<String, Object> commentItems() {
        return (Map<String, Object>) seed.get("commentItems");
    }

    /** The evaluation tags of one kind (1 person, 2 shop), listed for every category that has providers. */
    private List<Object> commentItemList(String kind) {
        Map<String, Object> set = (Map<String, Object>) commentItems().get("2".equals(kind) ? "2" : "1");
        Set<String> cats = new TreeSet<String>();
        for (Map<String, Object> p : providers.values()) {
            cats.addAll(strings(p.get("categoryIds")));
        }
        List<Object> out = new ArrayList<Object>();
        for (String cat : cats) {
            Map<String, Object> e = obj("lives_category_id", cat);
            String[] names = {"good", "secondary", "bad"};
            for (int t = 0; t < 3; t++) {
                List<Object> items = new ArrayList<Object>();
                for (Object o : list(set.get(names[t]))) {
                    items.add(obj("id", s((Map<String, Object>) o, "id"), "comment_type", String.valueOf(t + 1),
                            "content", s((Map<String, Object>) o, "content")));
                }
                e.put(names[t], items);
            }
            out.add(e);
        }
        return out;
    }

    private Reply saveComment(Map<String, Object> a, Map<String, String> h) {
        int type = num(s(a, "commentType"));
        User user = signedIn(s(a, "commentUserId"), h);
        Map<String, Object> p = findProvider(s(a, "puid"), s(a, "employeeId"));
        if (user == null) {
            return error(-7, "请先验证手机号");
        } else if (p == null || type < 1 || type > 3) {
            return error(-1, "评价对象不存在");
        }
        Map<String, Object> order = null;
        Map<String, Object> need = null;
        for (Map<String, Object> n : needs) {
            for (Object o : list(n.get("orders"))) {
                if (!s(a, "orderId").isEmpty() && s(a, "orderId").equals(s((Map<String, Object>) o, "id"))) {
                    order = (Map<String, Object>) o;
                    need = n;
                }
            }
        }
        if (order != null && num(s(order, "commentStatus")) != 0) {
            return error(-1, "该订单已经评价过了");
        }
        String content;
        if (type == 3) {
            // The app URL-encodes the text inside jsonArgs once more.
            try {
                content = URLDecoder.decode(s(a, "content"), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                content = s(a, "content").trim();
            }
            if (content.length() < 5 || content.length() > 1000) {
                return error(-1, "评价内容需要5到1000个字");
            }
        } else {
            Map<String, Object> set = (Map<String, Object>) commentItems().get("2".equals(s(a, "commonObject")) ? "2" : "1");
            List<String> texts = new ArrayList<String>();
            for (String id : s(a, "commentItemIds").split(",")) {
                for (Object o : list(set.get(type == 1 ? "good" : "secondary"))) {
                    if (id.trim().equals(s((Map<String, Object>) o, "id"))) {
                        texts.add(s((Map<String, Object>) o, "content"));
                    }
                }
            }
            if (texts.isEmpty()) {
                return error(-1, "请选择评价内容");
            }
            content = String.join("，", texts);
        }
        comments.add(obj("seq", ++seq, "provider", s(p, "puid"), "loginId", user.loginId, "phone", user.phone,
                "type", (long) type, "content", content, "at", now(), "orderId", s(a, "orderId"), "from", s(a, "commentFrom")));
        if (order != null) {
            order.put("commentStatus", (long) type);
            boolean all = true;
            for (Object o : list(need.get("orders"))) {
                all &= num(s((Map<String, Object>) o, "commentStatus")) != 0;
            }
            need.put("status", all ? 3L : need.get("status"));
        }
        return ok(obj("needs_id", s(a, "needsId")));
    }

    // ---------------------------------------------------------------- publishing and bookings

    private Map<String, Object> template(String cat) {
        Map<String, Object> all = (Map<String, Object>) seed.get("templates");
        return (Map<String, Object>) all.getOrDefault(cat, all.get("default"));
    }

    private Reply createNeed(Map<String, Object> a, Map<String, String> h) {
        String cat = s(a, "livesCategoryId");
        if (!categoryNames.containsKey(cat) || city(s(a, "cityId")) == null) {
            return error(-1, "该城市或服务类别不存在");
        } else if (!s(a, "employeePuid").isEmpty() && !providers.containsKey(s(a, "employeePuid"))) {
            return error(-1, "预约的服务人员不存在");
        }
        User user;
        boolean loggedIn = false;
        if (!s(a, "phone").isEmpty() && !s(a, "code").isEmpty()) {
            if (!takeCode(s(a, "phone"), s(a, "code"))) {
                return error(-1, "验证码错误或已过期");
            }
            user = loginByPhone(s(a, "phone"));
            loggedIn = true;
        } else {
            user = signedIn(s(a, "loginId"), h);
            if (user == null) {
                return error(-7, "请先验证手机号");
            }
        }
        double[] at = latlng(s(a, "latlng"));
        List<Map<String, Object>> bidders = new ArrayList<Map<String, Object>>();
        if (!s(a, "employeePuid").isEmpty()) {
            bidders.add(providers.get(s(a, "employeePuid")));
        } else {
            // Up to two providers of the category in the city, nearest first, answer the request.
            for (Map<String, Object> p : providers.values()) {
                if (s(p, "cityId").equals(s(a, "cityId")) && list(p.get("categoryIds")).contains(cat)) {
                    bidders.add(p);
                }
            }
            sortByDistance(bidders, at);
        }
        List<Object> orders = new ArrayList<Object>();
        for (Map<String, Object> p : bidders.subList(0, Math.min(2, bidders.size()))) {
            orders.add(obj("id", String.valueOf(++seq), "puid", s(p, "puid"), "commentStatus", 0L, "created", now()));
        }
        needs.add(obj("id", String.valueOf(++seq), "loginId", user.loginId, "cityId", s(a, "cityId"), "cat", cat,
                "fields", a, "created", now(), "status", orders.isEmpty() ? 1L : 2L, "orders", orders));
        return withSession(ok(userJson(user)), user, loggedIn);
    }

    /** The user of a login id when the request carries that user's Token header, else null. */
    private User signedIn(String loginId, Map<String, String> h) {
        User user = users.get(loginId);
        return user != null && user.token.equals(h.get("Token")) ? user : null;
    }

    private Reply myNeeds(Map<String, Object> a, Map<String, String> h) {
        User user = signedIn(s(a, "userId"), h);
        if (user == null) {
            return error(-7, "请重新验证手机号");
        }
        Long expiry = user.sessions.get(h.get("SessionId"));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return error(-100, "登录已过期，请重新验证手机号");
        }
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : needs) {
            if (user.loginId.equals(s(n, "loginId"))) {
                mine.add(0, booking(n));
            }
        }
        return ok(page(mine, a, null, null, "postList"));
    }

    /** A stored request as a booking of the app's bookings tab, its fields read through its form template. */
    private Map<String, Object> booking(Map<String, Object> n) {
        Map<String, Object> f = (Map<String, Object>) n.get("fields");
        List<String> items = new ArrayList<String>(), tags = new ArrayList<String>(), places = new ArrayList<String>();
        String time = "", remark = "";
        for (Object o : list(template(s(n, "cat")).get("modelList"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            String mode = s(m, "mode"), value = s(f, s(m, "fieldName"));
            if (value.isEmpty()) {
                continue;
            }
            List<String> texts = new ArrayList<String>();
            for (String v : value.split(",")) {
                for (Object r : list(((Map<String, Object>) m.get("extra")).get("referData"))) {
                    if (v.equals(s((Map<String, Object>) r, "value"))) {
                        texts.add(s((Map<String, Object>) r, "text"));
                    }
                }
            }
            if (mode.equals("2") || mode.equals("11") || (mode.equals("7") && texts.isEmpty())) {
                places.add(value);
            } else if (mode.equals("3")) {
                time = value;
            } else if (mode.equals("6") || mode.equals("12")) {
                remark = value;
            } else if (mode.equals("5")) {
                tags.addAll(texts);
            } else {
                items.add(texts.isEmpty() ? s(m, "title") + ":" + value : String.join("", texts));
            }
        }
        List<Object> orders = new ArrayList<Object>();
        for (Object o : list(n.get("orders"))) {
            Map<String, Object> order = (Map<String, Object>) o;
            Map<String, Object> p = providers.get(s(order, "puid"));
            int commented = num(s(order, "commentStatus"));
            orders.add(obj("order_id", s(order, "id"), "lives_category_id", s(n, "cat"), "lives_category_name", categoryNames.get(s(n, "cat")),
                    "name", s(p, "name"), "service_price", s(p, "price"), "unit", s(p, "unit"), "phone", s(p, "phone"),
                    "commentStatus", (long) commented, "bid_user_id", s(p, "userId").isEmpty() ? s(p, "id") : s(p, "userId"),
                    "employee_id", s(p, "id"), "puid", s(p, "puid"), "commonObject", (long) num(s(p, "kind")),
                    "created_time", s(order, "created"), "isCanComment", commented == 0 ? 1L : 0L, "commentInfo", eval(p)));
        }
        int status = num(s(n, "status"));
        return obj("needs_id", s(n, "id"), "lives_category_id", s(n, "cat"), "lives_category_name", categoryNames.get(s(n, "cat")),
                "needs_status", (long) status, "needsStatusText", NEED_STATUS[status], "as_status", 0L, "as_reason", "",
                "created_time", s(n, "created"), "service_time", time, "service_address", String.join(" → ", places),
                "needs_puid", "n" + s(n, "id"), "tags", String.join(" ", tags), "content", remark,
                "serviceItem", String.join(" ", items), "isShowOrder", orders.isEmpty() ? 0L : 1L, "orderList", orders);
    }

    private Reply guideIndex(Map<String, Object> a) {
        long staff = 0;
        for (Map<String, Object> p : providers.values()) {
            staff += "1".equals(s(p, "kind")) && s(p, "cityId").equals(s(a, "cityId"))
                    && list(p.get("categoryIds")).contains(s(a, "livesCategoryId")) ? 1 : 0;
        }
        Map<String, Object> data = obj("employeeNum", String.valueOf(staff));
        Object guide = ((Map<String, Object>) seed.get("guide")).get(s(a, "livesCategoryId"));
        data.putAll(guide == null ? obj("leftAdImg", "", "rightAdImg", "", "leftAdLink", "", "rightAdLink", "") : (Map<String, Object>) guide);
        return ok(data);
    }

    private Reply saveContact(Map<String, Object> a) {
        Map<String, Object> c = new LinkedHashMap<String, Object>(a);
        Map<String, Object> p = findProvider(s(a, "puid"), s(a, "employeeId"));
        c.put("puid", p == null ? "" : s(p, "puid"));
        c.put("at", now());
        contacts.add(c);
        return ok(obj());
    }

    private Reply complain(Map<String, Object> a) {
        if (s(a, "content").trim().isEmpty() || findProvider("", s(a, "employeeId")) == null) {
            return error(-1, "投诉内容或对象为空");
        }
        Map<String, Object> c = new LinkedHashMap<String, Object>(a);
        c.put("at", now());
        complaints.add(c);
        return ok(obj());
    }

    // ---------------------------------------------------------------- phone codes, users, sessions

    private Reply sendCode(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if (!"GetCode".equals(form.get("method")) || !phone.matches("^1[3458]\\d{9}$")) {
            return error(-1, "请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[] {code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
        StubServer.log("SMS code for " + phone + ": " + code);
        return ok(null);
    }

    synchronized List<Map<String, Object>> contacts() {
        return new ArrayList<Map<String, Object>>(contacts);
    }

    /** The code last sent to a phone and not used yet, or null. */
    synchronized String codeFor(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    private boolean takeCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private Reply login(Map<String, String> form) {
        if (!takeCode(form.getOrDefault("phone", ""), form.getOrDefault("code", ""))) {
            return error(-1, "验证码错误或已过期");
        }
        User user = loginByPhone(form.get("phone"));
        Map<String, Object> body = obj("status", 0L, "errMessage", "", "errDetail", "");
        body.putAll(userJson(user));
        return withSession(new Reply(body), user, true);
    }

    private User loginByPhone(String phone) {
        User user = null;
        for (User u : users.values()) {
            user = phone.equals(u.phone) ? u : user;
        }
        if (user == null) {
            user = new User();
            user.loginId = String.valueOf(500000 + users.size() + 1);
            user.phone = phone;
            user.loginName = "用户" + phone.substring(phone.length() - 4);
            users.put(user.loginId, user);
        }
        // A phone login gives the user a new token, which ends the sessions of the old one.
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.sessions.clear();
        return user;
    }

    /**
     * Adds the SessionId and Token headers: of a new session when fresh, else of a live one. A user
     * with no live session gets no headers, so the app does not store it as logged in.
     */
    private Reply withSession(Reply r, User user, boolean fresh) {
        String live = null;
        for (Map.Entry<String, Long> e : user.sessions.entrySet()) {
            live = e.getValue() > System.currentTimeMillis() ? e.getKey() : live;
        }
        if (fresh) {
            live = UUID.randomUUID().toString().replace("-", "");
            user.sessions.put(live, System.currentTimeMillis() + sessionTtl);
        }
        if (live != null) {
            r.headers.put("SessionId", live);
            r.headers.put("Token", user.token);
        }
        return r;
    }

    private Reply autoLogin(Map<String, String> h) {
        User user = users.get(URLDecoder.decode(h.getOrDefault("loginid", ""), StandardCharsets.UTF_8));
        if (user == null || (h.get("Token") != null && !h.get("Token").equals(user.token))) {
            return error(-7, "请重新验证手机号");
        }
        Map<String, Object> body = obj("status", 0L, "errMessage", "", "errDetail", "");
        body.putAll(userJson(user));
        return withSession(new Reply(body), user, true);
    }

    private Map<String, Object> userJson(User u) {
        long posts = 0;
        for (Map<String, Object> n : needs) {
            posts += u.loginId.equals(s(n, "loginId")) ? 1 : 0;
        }
        return obj("LoginId", u.loginId, "LoginName", u.loginName, "IsPhone", u.phone, "wapSessionId", "w" + u.token.substring(0, 8),
                "Credit", "0", "extUserInfo", obj("account", 0L, "postNum", posts, "favoriteNum", 0L, "remainResumeNum", 0L,
                        "bizInfo", obj("housingBack", 0L, "fuwuDian", 0L), "interviewUnreadCount", 0L));
    }

    // ---------------------------------------------------------------- notices

    private Reply notices(Map<String, Object> a, Map<String, String> h) {
        String device = h.getOrDefault("userId", h.getOrDefault("imei", "anonymous"));
        Set<String> handed = noticesHanded.computeIfAbsent(device, k -> new HashSet<String>());
        long now = System.currentTimeMillis() / 1000;
        List<Object> out = new ArrayList<Object>();
        for (Object o : list(seed.get("notices"))) {
            Map<String, Object> n = (Map<String, Object>) o;
            List<String> cities = strings(n.get("cities"));
            if (handed.contains(s(n, "id")) || Long.parseLong(s(n, "begin_time")) > now || Long.parseLong(s(n, "end_time")) < now
                    || !(cities.isEmpty() || cities.contains(s(a, "city_id")))) {
                continue;
            }
            handed.add(s(n, "id"));
            Map<String, Object> e = new LinkedHashMap<String, Object>(n);
            e.remove("cities");
            e.put("jump_data", Json.write(n.get("jump_data")));
            out.add(e);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> city(String id) {
        for (Object o : list(seed.get("cities"))) {
            if (id.equals(s((Map<String, Object>) o, "id"))) {
                return (Map<String, Object>) o;
            }
        }
        return null;
    }

    private static Map<String, Object> child(Map<String, Object> parent, String key, String id) {
        for (Object o : parent == null ? List.of() : list(parent.get(key))) {
            if (id.equals(s((Map<String, Object>) o, "id"))) {
                return (Map<String, Object>) o;
            }
        }
        return null;
    }

    private static Reply ok(Object data) {
        Map<String, Object> r = obj("status", 0L, "errMessage", "", "errDetail", "");
        if (data != null) {
            r.put("data", data);
        }
        return new Reply(r);
    }

    private static Reply error(long status, String detail) {
        return new Reply(obj("status", status, "errMessage", "", "errDetail", detail));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    private static String s(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : v.toString();
    }

    private static String s(List<Object> l, int k) {
        return l.size() > k ? String.valueOf(l.get(k)) : "";
    }

    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    private static List<String> strings(Object o) {
        List<String> out = new ArrayList<String>();
        for (Object e : list(o)) {
            out.add(String.valueOf(e));
        }
        return out;
    }

    private static int num(String v) {
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double[] latlng(String v) {
        try {
            String[] p = v.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] a, double[] b) {
        if (a == null || b == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String formatDistance(double m) {
        return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
