/*
 * Groups request-body beans as static nested classes, so each can be built without an instance of
 * this class.
 */
package im.fenqi.android.api2;

/**
 * Request bodies sent as JSON through fastjson.
 */
public class RequestModels {

    /**
     * A plain pair of mobile and password. The setters store values unchecked, so null or empty
     * strings stay as given.
     */
    public static class LoginRequest {
        private String mobile;
        private String password;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
