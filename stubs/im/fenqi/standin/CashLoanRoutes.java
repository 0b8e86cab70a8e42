// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. The cash-loan host ("host_cal", api/client/CashLoanClient with the
// api2 wrappers ApplicationApi2, ProductApi and UserApi2): the white list, products, applications,
// their agreement, contacts, supplementary material and head photo.
package im.fenqi.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CashLoanRoutes extends Routes {

    static final String[] DETAIL_FIELDS = {"purpose", "company", "income", "livingAddressCode", "livingAddress"};

    public CashLoanRoutes(Store store, ProductData data) {
        super(store, data);
    }

    @Override
    public void register(Router router) {
        router.post("clApplication", this::addApplication);
        router.put("clApplication/{id}/cancel", this::cancel);
        router.get("clApplication/{id}/agreement", this::getAgreement);
        router.put("clApplication/{id}/agreement", this::putAgreement);
        router.post("clApplication/{id}/contact", this::contacts);
        router.post("clApplication/{id}/supplymental/material", this::material);
        router.post("clApplication/{id}/headPhoto", this::headPhoto);
        router.get("clProduct/multi", this::products);
        router.get("clUser/{id}/application", this::applications);
        router.get("clUser/{id}/supplymental/material", this::userMaterial);
        router.get("clUser/{id}/inWhiteList", this::whiteList);
    }

    private void checkWhiteList(Store.UserRecord user) throws Fail {
        if (!user.cashLoanWhiteList) {
            throw bad("NOT_IN_WHITELIST", "暂未开放现金贷申请");
        }
    }

    /**
     * fastjson of CashLoanApplication (userId, principal, repayments, packageList; its productId
     * is not set by the app) -> {"id"}. The product is the one whose period count is repayments.
     */
    private Reply addApplication(Request r) throws Fail {
        Store.UserRecord user = auth(r);
        JSONObject f = r.fields();
        checkApplicant(user, f);
        checkWhiteList(user);
        int repayments = f.getIntValue("repayments");
        JSONObject product = null;
        JSONArray products = data.cashLoanProducts();
        for (int i = 0; i < products.size(); i++) {
            if (products.getJSONObject(i).getIntValue("periods") == repayments) {
                product = products.getJSONObject(i);
            }
        }
        if (product == null) {
            throw bad("REPAYMENTS_INVALID", "请选择借款期数");
        }
        double principal = checkPrincipal(f, product);
        checkNoOpenApplication(user);
        f.put("userId", user.id);
        f.put("productId", product.getString("id"));
        f.remove("id");
        Store.ApplicationRecord app = store.addApplication(Store.TYPE_CAL, user.id, f,
                "现金贷申请已提交：" + (int) principal + "元，分" + repayments + "期");
        store.event(user.id, app.eventId).data.put("productType", "CashLoan");
        JSONObject reply = new JSONObject(true);
        reply.put("id", app.id);
        return Reply.ok(reply);
    }

    private Reply cancel(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_CAL);
        JSONObject reply = new JSONObject(true);
        reply.put("success", !app.agreementSigned && store.cancelApplication(app.id, "现金贷申请已取消"));
        return Reply.ok(reply);
    }

    /** {"agreement": text} (one agreement per application). */
    private Reply getAgreement(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_CAL);
        JSONObject reply = new JSONObject(true);
        reply.put("agreement", agreementText("cal", app));
        return Reply.ok(reply);
    }

    private Reply putAgreement(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_CAL);
        if (app.cancelled) {
            throw bad("APPLICATION_CANCELLED", "申请已取消");
        }
        checkPassword(store.user(app.userId), text(r.fields(), "password"));
        sign(app, "借款合同已签署，等待放款");
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        return Reply.ok(reply);
    }

    /** {"contact": [CLContact (id, appId, userId, contentType, relationship, name, content)]}. */
    private Reply contacts(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_CAL);
        JSONArray list = r.fields().getJSONArray("contact");
        if (list == null || list.isEmpty()) {
            throw bad("CONTACT_REQUIRED", "请填写联系人");
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (text(c, "name") == null || text(c, "content") == null) {
                throw bad("CONTACT_INCOMPLETE", "请填写联系人姓名和电话");
            }
        }
        app.contacts.clear();
        for (int i = 0; i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            c.put("appId", app.id);
            c.put("userId", app.userId);
            app.contacts.add(c);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        return Reply.ok(reply);
    }

    /** {userId, purpose, company, income, livingAddressCode, livingAddress}, kept for the user too. */
    private Reply material(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_CAL);
        JSONObject f = r.fields();
        Store.UserRecord user = store.user(app.userId);
        for (String key : DETAIL_FIELDS) {
            String value = text(f, key);
            if (value != null && !"null".equals(value)) {
                app.supplement.put(key, value);
                user.calDetail.put(key, value);
            }
        }
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        return Reply.ok(reply);
    }

    /** PhotoUploader: {"headPhoto": Base64}. */
    private Reply headPhoto(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_CAL);
        takePhoto(jsonBody(r), "headPhoto", app.photos, "headPhoto");
        store.clearAction(app.userId, Store.TYPE_CAL, 0x01);
        return message("上传成功");
    }

    /** ?userId=...: {"items": [CLMultiProduct]} for a user on the white list. */
    private Reply products(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.query("userId"));
        checkWhiteList(user);
        JSONObject reply = new JSONObject(true);
        reply.put("items", data.cashLoanProducts());
        return Reply.ok(reply);
    }

    /**
     * {"items": [{appId, date, productType}]}, always as an object: an empty list as no content
     * would reach UserApi2's caller as null.
     */
    private Reply applications(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONArray items = new JSONArray();
        for (Store.ApplicationRecord a : store.applications(user.id, Store.TYPE_CAL)) {
            JSONObject item = new JSONObject(true);
            item.put("appId", a.id);
            item.put("date", a.created);
            item.put("productType", "CashLoan");
            item.put("status", a.statusName());
            items.add(item);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("items", items);
        return Reply.ok(reply);
    }

    /** The user's supplementary material as CalUserDetailJsonParser reads it. */
    private Reply userMaterial(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONObject reply = new JSONObject(true);
        reply.put("userId", user.id);
        for (String key : DETAIL_FIELDS) {
            if (user.calDetail.containsKey(key)) {
                Object value = user.calDetail.get(key);
                if ("income".equals(key) || "livingAddressCode".equals(key)) {
                    try {
                        value = Integer.parseInt(String.valueOf(value));
                    } catch (NumberFormatException e) {
                        // kept as sent
                    }
                }
                reply.put(key, value);
            }
        }
        return Reply.ok(reply);
    }

    private Reply whiteList(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("id"));
        JSONObject reply = new JSONObject(true);
        reply.put("inWhiteList", user.cashLoanWhiteList);
        return Reply.ok(reply);
    }
}
