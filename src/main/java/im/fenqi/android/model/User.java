/*
 * Holds a user's identity, contact, photo and employment fields, passes them between components as
 * a Parcelable, and maps them to JSON through fastjson. The company and leader phone setters strip
 * blanks through PhoneUtils.replaceBlank. grade is kept out of JSON by the JSONField annotations
 * but still travels in the parcel. getInfoMap builds a separate map of the profile fields.
 */
package im.fenqi.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import im.fenqi.android.utils.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

public class User implements Parcelable {
    private String id;
    private String mobile;
    private String idNumber;
    private String idName;
    private String bankCardAccount;

    private String qq;
    private String headPhoto;
    private String idPhoto;
    private String bankPhoto;

    private String companyName;

    /**
     * marriageStatus and jobPositionType are ints, so they default to 0 and getInfoMap always
     * includes them.
     */
    private int marriageStatus;

    private String companyPhone;

    private String livingAddress;
    private int jobPositionType;
    private String userType;

    /**
     * Returns a new fastjson filter that lists eight profile properties. When it is used for
     * serializing, only those properties are written, so id, mobile, identity and photo fields are
     * left out.
     */
    public static final SimplePropertyPreFilter FILTER() {
        return new SimplePropertyPreFilter(User.class, "qq", "companyName", "marriageStatus", "companyPhone", "livingAddress", "jobPositionType", "dateJoined", "leaderPhone");
    }

    private String dateJoined;

    private String groupPhoto;

    private String workingCardPhoto;

    private String leaderPhone;

    /**
     * grade is excluded from JSON in both directions. The getter and setter repeat the annotation
     * so that fastjson skips the property through them too.
     */
    @JSONField(deserialize = false, serialize = false)
    private int grade;

    public User() {

    }

    /**
     * Sets only the id; every other field stays null or 0.
     */
    public User(String id) {
        this.id = id;
    }

    public String getBankCardAccount() {
        return bankCardAccount;
    }

    public String getBankPhoto() {
        return bankPhoto;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getDateJoined() {
        return dateJoined;
    }

    @JSONField(deserialize = false, serialize = false)
    public int getGrade() {
        return grade;
    }

    public String getGroupPhoto() {
        return groupPhoto;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public String getId() {
        return id;
    }

    public String getIdName() {
        return idName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getIdPhoto() {
        return idPhoto;
    }

    /**
     * Marked non-serializable so that fastjson does not treat this getter as an infoMap property.
     */
    @JSONField(deserialize = false, serialize = false)
    public Map<String, Object> getInfoMap() {
        // String fields go in only when non-empty, so null and empty values are both left out. The
        // two int fields always go in as strings, so a marriageStatus of 0 becomes "0".
        Map<String, Object> map = new HashMap<>();

        if (!TextUtils.isEmpty(idNumber)) {
            map.put("idNumber", idNumber);
        }

        if (!TextUtils.isEmpty(idName)) {
            map.put("idName", idName);
        }

        if (!TextUtils.isEmpty(qq)) {
            map.put("qq", qq);
        }

        if (!TextUtils.isEmpty(companyName)) {
            map.put("companyName", companyName);
        }

        if (!TextUtils.isEmpty(companyPhone)) {
            map.put("companyPhone", companyPhone);
        }

        if (!TextUtils.isEmpty(livingAddress)) {
            map.put("livingAddress", livingAddress);
        }

        if (!TextUtils.isEmpty(dateJoined)) {
            map.put("dateJoined", dateJoined);
        }

        if (!TextUtils.isEmpty(leaderPhone)) {
            map.put("leaderPhone", leaderPhone);
        }

        map.put("marriageStatus", String.valueOf(marriageStatus));
        map.put("jobPositionType", String.valueOf(jobPositionType));

        return map;
    }

    public int getJobPositionType() {
        return jobPositionType;
    }

    public String getLeaderPhone() {
        return leaderPhone;
    }

    public String getLivingAddress() {
        return livingAddress;
    }

    public int getMarriageStatus() {
        return marriageStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getUserType() {
        return userType;
    }

    public String getWorkingCardPhoto() {
        return workingCardPhoto;
    }

    /**
     * Excluded from JSON so it is not written as a property. It matches only the exact,
     * case-sensitive value SecretVisitor.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isSecretVisitor() {
        return userType != null && "SecretVisitor".equals(userType);
    }

    public void setBankCardAccount(String bankCardAccount) {
        this.bankCardAccount = bankCardAccount;
    }

    public void setBankPhoto(String bankPhoto) {
        this.bankPhoto = bankPhoto;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyPhone(String companyPhone) {
        // Blanks are stripped on the way in through PhoneUtils.replaceBlank, so the stored value
        // can differ from the argument.
        this.companyPhone = PhoneUtils.replaceBlank(companyPhone);
    }

    public void setDateJoined(String dateJoined) {
        this.dateJoined = dateJoined;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setGroupPhoto(String groupPhoto) {
        this.groupPhoto = groupPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setIdPhoto(String idPhoto) {
        this.idPhoto = idPhoto;
    }

    public void setJobPositionType(int jobPositionType) {
        this.jobPositionType = jobPositionType;
    }

    public void setLeaderPhone(String leaderPhone) {
        // Cleaned the same way as companyPhone.
        this.leaderPhone = PhoneUtils.replaceBlank(leaderPhone);
    }

    public void setLivingAddress(String livingAddress) {
        this.livingAddress = livingAddress;
    }

    public void setMarriageStatus(int marriageStatus) {
        this.marriageStatus = marriageStatus;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setWorkingCardPhoto(String workingCardPhoto) {
        this.workingCardPhoto = workingCardPhoto;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, ints included. Adding,
     * removing or reordering a field on one side without the other shifts every later value.
     */
    private User(Parcel parcel) {
        id = parcel.readString();
        mobile = parcel.readString();
        idNumber = parcel.readString();
        idName = parcel.readString();
        bankCardAccount = parcel.readString();

        qq = parcel.readString();
        headPhoto = parcel.readString();
        idPhoto = parcel.readString();
        bankPhoto = parcel.readString();

        companyName = parcel.readString();
        marriageStatus = parcel.readInt();
        companyPhone = parcel.readString();
        livingAddress = parcel.readString();

        jobPositionType = parcel.readInt();
        userType = parcel.readString();

        dateJoined = parcel.readString();
        groupPhoto = parcel.readString();

        workingCardPhoto = parcel.readString();
        leaderPhone = parcel.readString();

        // grade is read last to match the last write; it crosses the parcel even though JSON skips
        // it.
        grade = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so there are no special content
        // flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the contract with the private Parcel constructor, and both lists
        // must stay in step.
        parcel.writeString(id);
        parcel.writeString(mobile);
        parcel.writeString(idNumber);
        parcel.writeString(idName);
        parcel.writeString(bankCardAccount);

        parcel.writeString(qq);
        parcel.writeString(headPhoto);
        parcel.writeString(idPhoto);
        parcel.writeString(bankPhoto);
        parcel.writeString(companyName);

        parcel.writeInt(marriageStatus);
        parcel.writeString(companyPhone);
        parcel.writeString(livingAddress);

        parcel.writeInt(jobPositionType);
        parcel.writeString(userType);
        parcel.writeString(dateJoined);
        parcel.writeString(groupPhoto);

        parcel.writeString(workingCardPhoto);
        parcel.writeString(leaderPhone);

        parcel.writeInt(grade);
    }

    /**
     * Lets Android recreate a User from a parcel through the private constructor, and allocate
     * arrays of User.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int i) {
            return new User[i];
        }
    };
}
