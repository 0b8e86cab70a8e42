/*
 * Combines several CLMultiProduct variants, one per repayment period, into a single product.
 * loadProducts derives the overall principal range and the list of available periods from the
 * variants, and Repayment delegates to the variant whose period count matches the requested month.
 * Only the variants go through the Parcel after the Product fields; the derived values are rebuilt
 * when it is read.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import im.fenqi.android.api.parser.CashLoanApplicationJsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CashLoanProduct extends Product {


    private int[]               repaymentMonths;

    private CLMultiProduct[]    clMultiProducts;

    @JSONField(serialize = false, deserialize = false)
    protected MonthlyRepayment schedule;

    private CashLoanProduct(Parcel in) {
        super(in);
        clMultiProducts = in.createTypedArray(CLMultiProduct.CREATOR);
        loadProducts(clMultiProducts);
    }

    public CashLoanProduct(CLMultiProduct[] clMultiProducts) {
        loadProducts(clMultiProducts);
    }

    /**
     * Step comes from the first variant only, while the range widens to the smallest minimum and
     * largest maximum. Example: variants 500 to 3000 over 3 periods and 1000 to 5000 over 6 give
     * 500 to 5000 and repaymentMonths [3, 6]. A null or empty array leaves repaymentMonths null,
     * so checkValid returns false.
     */
    private void loadProducts(CLMultiProduct[] clMultiProducts) {
        this.clMultiProducts = clMultiProducts;
        if (clMultiProducts != null && clMultiProducts.length > 0) {
            setMaxPrincipal(clMultiProducts[0].maxPrincipal);
            setMinPrincipal(clMultiProducts[0].minPrincipal);
            setStep(clMultiProducts[0].step);
            repaymentMonths = new int[clMultiProducts.length];
            int index = 0;
            for (CLMultiProduct cl : clMultiProducts) {
                setMinPrincipal(minPrincipal > cl.minPrincipal ? cl.minPrincipal : minPrincipal);
                setMaxPrincipal(maxPrincipal < cl.maxPrincipal ? cl.maxPrincipal : maxPrincipal);
                repaymentMonths[index] = cl.getPeriods();
                index++;
            }
        }
    }


    @Override
    public MonthlyRepayment Repayment(int applyMonth, double principal) {
        if (schedule == null) {
            schedule = new MonthlyRepayment();
        }
        schedule.clean();
        // Takes the first variant whose periods equal applyMonth; with no match the cleaned
        // schedule is returned.
        for (CLMultiProduct t : clMultiProducts) {
            if (t.getPeriods() != applyMonth) {
                continue;
            }
            // The field now points at the variant's own schedule object, so the next call cleans
            // and reuses that shared instance.
            schedule = t.Repayment(applyMonth, principal);
            break;
        }
        return schedule;
    }

    @Override
    public boolean checkValid() {
        return repaymentMonths != null && repaymentMonths.length > 0;
    }

    public CLMultiProduct[] getClMultiProducts() {
        return clMultiProducts;
    }

    public int[] getRepaymentMonths() {
        return repaymentMonths;
    }

    @Override
    public Application parseApplication(JSONObject ins) throws JSONException {
        return new CashLoanApplicationJsonParser().Create(ins);
    }

    public static final Parcelable.Creator<CashLoanProduct> CREATOR = new Parcelable.Creator<CashLoanProduct>() {
        @Override
        public CashLoanProduct createFromParcel(Parcel in) {
            return new CashLoanProduct(in);
        }

        @Override
        public CashLoanProduct[] newArray(int size) {
            return new CashLoanProduct[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(clMultiProducts, flags);
    }
}
