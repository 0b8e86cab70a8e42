/*
 * Shows a product's selectable packages as stacked cards and returns the chosen ones to the
 * calling activity. onCreateView reads the product, month and borrow amount from the activity's
 * intent before building any views, because populatePackageGroups uses all three to bind and price
 * each row. Tapping a row flips that package's selection within its group. The OK button walks the
 * groups again, gathers each group's selected package and finishes the activity with them as the
 * result.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.fenqi.android.R;
import im.fenqi.android.model.PackageGroup;
import im.fenqi.android.model.PosPackage;
import im.fenqi.android.model.PosProduct;
import im.fenqi.android.model.PosProductCalculator;
import im.fenqi.android.model.MonthlyRepayment;
import im.fenqi.android.utils.DensityUtils;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.DebouncedClickListener;

import java.util.ArrayList;

public class PosPackageFragment extends ProgressFragment {
    private PosProduct product;
    /**
     * Term and amount used to price each package row; both are -1 when the launching intent lacks
     * the extra.
     */
    private int month;
    private double borrow;

    /**
     * Builds one vertical card per group, with a 1dp grey band above and below the rows and a 10dp
     * gap after the card; a group whose package list is null or empty adds nothing, not even the
     * gap.
     */
    private void populatePackageGroups(LayoutInflater inflater, LinearLayout root) {
        PosProductCalculator calculator = product.Calculate();
        // One repayment object is reused for every row: Repayment fills it and the monthly pay is
        // read out at once, so each row's label is formed before the next row's call overwrites
        // it.
        final MonthlyRepayment repayment = new MonthlyRepayment();
        for (final PackageGroup helper : calculator.getPosPackageGroups()) {
            ArrayList<PosPackage> items = helper.getPackages();
            if (items == null || items.size() == 0) continue;
            LinearLayout group = new LinearLayout(getContext());
            group.setOrientation(LinearLayout.VERTICAL);
            group.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            group.setBackgroundColor(0xFFE8E8E8);
            group.setPadding(0,DensityUtils.dip2px(getContext(),1),0,DensityUtils.dip2px(getContext(),1));

            // Counts the rows added so far so that dividers go only between rows: with three
            // packages, dividers follow rows 1 and 2 (i=1 and i=2 are below 3) but not row 3.
            int i = 0;
            for (final PosPackage pp : items) {
                View v = inflater.inflate(R.layout.pos_package_item, group, false);
                helper.bindView(pp, v);

                TextView name = (TextView) v.findViewById(R.id.name);
                name.setText(pp.getName());
                v.setContentDescription(pp.getName());

                TextView description = (TextView) v.findViewById(R.id.description);
                description.setText(pp.getDesc());

                TextView pay = (TextView) v.findViewById(R.id.pay);
                pp.Repayment(month, borrow, repayment);
                pay.setText(getString(R.string.package_pay, repayment.getMonthPay()));
                v.setSelected(pp.isSelect());

                // The debounced listener ignores rapid repeat taps; it is built with true here,
                // while the OK button uses the one-argument form.
                v.setOnClickListener(new DebouncedClickListener(this, true) {
                    @Override
                    public void onNoDoubleClick(View v) {
                        togglePackage(helper, pp);
                    }
                });

                group.addView(v);
                i++;

                //add divider
                if (i < items.size()) {
                    View divider = new View(getContext());
                    divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 1)));
                    divider.setBackgroundColor(0xFFE8E8E8);
                    divider.setClickable(false);
                    group.addView(divider);
                }
            }
            root.addView(group);
            Space space = new Space(getContext());
            space.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 10)));
            space.setClickable(false);
            root.addView(space);
        }
    }


    /**
     * Asks the group to set the package to the opposite of its current selection; the OK handler
     * later reads the outcome back through each group's getSelectPackage.
     */
    private void togglePackage(PackageGroup helper, PosPackage pp) {
        helper.selectPackage(pp.getId(), !pp.isSelect());
    }

    @Override
    public String getAppId() {
        Bundle arguments = getArguments();
        // Null when the fragment has no arguments, otherwise the "application" string, which may
        // itself be absent.
        return arguments != null ? arguments.getString("application") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pos_package, container, false);
        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.root);

        Intent intent = getActivity().getIntent();
        product = intent.getParcelableExtra("data");
        month = intent.getIntExtra("month", -1);
        borrow = intent.getDoubleExtra("borrow", -1);

        rootView.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                ArrayList<PosPackage> result = new ArrayList<>();
                // At most one package per group is collected, in group order; groups with nothing
                // selected are skipped, so the result list can be empty.
                for (PackageGroup group : product.Calculate().getPosPackageGroups()) {
                    PosPackage item = (PosPackage) group.getSelectPackage();
                    if (item != null) {
                        result.add(item);
                        LogUtils.d("PosPackageFragment", "select:" + item.getName());
                    }
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("data", result);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        // Runs last, after the intent extras are read, since the rows depend on product, month and
        // borrow.
        populatePackageGroups(inflater, root);
        return rootView;
    }
}
