/*
 * Holds one group of packages, tracks the selected one and the view bound to each package id, and
 * computes the monthly repayment from the selection. The constructor settles conflicting
 * preselections, and selectPackage changes the selection and mirrors it onto bound views.
 * getRepayment uses whatever is selected at the time of the call.
 */
package im.fenqi.android.model;

import android.view.View;

import im.fenqi.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PackageGroup<T extends PosPackage>{
    private ArrayList<T> packages;
    private String name = "";
    private String id;
    private MonthlyRepayment repayment;
    private T selectPackage = null;
    private HashMap<String,View> views;
    
    public PackageGroup(String id,ArrayList<T> packages){
        this.id = id;
        this.packages = packages;
        if(packages != null && packages.size() > 1){
            // when several packages are preselected, keep only the one with the highest priority
            int count = 0;
            String selectId = null;
            // The first selected package always wins here because selectId is still null, whatever
            // this starting priority is. Later ones replace it only with a strictly higher
            // priority, so selected priorities 1, 3, 3 pick the first package with 3.
            int priority = packages.get(0).getPriority();
            for(T pp : packages){
                if(pp.isSelect()){
                    count += 1;
                    if(selectId == null || pp.getPriority() > priority){
                        priority = pp.getPriority();
                        selectId = pp.getId();
                    }
                }
            }
            
            for(T pp : packages){
                // Flags are rewritten only when two or more were preselected; with one or none
                // they stay as given.
                if(count > 1){
                    pp.setSelect(pp.getId().equals(selectId));
                }
                
                if(pp.isSelect()){
                    selectPackage = pp;
                }
            }
        }else if(packages != null && packages.size() > 0 && packages.get(0).isSelect()){
            selectPackage = packages.get(0);
        }

        if(packages != null && packages.size() > 0){
            // An empty or null list keeps the name as the empty string.
            name = packages.get(0).getGroupName();
        }
    }

    public void bindView(PosPackage p, View view){
        if(views == null){
            views = new HashMap<>();
        }
        views.remove(p.getId());
        // There is one view per package id, and binding again replaces the earlier view.
        views.put(p.getId(),view);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<T> getPackages() {
        return packages;
    }

    public MonthlyRepayment getRepayment(int month,double borrow){
        // One MonthlyRepayment is reused and cleared on each call, so an object returned earlier
        // is overwritten by the next call.
        if(repayment == null){
            repayment = new MonthlyRepayment();
        }
        
        repayment.clean();
        repayment.setMonth(month);
        repayment.setBorrow(borrow);
        
        if(selectPackage != null){
            selectPackage.Repayment(month,borrow,repayment);
        }
        
        return repayment;
    }

    public T getSelectPackage() {
        return selectPackage;
    }

    public void selectPackage(String id,boolean select){
        LogUtils.d("PackageGroup","selectPackage:"+id+" select:"+select);
        // Every package's flag and bound view are set to whether its id matches, which clears the
        // old selection in the same pass.
        if(select){
            for(T pp : packages){
                pp.setSelect(pp.getId().equals(id));
                if(views != null && views.get(pp.getId()) != null){
                    views.get(pp.getId()).setSelected(pp.getId().equals(id));
                }
                if(pp.isSelect()){
                    selectPackage = pp;
                }
            }
        }else {
            // Deselecting acts only when the id is the current selection; other ids are ignored.
            if(selectPackage != null && selectPackage.getId().equals(id)){
                selectPackage.setSelect(false);
                if(views != null && views.get(selectPackage.getId()) != null){
                    views.get(selectPackage.getId()).setSelected(false);
                }
                selectPackage = null;
            }
        }

        if(selectPackage != null && views != null && views.get(selectPackage.getId()) != null){
            views.get(selectPackage.getId()).setSelected(true);
        }
    }
}
