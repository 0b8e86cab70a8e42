package im.fenqi.android.model;

/**
 * Bit flags for User.setGrade, saying which parts of the user's data a request carries. Flags
 * are OR-ed together, e.g. ID_INFO | ID_PHOTO.
 */
public final class UserGrade {
    public static final int PERSON_INFO = 1;
    public static final int WORK_INFO = 1 << 1;
    public static final int ID_INFO = 1 << 2;
    public static final int ID_PHOTO = 1 << 3;
    public static final int HEAD_PHOTO = 1 << 4;
    public static final int GROUP_PHOTO = 1 << 5;
    public static final int WORK_CARD = 1 << 6;
    public static final int BANK_CARD = 1 << 7;
    public static final int WITHHOLDING = 1 << 8;
    public static final int PENDING = 1 << 9;

    private UserGrade() {
    }
}
