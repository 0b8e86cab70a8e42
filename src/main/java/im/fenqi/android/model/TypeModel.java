/*
 * Adds a settable integer type to Agreement, built from an error code.
 */
package im.fenqi.android.model;

public class TypeModel extends Agreement{

    private int type;

    public TypeModel(int error_code) {
        super(error_code);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
