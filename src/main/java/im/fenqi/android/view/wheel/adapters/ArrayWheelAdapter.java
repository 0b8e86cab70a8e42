package im.fenqi.android.view.wheel.adapters;

import android.content.Context;

/**
 * Wheel items backed by an array. An item shows as itself when it is a CharSequence, otherwise
 * as its toString(); a null item shows as "".
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Number of items; 0 for a null array.
     */
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public T getItem(int index) {
        return items[index];
    }

    /**
     * The text shown for the item at index, or null when index is out of range.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        if (item == null) {
            return "";
        }
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        return item.toString();
    }
}
