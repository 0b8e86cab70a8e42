/*
 * Plain holder for one contact's name and mobile number, with getters and setters and no checks on
 * either value.
 */
package im.fenqi.android.model;

public class ContactInfo {
    private String name;
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }
}
