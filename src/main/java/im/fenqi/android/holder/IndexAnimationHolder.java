/*
 * A mutable pair of an int index and an animation flag, both set in the constructor and
 * replaceable through setters.
 */
package im.fenqi.android.holder;

public class IndexAnimationHolder {
    private int index;
    private boolean animation;

    public IndexAnimationHolder(int index, boolean animation) {
        this.index = index;
        this.animation = animation;
    }

    public int getIndex() {
        return index;
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
