/*
 * Adds nothing to DrawerLayout. Its three constructors only forward to the matching DrawerLayout
 * ones, so it can be created in code or inflated from XML.
 */
package im.fenqi.android.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class MainDrawerLayout extends DrawerLayout {
    public MainDrawerLayout(Context context) {
        super(context);
    }

    public MainDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
