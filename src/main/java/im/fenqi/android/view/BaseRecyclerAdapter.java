/*
 * Defines one section of a CompositeAdapter: each subclass creates its own view holder, binds a
 * row by its index into its own data, and reports its row count, while the host gives it access to
 * shared state such as the click listener.
 */
package im.fenqi.android.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import im.fenqi.android.adapter.CompositeAdapter;

/**
 * RecyclerAdapter基类 绑定布局和数据 {@link im.fenqi.android.adapter.CompositeAdapter}
 */
public abstract class BaseRecyclerAdapter<T extends RecyclerView.ViewHolder> {
    protected CompositeAdapter host;

    public BaseRecyclerAdapter(CompositeAdapter host) {
        this.host = host;
    }

    public abstract T newViewHolder(ViewGroup viewGroup);

    public abstract void bindViewHolder(T viewHolder, int position);

    public abstract int getItemCount();
}
