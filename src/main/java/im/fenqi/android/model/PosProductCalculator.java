/*
 * Turns a product's items, principal amounts and packages into seek bar positions and borrow
 * amounts. The constructor groups packages by group id in the order each group first appears.
 * selectItem must be called first: it stores the item and recomputes the seek bar max and the
 * principal index range, which calculateBorrowMoney and getBorrowMoneySeekBarProgress both read.
 * Step mode applies when the product has a positive step and no principals, and counts whole steps
 * up from the item minimum. Otherwise a progress value is an offset into the principals array,
 * counted from principalStartIndex. Package selections live in the groups and are summed into a
 * MonthlyRepayment.
 */
package im.fenqi.android.model;

import im.fenqi.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PosProductCalculator {

    private PosProduct product;
    private double borrowMoney;
    private int borrowMoneySeekBarMax = 0;
    /**
     * Index range into the product principals covered by the selected item; it stays -1 until
     * computeSeekBarMax finds a bound.
     */
    private int principalStartIndex = -1;
    private int principalEndIndex = -1;
    private boolean needInputDownPayment;
    private ArrayList<PackageGroup<PosPackage>> posPackageGroups;

    private Item selectedItem;

    public PosProductCalculator(PosProduct product) {
        this.product = product;
        // With no packages, posPackageGroups stays null, and needShowPackage reports false.
        if (this.product.getPackages() != null && this.product.getPackages().length > 0) {
            LinkedHashMap<String, ArrayList<PosPackage>> groupMap = new LinkedHashMap<String, ArrayList<PosPackage>>();
            for (PosPackage pkg : this.product.getPackages()) {
                ArrayList<PosPackage> group = groupMap.get(pkg.getGroupId());
                if (group == null) {
                    group = new ArrayList<PosPackage>();
                    groupMap.put(pkg.getGroupId(), group);
                }
                group.add(pkg);
            }
            posPackageGroups = new ArrayList<PackageGroup<PosPackage>>();
            Iterator<String> iterator = groupMap.keySet().iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                posPackageGroups.add(new PackageGroup<PosPackage>(id, groupMap.get(id)));
            }
        }
    }

    /**
     * Out-of-range progress or no selected item gives 0. In step mode, an item min of 1000, a step
     * of 500 and progress 3 give 2500. In principal mode, the result is the principal at
     * principalStartIndex + progress.
     */
    private double calculateBorrowMoney(int progress) {
        double money = 0;
        if (selectedItem == null || progress < 0 || progress > borrowMoneySeekBarMax) {
            return money;
        }

        if (isStepMode()) {
            money = selectedItem.getMin() + product.getStep() * progress;
        } else if (principalStartIndex != -1) {
            int index = principalStartIndex + progress;
            if (index >= 0 && index <= product.getPrincipals().length) {
                money = product.getPrincipals()[index];
            }
        }
        return money;
    }

    private boolean isStepMode() {
        return (product.getStep() > 0 && (product.getPrincipals() == null
                || product.getPrincipals().length == 0));
    }

    private int computeSeekBarMax() {
        int max = 0;
        if (selectedItem == null) {
            return max;
        }

        // Reset so the previous item's range cannot carry over.
        principalStartIndex = -1;
        principalEndIndex = -1;
        if (isStepMode()) {
            // Truncates: min 1000, max 4200 and step 500 give 3200 / 500 = 6, so 4200 itself has
            // no position.
            max = (int) ((selectedItem.getMax() - selectedItem.getMin()) / product.getStep());
        } else if (product.getPrincipals() != null && product.getPrincipals().length != 0) {
            int[] principals = product.getPrincipals();

            LogUtils.debug("PosProductCalculate", "item min:" + selectedItem.getMin() + " max:" + selectedItem.getMax());

            // The scan treats principals as ascending. The start is the first principal at least
            // min, and the end is the last principal not above max. For example, principals 1000,
            // 2000, 3000, 5000 with min 1500 and max 4000 give start 1 and end 2, so the max is 1.
            if (selectedItem.getMax() > selectedItem.getMin()) {
                for (int i = 0; i < principals.length; i++) {
                    if (principalStartIndex == -1 && selectedItem.getMin() <= principals[i]) {
                        principalStartIndex = i;
                    }

                    if (principalEndIndex == -1 && selectedItem.getMax() <= principals[i]) {
                        if (selectedItem.getMax() == principals[i]) {
                            principalEndIndex = i;
                        } else {
                            principalEndIndex = i - 1;
                        }
                    }
                }
            } else if (selectedItem.getMax() == selectedItem.getMin()) {
                // A fixed amount matches only an equal principal; if that amount repeats, the last
                // match wins.
                for (int i = 0; i < principals.length; i++) {
                    if (principals[i] == selectedItem.getMin()) {
                        principalStartIndex = i;
                        principalEndIndex = i;
                    }
                }
            }

            // A missing bound on one side is widened to that edge of the array. If both are
            // missing, the range stays -1 to -1 and the max is 0.
            if (principalStartIndex == -1 && principalEndIndex == -1) {
                LogUtils.error("PosProductCalculate", "not match!");
            } else if (principalStartIndex == -1) {
                principalStartIndex = 0;
            } else if (principalEndIndex == -1) {
                principalEndIndex = principals.length - 1;
            }

            if (principalEndIndex >= principalStartIndex) {
                max = principalEndIndex - principalStartIndex;
            }
        }
        return max;
    }

    /**
     * Keys by group id, so when two packages share a group the later one wins. A group absent from
     * the list has its current choice deselected; every other group selects the given package.
     */
    public void SelectPackages(ArrayList<PosPackage> newPkg) {
        LinkedHashMap<String, PosPackage> map = new LinkedHashMap<String, PosPackage>();
        for (PosPackage pkg : newPkg) {
            map.put(pkg.getGroupId(), pkg);
            LogUtils.debug("PosProductCalculate", "SelectPackages:" + pkg.getName());
        }

        for (PackageGroup<PosPackage> group : posPackageGroups) {
            PosPackage pkg = map.get(group.getId());
            if (pkg == null && group.getSelectPackage() != null) {
                group.selectPackage(group.getSelectPackage().getId(), false);
            } else if (pkg != null) {
                group.selectPackage(pkg.getId(), true);
            }
        }
    }

    public double getBorrowMoney() {
        return borrowMoney;
    }

    public int getBorrowMoneySeekBarMax() {
        return borrowMoneySeekBarMax;
    }

    /**
     * Inverse of calculateBorrowMoney, clamped to 0..max. Step mode truncates: with min 1000 and
     * step 500, an amount of 2300 gives 2. Principal mode rounds to the nearer principal: with
     * 1000, 2000, 3000, an amount of 2400 is below the 2500 midpoint, so it maps to index 1 before
     * principalStartIndex is subtracted.
     */
    public int getBorrowMoneySeekBarProgress(double borrowMoney) {
        int progress = 0;
        if (selectedItem == null) {
            return progress;
        }

        if (isStepMode()) {
            progress = (int) ((borrowMoney - selectedItem.getMin()) / product.getStep());
        } else {
            int matchAt = -1;
            int[] principals = product.getPrincipals();
            for (int i = 0; i < principals.length; i++) {
                // Only the first principal not below the amount decides the match; an amount above
                // all of them takes the last index.
                if (matchAt == -1 && borrowMoney <= principals[i]) {
                    if (i < 1 || borrowMoney >= principals[i]) {
                        matchAt = i;
                    } else {
                        if (borrowMoney < (principals[i] + principals[i - 1])/2) {
                            matchAt = i - 1;
                        } else {
                            matchAt = i;
                        }
                    }
                }
            }
            if (matchAt == -1) {
                matchAt = principals.length - 1;
            }
            progress = matchAt - principalStartIndex;
        }

        if (progress < 0) {
            progress = 0;
        } else if (progress > borrowMoneySeekBarMax) {
            progress = borrowMoneySeekBarMax;
        }
        return  progress;
    }

    /**
     * Returns null when nothing is selected. Otherwise it adds every group's clamped monthly
     * payment onto a plan whose feePay stays 0, so the result is legal.
     */
    public MonthlyRepayment getPackagesRepayment(int month, double moneyPerMonth) {
        if (getSelectPackagesCount() > 0) {
            MonthlyRepayment repay = new MonthlyRepayment();
            repay.setBorrow(moneyPerMonth);
            repay.setMonth(month);
            for (PackageGroup<PosPackage> group : posPackageGroups) {
                MonthlyRepayment groupRepay = group.getRepayment(month, moneyPerMonth);
                repay.setMonthPay(repay.getMonthPay() + groupRepay.getMonthPay());
            }
            return repay;
        }
        return null;
    }

    public ArrayList<PackageGroup<PosPackage>> getPosPackageGroups() {
        return posPackageGroups;
    }

    public Item getSelectItem() {
        return selectedItem;
    }

    /**
     * Returns null rather than an empty array when nothing is selected. Otherwise it returns ids
     * in group order, sized by the same count so every slot is filled.
     */
    public String[] getSelectPackages() {
        int count = getSelectPackagesCount();
        String[] packages = null;
        if (count > 0) {
            packages = new String[count];
            int i = 0;
            for (PackageGroup<PosPackage> group : posPackageGroups) {
                if (group.getSelectPackage() != null) {
                    packages[i++] = group.getSelectPackage().getId();
                }
            }
        }
        return packages;
    }

    public int getSelectPackagesCount() {
        int count = 0;
        if (!needShowPackage()) {
            return count;
        }

        for (PackageGroup<PosPackage> group : posPackageGroups) {
            if (group.getSelectPackage() != null) {
                count++;
            }
        }
        return count;
    }

    public boolean isNeedInputDownPayment() {
        return needInputDownPayment;
    }

    public boolean needShowPackage() {
        return posPackageGroups != null && posPackageGroups.size() > 0;
    }

    public void selectItem(int i) {
        if (i >= 0 && product.getItems() != null && i < product.getItems().length) {
            selectedItem = product.getItems()[i];

        } else {
            selectedItem = null;
        }
        borrowMoneySeekBarMax = computeSeekBarMax();
        // Index 0 never needs a down payment; any other index does when the product allows one.
        needInputDownPayment = (i != 0 && product.isDownPayment());
    }

    /**
     * Invalid progress falls back to position 0: the item minimum or the first principal in range,
     * or 0 when no item is selected.
     */
    public void setBorrowMoneySeekBarProgress(int progress) {
        if (selectedItem == null || progress < 0 || progress > borrowMoneySeekBarMax) {
            borrowMoney = calculateBorrowMoney(0);
        } else {
            borrowMoney = calculateBorrowMoney(progress);

        }

    }
}
