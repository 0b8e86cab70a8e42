package im.fenqi.android.view;

import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class CustomSuperscriptSpan extends SuperscriptSpan{
    /**
     * The amount by which we scale the baseline shift.
     */
    private final float scale;

    /**
     * @param scale The scale to use for the superscript, a negative value for subscript.
     */
    public CustomSuperscriptSpan( final float scale ) {
        super();
        this.scale = scale;
    }

    @Override
    public void updateDrawState( final TextPaint ds ) {
        // ascent() is negative, so a positive scale raises the text. Example: ascent -20 with
        // scale 0.5 adds -10, lifting the text 10 px; the int cast truncates toward zero.
        ds.baselineShift += ( int ) ( ds.ascent() * this.scale );
    }

    @Override
    public void updateMeasureState( final TextPaint ds ){
        // The same shift is applied while measuring, so line metrics account for it.
        ds.baselineShift += ( int ) ( ds.ascent() * this.scale );
    }
}
