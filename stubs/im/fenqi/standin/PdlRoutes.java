// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. The payday-loan host ("host_pdl", api/client/PaydayLoanClient with
// the api2 wrappers PaydayloanApplicationApi, PaydayloanProductApi, PdlUserApi and NoticeFormApi):
// products, applications and quick applications, agreements, the money transfer confirmed by an
// SMS code, the repayment bill, job certificates and the notice form.
package im.fenqi.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PdlRoutes extends Routes {
    private static final long DAY = 24L * 60 * 60 * 1000;

    public PdlRoutes(Store store, ProductData data) {
        super(store, data);
    }

    @Override
    public void register(Router router) {
        router.post("pdl-application", this::addApplication);
        router.put("pdl-application/{id}/cancel", this::cancel);
        router.get("pdl-application/{id}/agreement", this::getAgreement);
        router.put("pdl-application/{id}/agreement", this::putAgreement);
        router.put("pdl-application/{id}/moneyTransfer", this::moneyTransfer);
        router.put("pdl-application/{id}/validationCode", this::confirmTransfer);
        router.get("pdl-product", this::defaultProduct);
        router.get("pdl-product/{productId}", this::product);
        router.put("pdl-user/{userId}/product", this::quickApply);
        router.post("pdl-user/{userId}/repayment", this::changeRepayment);
        router.get("pdl-user/{userId}/summarizedBill", this::bill);
        router.get("pdl-user/{userId}/attachment/jobcertificate/required", this::requiredAttachments);
        router.post("pdl-user/{userId}/attachment", this::attachments);
        router.post("notice-form", this::noticeForm);
    }

    /** The product id the app sends; the default product comes with the marker id "default_paydayloan". */
    private String productId(String id) {
        return id == null || "default_paydayloan".equals(id) ? data.defaultPdlProductId() : id;
    }

    /**
     * fastjson of PaydayloanApplication (productId, userId, principal, loanDay, monthlyPay,
     * marketingDec) -> {"id"}; the sum due is worked out from the product.
     */
    private Reply addApplication(Request r) throws Fail {
        return Reply.ok(apply(auth(r), r.fields()));
    }

    /** NavigationApply's quick apply with the default product: the same, under the user's path. */
    private Reply quickApply(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("userId"));
        return Reply.ok(apply(user, r.fields()));
    }

    private JSONObject apply(Store.UserRecord user, JSONObject f) throws Fail {
        checkApplicant(user, f);
        // The app sends no product id: the product is the one of the payday-loan code the user scanned.
        String productId = productId(text(f, "productId") != null ? text(f, "productId") : user.pdlProductId);
        JSONObject product = data.pdlProduct(productId);
        if (product == null) {
            throw bad("PRODUCT_NOT_FOUND", "产品不存在或已下架");
        }
        double principal = checkPrincipal(f, product);
        int loanDay = f.getIntValue("loanDay");
        if (loanDay < product.getIntValue("minLoanDays") || loanDay > product.getIntValue("maxLoanDays")) {
            throw bad("LOAN_DAY_INVALID", "借款天数需在" + product.getIntValue("minLoanDays") + "到"
                    + product.getIntValue("maxLoanDays") + "天之间");
        }
        checkNoOpenApplication(user);
        f.put("userId", user.id);
        f.put("productId", productId);
        f.remove("id");
        if (productId.equals(user.pdlProductId) && user.pdlFactoryName != null) {
            f.put("factoryName", user.pdlFactoryName);
        }
        f.put("repaymentDue", Math.ceil(principal + principal * product.getDoubleValue("dailyRate") * loanDay));
        Store.ApplicationRecord app = store.addApplication(Store.TYPE_PDL, user.id, f,
                "借款申请已提交：" + (int) principal + "元，" + loanDay + "天");
        store.event(user.id, app.eventId).data.put("productType", "PaydayLoan");
        JSONObject reply = new JSONObject(true);
        reply.put("id", app.id);
        return reply;
    }

    private Reply cancel(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_PDL);
        JSONObject reply = new JSONObject(true);
        reply.put("success", !app.moneyTransferred && store.cancelApplication(app.id, "借款申请已取消"));
        return Reply.ok(reply);
    }

    /**
     * ?type=agreement: the signed agreement's page {"url"}; agreement_pre: the loan agreement to
     * sign {"html"}; serviceAgreement: the service agreement {"html"}.
     */
    private Reply getAgreement(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_PDL);
        String type = r.query("type");
        JSONObject reply = new JSONObject(true);
        if ("agreement".equals(type)) {
            if (!app.agreementSigned) {
                throw bad("AGREEMENT_NOT_SIGNED", "协议尚未签署");
            }
            reply.put("url", baseUrl(r) + "/html/agreement/" + app.id);
        } else if ("serviceAgreement".equals(type)) {
            reply.put("html", agreementText("service", app));
        } else {
            reply.put("html", agreementText("pdl", app));
        }
        return Reply.ok(reply);
    }

    private Reply putAgreement(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_PDL);
        if (app.cancelled) {
            throw bad("APPLICATION_CANCELLED", "申请已取消");
        }
        checkPassword(store.user(app.userId), text(r.fields(), "password"));
        sign(app, "借款协议已签署");
        JSONObject reply = new JSONObject(true);
        reply.put("success", true);
        return Reply.ok(reply);
    }

    /**
     * {"password"}: the borrower confirms the transfer with the password; an SMS code (asked for
     * next through POST validationCode) completes it. PaydayloanApplicationApi hands success on only
     * for no content.
     */
    private Reply moneyTransfer(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_PDL);
        if (app.cancelled) {
            throw bad("APPLICATION_CANCELLED", "申请已取消");
        }
        checkPassword(store.user(app.userId), text(r.fields(), "password"));
        app.fields.put("transferConfirmedByPassword", true);
        return Reply.empty();
    }

    /** {"mobile", "code"}: the SMS code issued to the borrower completes the transfer and signs. */
    private Reply confirmTransfer(Request r) throws Fail {
        Store.ApplicationRecord app = ownApplication(r, r.param("id"), Store.TYPE_PDL);
        if (!app.fields.getBooleanValue("transferConfirmedByPassword")) {
            throw bad("TRANSFER_NOT_CONFIRMED", "请先输入密码确认借款");
        }
        Store.UserRecord user = store.user(app.userId);
        if (!store.useSmsCode(user.mobile, text(r.fields(), "code"))) {
            throw bad("CODE_INVALID", "验证码错误或已过期");
        }
        app.moneyTransferred = true;
        app.fields.put("transferred", System.currentTimeMillis());
        sign(app, "借款已确认，等待放款");
        // The loan now has a bill: the event's action opens it (UploadEventParser.couldViewRepaymentBill).
        Store.EventRecord event = store.event(app.userId, app.eventId);
        if (event != null) {
            event.appAction = 1 << 22;
        }
        return Reply.empty();
    }

    private Reply defaultProduct(Request r) throws Fail {
        JSONObject product = data.pdlProduct(data.defaultPdlProductId());
        if (product == null) {
            throw new Fail(Reply.notFound("暂无可申请的产品"));
        }
        return Reply.ok(product);
    }

    private Reply product(Request r) throws Fail {
        JSONObject product = data.pdlProduct(productId(r.param("productId")));
        if (product == null) {
            throw new Fail(Reply.notFound("产品不存在或已下架"));
        }
        return Reply.ok(product);
    }

    /** The loan transferred and not yet repaid: the user's bill. */
    private Store.ApplicationRecord billApplication(Store.UserRecord user) throws Fail {
        Store.ApplicationRecord found = null;
        for (Store.ApplicationRecord a : store.applications(user.id, Store.TYPE_PDL)) {
            if (a.moneyTransferred && !a.cancelled) {
                found = a;
            }
        }
        if (found == null) {
            throw new Fail(Reply.notFound("暂无待还账单"));
        }
        return found;
    }

    /** RepaymentInfo.initByJsonObject: payDate, totalRepayment, minRepayment, customizedRepayment... */
    private Reply bill(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("userId"));
        Store.ApplicationRecord app = billApplication(user);
        double total = app.fields.getDoubleValue("repaymentDue");
        long payDate = app.fields.getLongValue("transferred") + app.fields.getIntValue("loanDay") * DAY;
        JSONObject reply = new JSONObject(true);
        reply.put("appId", app.id);
        reply.put("payDate", payDate);
        reply.put("totalRepayment", total);
        reply.put("minRepayment", Math.ceil(total * data.pdlMinRepaymentRate()));
        reply.put("repaymentCustomizationEnable", true);
        reply.put("customizedRepayment", user.customizedRepayment != null ? user.customizedRepayment : total);
        reply.put("witholdDate", payDate);
        reply.put("deductionsRule", data.pdlDeductionsRule());
        return Reply.ok(reply);
    }

    /** Form field "repayment": the sum to be withheld, between the smallest repayment and the total. */
    private Reply changeRepayment(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("userId"));
        Store.ApplicationRecord app = billApplication(user);
        double total = app.fields.getDoubleValue("repaymentDue");
        double min = Math.ceil(total * data.pdlMinRepaymentRate());
        double sum;
        try {
            sum = Double.parseDouble(required(r.fields(), "repayment"));
        } catch (NumberFormatException e) {
            throw bad("REPAYMENT_INVALID", "请输入还款金额");
        }
        if (sum < min || sum > total) {
            throw bad("REPAYMENT_INVALID", "还款金额需在" + (int) min + "到" + total + "元之间");
        }
        user.customizedRepayment = sum;
        return message("还款金额已修改");
    }

    private Reply requiredAttachments(Request r) throws Fail {
        authSelf(r, r.param("userId"));
        JSONObject reply = new JSONObject(true);
        reply.put("items", data.pdlRequiredAttachments());
        return Reply.ok(reply);
    }

    /** A JSON array of {name, type, content: Base64}, one per job certificate. */
    private Reply attachments(Request r) throws Fail {
        Store.UserRecord user = authSelf(r, r.param("userId"));
        JSONArray list = r.jsonArray();
        if (list == null || list.isEmpty()) {
            throw bad("BAD_BODY", "请上传证明材料");
        }
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            String key = "attachment-" + item.getString("type") + "-" + item.getString("name");
            takePhoto(item, "content", user.photos, key);
            JSONObject record = new JSONObject(true);
            record.put("name", item.getString("name"));
            record.put("type", item.getIntValue("type"));
            record.put("photo", key);
            user.attachments.removeIf(a -> key.equals(a.getString("photo")));
            user.attachments.add(record);
        }
        store.clearAction(user.id, Store.TYPE_PDL, 0x40);
        return message("证明材料已上传");
    }

    /** NoticeFormApi: {"userId", "eNoticeForm": Base64}. */
    private Reply noticeForm(Request r) throws Fail {
        Store.UserRecord user = auth(r);
        JSONObject payload = jsonBody(r);
        checkApplicant(user, payload);
        takePhoto(payload, "eNoticeForm", user.photos, "eNoticeForm");
        store.clearAction(user.id, Store.TYPE_PDL, 0x100);
        return message("告知书已上传");
    }
}
