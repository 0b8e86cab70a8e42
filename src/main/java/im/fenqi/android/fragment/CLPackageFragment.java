/*
 * Lets the user choose one package per group of a CLMultiProduct and returns the choices to the
 * calling activity. The product comes from the activity intent's "data" extra and the borrow
 * amount from "borrow". The list is a PackageListAdapter over
 * product.Calculate().getPosPackageGroups(). The OK button gathers each group's selected package
 * and finishes the activity with RESULT_OK and the list under "data".
 */
package im.fenqi.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.fenqi.android.R;
import im.fenqi.android.adapter.PackageListAdapter;
import im.fenqi.android.model.CLMultiProduct;
import im.fenqi.android.model.CLPackage;
import im.fenqi.android.model.PackageGroup;
import im.fenqi.android.utils.LogUtils;
import im.fenqi.android.view.DebouncedClickListener;
import im.fenqi.android.view.DividerItemDecoration;

import java.util.ArrayList;

public class CLPackageFragment extends ProgressFragment {
    private CLMultiProduct product;
    private double borrowAmount;

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getResources(),
                R.color.package_divider, R.dimen.package_divider, 1));
        // The OK handler calls Calculate() again and reads getSelectPackage() from those groups.
        // Choices made in this list reach the result only if both calls yield the same group
        // objects.
        recyclerView.setAdapter(new PackageListAdapter<>(product.Calculate()
                                                              .getPosPackageGroups(),
                borrowAmount));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_pos_package_list, container, false);

        RecyclerView recyclerView = ((RecyclerView) rootView.findViewById(R.id.root));
        Intent intent = getActivity().getIntent();
        // Must be read before setupRecyclerView below, which dereferences product.
        product = intent.getParcelableExtra("data");
        // Stays -1 when the intent has no "borrow" extra.
        borrowAmount = intent.getDoubleExtra("borrow",-1);

        // DebouncedClickListener delivers taps through onNoDoubleClick.
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickListener(this) {

            @Override
            public void onNoDoubleClick(View v) {
                ArrayList<CLPackage> cons = new ArrayList<>();
                for (PackageGroup<CLPackage> group : product.Calculate().getPosPackageGroups()) {
                    CLPackage select = group.getSelectPackage();
                    // A group with no selection adds nothing, so the result can be shorter than
                    // the group count or even empty.
                    if (select != null) {
                        cons.add(select);
                        LogUtils.d("CLPackageFragment", "select:" + select.getName());
                    }
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("data", cons);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        setupRecyclerView(recyclerView);

        return rootView;
    }
}
