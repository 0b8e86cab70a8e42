package im.fenqi.android.view.wheel.adapters;

import android.content.Context;

/**
 * Wheel items backed by an array. An item shows as itself when it is a CharSequence, otherwise
 * as its toString(); a null item shows as "".
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    /**
     * The context is not kept; the parameter stays for the callers (PlacePickerPopup).
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    /**
     * Number of items; 0 for a null array.
     */
    public int getItemsCount() {
        return items == null ? 0 : items.length;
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
