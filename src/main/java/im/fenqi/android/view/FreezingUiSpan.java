/*
 * Applies a StyleSpan's typeface style and also scales the text size. When drawing, it
 * additionally sets a fixed colour. The span can be written to a Parcel and rebuilt from one.
 */
package im.fenqi.android.view;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.StyleSpan;

public class FreezingUiSpan extends StyleSpan {

    private final float textSizeScale;
    private final int color;
    private final float spacing;

    public FreezingUiSpan(int style, float textSizeScale, float spacing, int color){
        super(style);
        this.textSizeScale = textSizeScale;
        this.color = color;
        this.spacing = spacing;
    }

    /**
     * Reads the StyleSpan state first, then scale, colour and spacing, in the same order
     * writeToParcel writes them.
     */
    public FreezingUiSpan(Parcel src){
        super(src);
        this.textSizeScale = src.readFloat();
        this.color = src.readInt();
        this.spacing = src.readFloat();
    }

    @Override
    public void updateDrawState( final TextPaint ds ) {
        super.updateDrawState(ds);
        // Multiplies the size already on the paint: 14px text with scale 1.5 becomes 21px, and
        // nested spans of this type compound.
        ds.setTextSize(ds.getTextSize() * textSizeScale);
        ds.setColor(color);
    }

    @Override
    public void updateMeasureState( final TextPaint ds ){
        // Measuring applies the same size change but no colour, so measured width matches the
        // drawn text.
        super.updateMeasureState(ds);
        ds.setTextSize(ds.getTextSize() * textSizeScale);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of fields written here must match the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.textSizeScale);
        dest.writeInt(this.color);
        dest.writeFloat(this.spacing);
    }
}
