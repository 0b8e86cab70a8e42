// Stand-in for the lender's backend servers (hosts host, host_pos, host_pdl, host_cal, host_ubt),
// which cannot be had here. The data only a real lender has (POS products and packages, purposes,
// provisos, payday-loan products, cash-loan products and packages, enum types, banks by card
// prefix, merchant QR codes, HTML pages, agreement texts) comes from the small data file
// stubs/im/fenqi/standin/products.json. stubs/ is a Maven source root, whose non-Java files are
// not copied to the class path, so the file is read from the source path relative to the working
// directory first and from the class path after that. Repayment tables are worked out here from
// the rates the file gives.
package im.fenqi.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ProductData {
    public static final String SOURCE_PATH = "stubs/im/fenqi/standin/products.json";
    public static final String RESOURCE = "/im/fenqi/standin/products.json";

    private final JSONObject root;
    private volatile String minAppVersion;

    public ProductData(JSONObject root) {
        this.root = root;
        this.minAppVersion = root.getString("minAppVersion");
    }

    public static ProductData load() throws IOException {
        InputStream in = null;
        File file = new File(SOURCE_PATH);
        if (file.isFile()) {
            in = new FileInputStream(file);
        } else {
            in = ProductData.class.getResourceAsStream(RESOURCE);
        }
        if (in == null) {
            throw new IOException("stand-in data file not found: " + file.getAbsolutePath()
                    + " (nor " + RESOURCE + " on the class path)");
        }
        try {
            String text = new String(Request.readAll(in), StandardCharsets.UTF_8);
            return new ProductData(JSON.parseObject(text, Feature.OrderedField));
        } finally {
            in.close();
        }
    }

    private JSONObject section(String name) {
        JSONObject s = root.getJSONObject(name);
        return s == null ? new JSONObject(true) : s;
    }

    private static JSONObject copy(JSONObject o) {
        return o == null ? null : JSON.parseObject(o.toJSONString(), Feature.OrderedField);
    }

    public boolean cashLoanWhiteListByDefault() {
        return section("cashLoan").getBooleanValue("whiteListByDefault");
    }

    /** The lowest app version the stand-in serves; older apps get HTTP 405 (update notice). */
    public String minAppVersion() {
        return minAppVersion;
    }

    public void setMinAppVersion(String version) {
        this.minAppVersion = version;
    }

    // ---- platform

    /** The scanner answer for a merchant QR code (PosScanner or PaydayloanScanner fields), or null. */
    public JSONObject scanner(String qrCode) {
        return copy(section("qrCodes").getJSONObject(qrCode));
    }

    public JSONArray enumType(String type) {
        return section("enumTypes").getJSONArray(type);
    }

    /** {bankName, buckleFlag} for the bank whose card prefix starts the number, or null. */
    public JSONObject bank(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }
        String number = cardNumber.replaceAll("\\s", "");
        JSONObject best = null;
        int bestLength = 0;
        JSONArray banks = root.getJSONArray("banks");
        if (banks == null) {
            return null;
        }
        for (int i = 0; i < banks.size(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            JSONArray prefixes = bank.getJSONArray("prefixes");
            for (int j = 0; j < prefixes.size(); j++) {
                String prefix = prefixes.getString(j);
                if (number.startsWith(prefix) && prefix.length() > bestLength) {
                    best = bank;
                    bestLength = prefix.length();
                }
            }
        }
        if (best == null) {
            return null;
        }
        JSONObject result = new JSONObject(true);
        result.put("bankName", best.getString("bankName"));
        result.put("buckleFlag", best.getBooleanValue("buckleFlag"));
        return result;
    }

    public String page(String name) {
        return section("pages").getString(name);
    }

    public String agreementTemplate(String kind) {
        return section("agreements").getString(kind);
    }

    /** Fills {key} placeholders of a template with the values given. */
    public static String fill(String template, Map<String, Object> values) {
        String text = template == null ? "" : template;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            text = text.replace("{" + e.getKey() + "}", e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        return text;
    }

    // ---- POS

    public JSONArray purposes() {
        JSONArray a = section("pos").getJSONArray("purposes");
        return a == null ? new JSONArray() : a;
    }

    /**
     * A POS product as ProductParser reads it: id, minPrincipal, maxPrincipal, step,
     * repaymentMonths, items, repaymentTable (one row per period count and principal step:
     * totalPeriods, principal, rate, baseMonthPay, fee, feePayTimes), principals, downPayment and
     * packages (PosPackageParser: id, name, desc, groupId, groupName, priority, select,
     * repaymentTable of principal and repayment). Null when the file has no such product.
     */
    public JSONObject posProduct(String productId) {
        JSONObject spec = copy(section("pos").getJSONObject("products").getJSONObject(productId));
        if (spec == null) {
            return null;
        }
        double min = spec.getDoubleValue("minPrincipal");
        double max = spec.getDoubleValue("maxPrincipal");
        int step = spec.getIntValue("step");
        double rate = spec.getDoubleValue("monthlyRate");
        double feeRate = spec.getDoubleValue("monthlyFeeRate");
        JSONArray months = spec.getJSONArray("repaymentMonths");
        JSONArray table = new JSONArray();
        for (int m = 0; m < months.size(); m++) {
            int periods = months.getIntValue(m);
            for (double p = min; p <= max; p += step) {
                JSONObject row = new JSONObject(true);
                row.put("totalPeriods", periods);
                row.put("principal", p);
                row.put("rate", rate);
                row.put("baseMonthPay", money(p / periods + p * rate));
                row.put("fee", money(p * feeRate));
                row.put("feePayTimes", periods);
                table.add(row);
            }
        }
        JSONObject product = new JSONObject(true);
        product.put("id", productId);
        product.put("name", spec.getString("name"));
        product.put("minPrincipal", min);
        product.put("maxPrincipal", max);
        product.put("step", step);
        product.put("repaymentMonths", months);
        product.put("items", spec.getJSONArray("items"));
        product.put("repaymentTable", table);
        if (spec.containsKey("principals")) {
            product.put("principals", spec.getJSONArray("principals"));
        }
        product.put("downPayment", spec.getBooleanValue("downPayment"));
        JSONArray packages = spec.getJSONArray("packages");
        if (packages != null) {
            product.put("packages", packagesWithTables(packages, min, max, step));
        }
        return product;
    }

    /** Whether the lender asks for a D1 group photo (applicant with the store's staff) for the product. */
    public boolean posD1GroupPhoto(String productId) {
        JSONObject spec = section("pos").getJSONObject("products").getJSONObject(productId);
        return spec != null && spec.getBooleanValue("d1GroupPhoto");
    }

    /** The proviso (title, subtitle, items) shown before a POS product, or null. */
    public JSONObject proviso(String productId) {
        JSONObject spec = section("pos").getJSONObject("products").getJSONObject(productId);
        return spec == null ? null : copy(spec.getJSONObject("proviso"));
    }

    /** The zero-fee (concessional) product a coupon code opens ({productId, merchantStoreId}), or null. */
    public JSONObject concessional(String code) {
        return copy(section("pos").getJSONObject("concessional").getJSONObject(code));
    }

    private static JSONArray packagesWithTables(JSONArray packages, double min, double max, int step) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < packages.size(); i++) {
            JSONObject spec = packages.getJSONObject(i);
            JSONObject pkg = new JSONObject(true);
            double monthlyRate = spec.getDoubleValue("monthlyRate");
            for (Map.Entry<String, Object> e : spec.entrySet()) {
                if (!"monthlyRate".equals(e.getKey())) {
                    pkg.put(e.getKey(), e.getValue());
                }
            }
            JSONArray table = new JSONArray();
            for (double p = min; p <= max; p += step) {
                JSONObject row = new JSONObject(true);
                row.put("principal", p);
                row.put("repayment", money(p * monthlyRate));
                table.add(row);
            }
            pkg.put("repaymentTable", table);
            result.add(pkg);
        }
        return result;
    }

    // ---- payday loan

    public String defaultPdlProductId() {
        return section("pdl").getString("defaultProduct");
    }

    /**
     * A payday-loan product as PaydayloanProductConverter reads it: minPrincipal, maxPrincipal,
     * step, defaultPrincipal, minLoanDays, maxLoanDays, defaultLoanDays and monthlyPay, the sum to
     * pay back for every principal step and loan day, row by principal step (what
     * PaydayloanProduct.checkValid and NavigationApply's index expect). Null for an unknown id.
     */
    public JSONObject pdlProduct(String productId) {
        JSONObject spec = copy(section("pdl").getJSONObject("products").getJSONObject(productId));
        if (spec == null) {
            return null;
        }
        double min = spec.getDoubleValue("minPrincipal");
        double max = spec.getDoubleValue("maxPrincipal");
        int step = spec.getIntValue("step");
        int minDays = spec.getIntValue("minLoanDays");
        int maxDays = spec.getIntValue("maxLoanDays");
        double dailyRate = spec.getDoubleValue("dailyRate");
        JSONArray pay = new JSONArray();
        for (double p = min; p <= max; p += step) {
            for (int d = minDays; d <= maxDays; d++) {
                pay.add((int) Math.ceil(p + p * dailyRate * d));
            }
        }
        JSONObject product = new JSONObject(true);
        product.put("id", productId);
        product.put("minPrincipal", min);
        product.put("maxPrincipal", max);
        product.put("step", step);
        product.put("defaultPrincipal", spec.getDouble("defaultPrincipal"));
        product.put("minLoanDays", minDays);
        product.put("maxLoanDays", maxDays);
        product.put("defaultLoanDays", spec.getInteger("defaultLoanDays"));
        product.put("monthlyPay", pay);
        product.put("dailyRate", dailyRate);
        return product;
    }

    /** The share of the sum due that the smallest repayment must reach. */
    public double pdlMinRepaymentRate() {
        return section("pdl").getDoubleValue("minRepaymentRate");
    }

    /** The job certificates a payday loan asks for ({name, type}, AttachmentJsonParser). */
    public JSONArray pdlRequiredAttachments() {
        JSONArray a = section("pdl").getJSONArray("requiredAttachments");
        return a == null ? new JSONArray() : a;
    }

    /** The late-payment rules the repayment summary shows. */
    public JSONArray pdlDeductionsRule() {
        JSONArray a = section("pdl").getJSONArray("deductionsRule");
        return a == null ? new JSONArray() : a;
    }

    // ---- cash loan

    /**
     * The cash-loan products, one per period count, as CLMultiProductJsonParser reads them: id,
     * minPrincipal, maxPrincipal, step, periods, repaymentTable (baseMonthPay, principal, fee) and
     * packageTable (CLPackageJsonParser: id, name, desc, groupId, groupName, priority, select,
     * calculateType, amount, repaymentTable of principal and repayment).
     */
    public JSONArray cashLoanProducts() {
        JSONArray specs = section("cashLoan").getJSONArray("products");
        JSONArray result = new JSONArray();
        if (specs == null) {
            return result;
        }
        for (int i = 0; i < specs.size(); i++) {
            JSONObject spec = specs.getJSONObject(i);
            double min = spec.getDoubleValue("minPrincipal");
            double max = spec.getDoubleValue("maxPrincipal");
            int step = spec.getIntValue("step");
            int periods = spec.getIntValue("periods");
            double rate = spec.getDoubleValue("monthlyRate");
            double feeRate = spec.getDoubleValue("monthlyFeeRate");
            JSONArray table = new JSONArray();
            for (double p = min; p <= max; p += step) {
                JSONObject row = new JSONObject(true);
                row.put("principal", (int) p);
                row.put("baseMonthPay", money(p / periods + p * rate));
                row.put("fee", money(p * feeRate));
                table.add(row);
            }
            JSONObject product = new JSONObject(true);
            product.put("id", spec.getString("id"));
            product.put("minPrincipal", min);
            product.put("maxPrincipal", max);
            product.put("step", step);
            product.put("periods", periods);
            product.put("repaymentTable", table);
            JSONArray packages = spec.getJSONArray("packages");
            if (packages != null) {
                product.put("packageTable", packagesWithTables(packages, min, max, step));
            }
            result.add(product);
        }
        return result;
    }

    static double money(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
