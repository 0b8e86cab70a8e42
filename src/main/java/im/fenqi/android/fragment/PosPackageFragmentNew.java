/*
 * Presents the package choice as a RecyclerView list and returns the chosen packages to the
 * calling activity. onCreateView reads product, month and borrow from the activity's intent, then
 * setupList hands the product's package groups and the borrow amount to PackageListAdapter, which
 * draws the rows. The OK button gathers each group's selected package and finishes the activity
 * with them as the result.
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.adapter.PackageListAdapter;
import im.fenqi.android.model.PackageGroup;
import im.fenqi.android.model.PosPackage;
import im.fenqi.android.model.PosProduct;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.DividerItemDecoration;
import im.fenqi.android.view.DebouncedClickListener;

import java.util.ArrayList;

public class PosPackageFragmentNew extends ProgressFragment {
    private PosProduct product;
    private int month;
    private double borrow;


    private void setupList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        Resources resources = getResources();
        // Rows are separated by a divider whose colour and thickness come from the package_divider
        // resources.
        DividerItemDecoration divider = new DividerItemDecoration(resources, R.color.package_divider, R.dimen.package_divider, 1);
        list.addItemDecoration(divider);

        PackageListAdapter adapter = new PackageListAdapter(product.Calculate().getPosPackageGroups(), borrow);

        list.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pos_package_list, container, false);
        RecyclerView root = (RecyclerView) rootView.findViewById(R.id.root);

        Intent intent = getActivity().getIntent();
        product = intent.getParcelableExtra("data");
        // Both default to -1 when the launching intent lacks the extra; borrow is the value passed
        // to the adapter.
        month = intent.getIntExtra("month", -1);
        borrow = intent.getDoubleExtra("borrow", -1);

        rootView.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener(this) {
            @Override
            public void onNoDoubleClick(View v) {
                ArrayList<PosPackage> result = new ArrayList<>();
                // At most one package per group is collected, in group order; groups with nothing
                // selected are left out, so an empty list can be returned.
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
        // Called after the extras are read because the adapter is built from product and borrow.
        setupList(root);
        return rootView;
    }

}
