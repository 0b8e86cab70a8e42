package im.fenqi.android.model;

/**
 * One row of the place table (province, city or district). toString gives the name, which is
 * what a wheel shows for it.
 */
public class Places {
    private String id;
    private String code;
    private String name;
    private String parentCode;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The name, or "" for a place without one.
     */
    @Override
    public String toString() {
        return name != null ? name : "";
    }
}
