/*
 * Shows grouped packages as one flat list, with each group's name as a header row followed by its
 * packages. The constructor flattens the groups into items and records each package's group in
 * packageToGroup. Row type comes from the element's class. Clicking a package row asks its group
 * to flip that package's selection. Binding a package row fills the shared repaymentInfo from
 * amount and shows the monthly pay it then holds.
 */
package im.fenqi.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import im.fenqi.android.App;
import im.fenqi.android.R;
import im.fenqi.android.model.MonthlyRepayment;
import im.fenqi.android.model.PackageGroup;
import im.fenqi.android.model.PosPackage;

import java.util.ArrayList;
import java.util.HashMap;

public class PackageListAdapter<T extends PosPackage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A package listed in more than one group maps to the last one, because later puts replace
     * earlier ones.
     */
    private HashMap<T, PackageGroup<T>> packageToGroup;
    /**
     * One instance shared by all rows. Each bind refills it just before reading its monthly pay.
     */
    private MonthlyRepayment repaymentInfo = new MonthlyRepayment();
    private double amount;
    private ArrayList<Object> items;

    public PackageListAdapter(ArrayList<PackageGroup<T>> groups, double amount) {
        this.amount = amount;
        packageToGroup = new HashMap<>();
        items = new ArrayList<>();
        // For example, group A with p1 and p2 and group B with p3 give items "A", p1, p2, "B", p3.
        for (PackageGroup<T> group : groups) {
            items.add(group.getName());
            for (T item : group.getPackages()) {
                items.add(item);
                packageToGroup.put(item, group);
            }
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        GroupHolder(View view) {
            super(view);
            textView = (TextView) view;
        }

        public void setData(String group) {
            textView.setText(group);
        }
    }

    /**
     * Does nothing for a package missing from the map. Otherwise it passes the opposite of the
     * package's current selection to its group.
     */
    private void togglePackage(PosPackage packageItem) {
        PackageGroup posPackageGroup = packageToGroup.get(packageItem);
        if (posPackageGroup == null)
            return;
        posPackageGroup.selectPackage(packageItem.getId(), !packageItem.isSelect());
    }

    private class PosPackageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ViewGroup itemView;
        private TextView nameView;
        private TextView descView;
        private TextView payView;
        private PosPackage packageItem;

        PosPackageHolder(View view) {
            super(view);
            itemView = (ViewGroup) view;
            nameView = (TextView) itemView.findViewById(R.id.name);
            descView = (TextView) itemView.findViewById(R.id.description);
            payView = (TextView) itemView.findViewById(R.id.pay);
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            togglePackage(packageItem);
        }

        /**
         * The click listener is attached on each bind, so a reused holder always reports the
         * package it currently shows.
         */
        public void setData(T posItem, double amount, MonthlyRepayment repaymentInfo) {
            packageItem = posItem;
            itemView.setSelected(posItem.isSelect());
            itemView.setOnClickListener(this);
            itemView.setContentDescription(posItem.getName());
            nameView.setText(posItem.getName());
            descView.setText(posItem.getDesc());
            // Fills the shared repaymentInfo for this package and amount before the monthly pay is
            // read from it.
            posItem.Repayment(R.string.month, amount, repaymentInfo);

            payView.setText(App.getInstance().getString(R.string.package_pay, repaymentInfo.getMonthPay()));
            // Lets the owning group add its own state to the row. The lookup assumes the package
            // came from the constructor's groups.
            packageToGroup.get(posItem).bindView(posItem, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Group names are the only Strings in items, so type 1 is a header and type 2 a package.
        // In the example above, position 3 ("B") is type 1.
        if (items.get(position) instanceof String)
            return 1;
        else
            return 2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                ((GroupHolder) holder).setData((String) items.get(position));
                break;
            case 2:
                ((PosPackageHolder) holder).setData((T) items.get(position), amount, repaymentInfo);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_group, parent, false));
                break;
            case 2:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pos_package_item, parent, false);
                holder = new PosPackageHolder(itemView);
                break;
        }
        return holder;
    }
}
