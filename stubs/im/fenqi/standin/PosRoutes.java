// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. The POS (instalment purchase) host ("host_pos", api/client/PosClient
// with the api2 wrappers PosApplicationApi, PosProductApi, PosScannerApi and PurposeApi):
// products, provisos, purposes, zero-fee coupons, applications, their agreements and photos.
package im.fenqi.standin;

import com.alibaba.fastjson.JSONObject;

public class PosRoutes extends Routes {

    public PosRoutes(Store store, ProductData data) {
        super(store, data);
    }

    @Override
    public void register(Router router) {
        router.post("pos-application", this::addApplication);
        router.put("pos-application/{id}/cancel", this::cancel);
        router.get("pos-application/{id}/agreement", this::getAgreement);
        router.put("pos-application/{id}/agreement", this::putAgreement);
        router.get("pos-application/{id}/photos-needed", this::photosNeeded);
        router.post("pos-application/{id}/photos", r -> photo(r, "d1GroupPhoto", 128));
        router.post("pos-application/{id}/iou", r -> photo(r, "iouIdentifier", 16));
        router.get("pos-product/{productId}", this::product);
        router.get("pos-product/{productId}/proviso", this::proviso);
        router.get("purpose", this::purposes);
        router.post("pos-scanner/concessional", this::concessional);
    }

    /**
     * fastjson of PosApplication (productId, userId, principal, repayments, instalmentPurposeId,
     * productName, itemPrice, packages, downPayment) -> {"id"}; the timeline gets an event.
     */
    private Reply addApplication(Request r) throws Fail {
        Store.UserRecord user = auth(r);
        JSONObject f = r.fields();
        checkApplicant(user, f);
        String productId = required(f, "productId");
        JSONObject product = data.posProduct(productId);
        if (product == null) {
            throw bad("PRODUCT_NOT_FOUND", "产品不存在或已下架");
        }
        checkPrincipal(f, product);
        int repayments = f.getIntValue("repayments");
        if (!product.getJSONArray("repaymentMonths").contains(repayments)) {
            throw bad("REPAYMENTS_INVALID", "请选择分期期数");
        }
        checkNoOpenApplication(user);
        f.put("userId", user.id);
        f.remove("id");
        String name = text(f, "productName") != null ? text(f, "productName") : product.getString("name");
        Store.ApplicationRecord app = store.addApplication(Store.TYPE_POS, user.id, f,
                "分期申请已提交：" + name + " " + (int) f.getDoubleValue("principal") + "元，分" + repayments + "期");
        Store.EventRecord event = store.event(user.id, app.eventId);
        event.data.put("productType", "MobileCredit");
        JSONObject reply = new JSONObject(true);
        reply.put("id", app.id);
        return Reply.ok(reply);
    }

    private Reply cancel(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_POS);
        JSONObject reply = new JSONObject(true);
        reply.put("success", !app.agreementSigned && store.cancelApplication(app.id, "分期申请已取消"));
        return Reply.ok(reply);
    }

    /**
     * ?type=query: the signed agreement's page address {"url"}; ?type=create: the agreement to
     * sign {"html", "type"}, where type 0 asks the user to set a password first (an account made by
     * an SMS-code login has none) and 1 asks for the password.
     */
    private Reply getAgreement(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_POS);
        JSONObject reply = new JSONObject(true);
        if ("query".equals(r.query("type"))) {
            if (!app.agreementSigned) {
                throw bad("AGREEMENT_NOT_SIGNED", "合同尚未签署");
            }
            reply.put("url", baseUrl(r) + "/html/agreement/" + app.id);
        } else {
            Store.UserRecord user = store.user(app.userId);
            reply.put("html", agreementText("pos", app));
            reply.put("type", user.password == null ? 0 : 1);
        }
        return Reply.ok(reply);
    }

    /** {"userId", "password"}: the account password signs the agreement. */
    private Reply putAgreement(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_POS);
        if (app.cancelled) {
            throw bad("APPLICATION_CANCELLED", "申请已取消");
        }
        checkPassword(store.user(app.userId), text(r.fields(), "password"));
        sign(app, "分期合同已签署，等待商户发货");
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        return Reply.ok(reply);
    }

    /**
     * ?key=d1group: whether the lender still needs the D1 group photo for this application (the
     * product asks for one and none has come). The answer is a scalar data.
     */
    private Reply photosNeeded(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_POS);
        String key = required(r.fields(), "key");
        boolean needed;
        if ("d1group".equals(key)) {
            needed = data.posD1GroupPhoto(app.fields.getString("productId")) && !app.photos.containsKey("d1GroupPhoto");
        } else if ("iou".equals(key)) {
            needed = !app.photos.containsKey("iouIdentifier");
        } else {
            needed = !app.photos.containsKey(key);
        }
        return Reply.ok(needed);
    }

    /** A photo of the application (PhotoUploader: the photo in Base64 under its key). */
    private Reply photo(Request r, String key, int actionBit) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_POS);
        takePhoto(jsonBody(r), key, app.photos, key);
        store.clearAction(app.userId, Store.TYPE_POS, actionBit);
        return message("上传成功");
    }

    /** ?merchantStoreId=...: the product as ProductParser reads it. */
    private Reply product(Request r) throws Fail {
        JSONObject product = data.posProduct(r.param("productId"));
        if (product == null) {
            throw new Fail(Reply.notFound("产品不存在或已下架"));
        }
        product.put("merchantStoreId", r.query("merchantStoreId"));
        return Reply.ok(product);
    }

    private Reply proviso(Request r) throws Fail {
        JSONObject proviso = data.proviso(r.param("productId"));
        if (proviso == null) {
            throw new Fail(Reply.notFound("产品不存在或已下架"));
        }
        return Reply.ok(proviso);
    }

    private Reply purposes(Request r) {
        JSONObject reply = new JSONObject(true);
        reply.put("items", data.purposes());
        return Reply.ok(reply);
    }

    /** A zero-fee coupon code: {"userId", "qrcode"} -> {productId, merchantStoreId} (ZeroFeesScanner). */
    private Reply concessional(Request r) throws Fail {
        auth(r);
        JSONObject scanner = data.concessional(required(r.fields(), "qrcode"));
        if (scanner == null) {
            throw bad("COUPON_INVALID", "无效的免息券");
        }
        return Reply.ok(scanner);
    }
}
