/*
 * Splits a product's packages into PackageGroups by group id, then drives selection across those
 * groups and combines their results. SelectPackages applies a chosen set of packages. The getters
 * report the selected ids, their count and the summed monthly payment, and the counting ones treat
 * a product without packages as having nothing selected.
 */
package im.fenqi.android.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import im.fenqi.android.utils.LogUtils;

public class PackageSelector {
    private ArrayList<PackageGroup<CLPackage>> groups;
    private CLMultiProduct product;

    public PackageSelector(CLMultiProduct product){
        this.product = product;
        if(this.product.getPackages() != null && this.product.getPackages().length > 0){
            // A LinkedHashMap keeps groups in the order their group id first appears. For example,
            // packages in groups A, B, A make group A with two packages and then group B.
            LinkedHashMap<String,ArrayList<CLPackage>> idx = new LinkedHashMap<>();
            for(CLPackage cl: this.product.getPackages()){
                ArrayList<CLPackage> sources = idx.get(cl.getGroupId());
                if(sources == null){
                    sources = new ArrayList<>();
                    idx.put(cl.getGroupId(),sources);
                }
                sources.add(cl);
            }

            // groups stays null when the product has no packages, and needShowPackage then reports
            // false.
            groups = new ArrayList<>();
            for(String id : idx.keySet()){
                groups.add(new PackageGroup<>(id, idx.get(id)));
            }
        }
    }

    public void SelectPackages(ArrayList<CLPackage> packages){
        LinkedHashMap<String,CLPackage> hashMap = new LinkedHashMap<>();
        for(CLPackage cl : packages){
            // If several requested packages share a group id, the last one wins.
            hashMap.put(cl.getGroupId(),cl);
            LogUtils.d("CLMultiProductCalculate", "SelectPackages:" + cl.getName());
        }

        for(PackageGroup group : groups){
            CLPackage cl = hashMap.get(group.getId());
            // A group with no requested package loses its current selection, so the list passed in
            // replaces the whole selection rather than adding to it.
            if(cl == null && group.getSelectPackage() != null){
                group.selectPackage(group.getSelectPackage().getId(),false);
                continue;
            }

            if(cl == null){
                continue;
            }

            group.selectPackage(cl.getId(),true);
        }
    }

    public MonthlyRepayment getPackagesRepayment(int month,double borrow){
        MonthlyRepayment repayment = null;
        int count = getSelectPackagesCount();
        // Returns null rather than a zero repayment when nothing is selected. Otherwise it adds up
        // monthPay from every group's getRepayment, groups without a selection included.
        if(count > 0){
            repayment = new MonthlyRepayment();
            repayment.setBorrow(borrow);
            repayment.setMonth(month);
            for(PackageGroup<CLPackage> group : groups){
                MonthlyRepayment r = group.getRepayment(month,borrow);
                repayment.setMonthPay(repayment.getMonthPay() + r.getMonthPay());
            }
        }
        return repayment;
    }

    public ArrayList<PackageGroup<CLPackage>> getPosPackageGroups() {
        return groups;
    }

    public String[] getSelectPackages(){
        String[] packages = null;
        int count = getSelectPackagesCount();
        int i = 0;
        if(count > 0){
            // The array is sized by the selected count and filled in group order. For example,
            // groups A, B, C with A and C selected give the ids of those two packages; the result
            // is null when none is selected.
            packages = new String[count];
            for(PackageGroup group : groups){
                if(group.getSelectPackage() != null){
                    packages[i] = group.getSelectPackage().getId();
                    i++;
                }
            }
        }
        return packages;
    }

    public int getSelectPackagesCount(){
        int count = 0;
        if(needShowPackage()){
            for (PackageGroup<CLPackage> group : groups) {
                if (group.getSelectPackage() != null) {
                    count += 1;
                }
            }
        }

        return count;
    }

    public boolean needShowPackage(){
        return groups != null && groups.size() > 0;
    }
}
