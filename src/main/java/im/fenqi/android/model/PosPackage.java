/*
 * Holds one selectable package within a POS product: identity and grouping strings, a priority, a
 * selected flag and an array of RepaymentTable rows. It is passed between Android components as a
 * Parcel, and the Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * with the boolean carried as an int. Repayment fills a caller-supplied MonthlyRepayment from the
 * package's table. testCase fills every field with generated values, taking the repayment table
 * from a PosProduct.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;
import java.util.UUID;

public class PosPackage implements Parcelable {

    private boolean select;
    private int priority;
    private String id;
    private String name;
    private String desc;
    private String groupId;
    private String groupName;
    private RepaymentTable[] repaymentTable;

    public PosPackage() {
    }

    /**
     * Reads mirror writeToParcel field for field; reordering either side assigns every later value
     * to the wrong field.
     */
    public PosPackage(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        priority = in.readInt();
        // 1 means selected; any other int reads as false.
        select = in.readInt() == 1;
        repaymentTable = in.createTypedArray(RepaymentTable.CREATOR);
    }

    public static final Creator<PosPackage> CREATOR = new Creator<PosPackage>() {
        @Override
        public PosPackage createFromParcel(Parcel in) {
            return new PosPackage(in);
        }

        @Override
        public PosPackage[] newArray(int size) {
            return new PosPackage[size];
        }
    };

    /**
     * Resets the caller's result, records term and principal, then takes baseMonthPay from the
     * first row whose principal equals the argument exactly. totalPeriods is stored but plays no
     * part in choosing the row. If no row matches, month pay keeps whatever init left. Example:
     * with rows for principals 2000 and 3000, a call with 3000.0 takes the second row's pay.
     */
    public void Repayment(int totalPeriods, double principal, MonthlyRepayment result) {
        result.init();
        result.setMonth(totalPeriods);
        result.setBorrow(principal);

        for (RepaymentTable table : getRepaymentTable()) {
            if (table.getPrincipal() == principal) {
                result.setMonthPay(table.getBaseMonthPay());
                break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeInt(priority);
        dest.writeInt(select ? 1 : 0);
        dest.writeTypedArray(repaymentTable, flags);
    }

    public String getDesc() {
        return desc;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public RepaymentTable[] getRepaymentTable() {
        return repaymentTable;
    }

    public boolean isSelect() {
        return select;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRepaymentTable(RepaymentTable[] repaymentTable) {
        this.repaymentTable = repaymentTable;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Fills the package with generated values: a random UUID id, name and description prefixed
     * from it, a random priority that can be negative, the product's own repayment table array,
     * and selected set to true.
     */
    public void testCase(PosProduct posProduct, String groupId) {
        id = UUID.randomUUID().toString();
        name = "test" + id;
        desc = "desc" + id;
        this.groupId = groupId;
        priority = new Random().nextInt();
        groupName = "group" + groupId;
        repaymentTable = posProduct.getRepaymentTable();
        select = true;
    }
}
