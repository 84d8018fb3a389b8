/*
 * Stand-in for the maker's backend server (not the real one): one registered account.
 */
package standin.backend;

/**
 * A registered account. pwd is the hash the app sends (md5 hex of the escaped password); the
 * server never sees the password itself.
 */
public class Account {

    String zalrivoId;
    String pwd;
    String code;
    String firstName = "";
    String middleName = "";
    String lastName = "";
    String mobilePhone = "";
    /** Serial number of the VCI bound to the account; "" while none is. */
    String serialNo = "";
    /** Date the VCI was bound ("yyyy-MM-dd HH:mm:ss"); "" while none is. */
    String proRegTime = "";
    /** Registration password of the bound VCI; "" while none is. */
    String proRegPwd = "";

    Account() {
    }

    Account(String zalrivoId, String pwd, String code) {
        this.zalrivoId = zalrivoId;
        this.pwd = pwd;
        this.code = code;
    }

    public String getZalrivoId() {
        return zalrivoId;
    }

    public String getPwd() {
        return pwd;
    }

    public String getCode() {
        return code;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getProRegTime() {
        return proRegTime;
    }

    public String getProRegPwd() {
        return proRegPwd;
    }

    /** Binds a VCI to the account (cmd 12203, VciBindCommand). */
    public void bindDevice(String serialNo, String regPwd, String regTime) {
        this.serialNo = serialNo == null ? "" : serialNo;
        this.proRegPwd = regPwd == null ? "" : regPwd;
        this.proRegTime = regTime == null ? "" : regTime;
    }
}
