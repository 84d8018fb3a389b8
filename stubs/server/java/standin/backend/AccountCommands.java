/*
 * Stand-in for the maker's backend server (not the real one): the account commands.
 */
package standin.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Commands 12101 (e-mail code), 12102 (register), 12103 (sign in), 12104 (profile),
 * 12105 (change password), 12106 (reset password) and 12202 (account and VCI information).
 * Sign-in is a plain stand-in: any registered account with its password.
 */
public class AccountCommands {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s&=]+@[^@\\s&=]+\\.[^@\\s&=]+$");

    private final AccountStore store;

    public AccountCommands(AccountStore store) {
        this.store = store;
    }

    /** Registers every account command with the server. */
    public void registerWith(BackendServer server) {
        server.register(12101, this::requestEmailCode);
        server.register(12102, this::register);
        server.register(12103, this::login);
        server.register(12104, this::updateProfile);
        server.register(12105, this::changePassword);
        server.register(12106, this::resetPassword);
        server.register(12202, this::getAccountInfo);
    }

    /** 12101: lag, email, type (0 register, 1 forgotten password). */
    Reply requestEmailCode(ApiRequest req) {
        if (req.isBlank("lag")) {
            return Reply.error(Reply.LANGUAGE_NULL);
        }
        String email = req.getOrEmpty("email");
        if (!EMAIL.matcher(email).matches()) {
            return Reply.error(Reply.EMAIL_ERROR);
        }
        int type;
        try {
            type = Integer.parseInt(req.getOrEmpty("type"));
        } catch (NumberFormatException e) {
            return Reply.error(Reply.GENERIC_ERROR);
        }
        if (type == AccountStore.CODE_REGISTER) {
            if (store.find(email) != null) {
                return Reply.error(Reply.ACCOUNT_EXISTS);
            }
        } else if (type == AccountStore.CODE_RESET) {
            if (store.find(email) == null) {
                return Reply.error(Reply.EMAIL_ERROR);
            }
        } else {
            return Reply.error(Reply.GENERIC_ERROR);
        }
        store.issueCode(email, type);
        return Reply.ok("sent");
    }

    /** 12102: lag, zalrivoId, pwd, validCode (a type-0 code). */
    Reply register(ApiRequest req) {
        if (req.isBlank("lag")) {
            return Reply.error(Reply.LANGUAGE_NULL);
        }
        String email = req.getOrEmpty("zalrivoId");
        if (!EMAIL.matcher(email).matches()) {
            return Reply.error(Reply.EMAIL_ERROR);
        }
        String pwd = req.getOrEmpty("pwd");
        if (pwd.isEmpty()) {
            return Reply.error(Reply.PASSWORD_ERROR);
        }
        if (store.find(email) != null) {
            return Reply.error(Reply.ACCOUNT_EXISTS);
        }
        if (!store.consumeCode(email, AccountStore.CODE_REGISTER, req.get("validCode"))) {
            return Reply.error(Reply.CODE_MISMATCH);
        }
        if (store.create(email, pwd) == null) {
            return Reply.error(Reply.ACCOUNT_EXISTS);
        }
        return Reply.ok("ok");
    }

    /** 12103: zalrivoId, lag, pwd; answers LoginInResponse with a new token. */
    Reply login(ApiRequest req) {
        if (req.isBlank("lag")) {
            return Reply.error(Reply.LANGUAGE_NULL);
        }
        Account account = store.find(req.getOrEmpty("zalrivoId"));
        if (account == null) {
            return Reply.error(Reply.EMAIL_ERROR);
        }
        if (!account.pwd.equals(req.getOrEmpty("pwd"))) {
            return Reply.error(Reply.PASSWORD_ERROR);
        }
        String token = store.signIn(account);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("token_diagap", token);
        result.put("serialNo", account.serialNo);
        result.put("firstName", account.firstName);
        result.put("lastName", account.lastName);
        result.put("middleName", account.middleName);
        result.put("mobilePhone", account.mobilePhone);
        result.put("code", account.code);
        return Reply.ok(result);
    }

    /** 12104: token, pwd, firstName, middleName, lastName, mobilePhone. */
    Reply updateProfile(final ApiRequest req) {
        final Account account = store.findByToken(req.get("token"));
        if (account == null) {
            return Reply.error(Reply.LOGIN_CHECK_FAILED);
        }
        if (!account.pwd.equals(req.getOrEmpty("pwd"))) {
            return Reply.error(Reply.PASSWORD_ERROR);
        }
        store.update(account, new Runnable() {
            @Override
            public void run() {
                // A field sent as null ("null") or not at all is left as it is.
                if (req.get("firstName") != null) {
                    account.firstName = req.get("firstName");
                }
                if (req.get("middleName") != null) {
                    account.middleName = req.get("middleName");
                }
                if (req.get("lastName") != null) {
                    account.lastName = req.get("lastName");
                }
                if (req.get("mobilePhone") != null) {
                    account.mobilePhone = req.get("mobilePhone");
                }
            }
        });
        return Reply.ok("ok");
    }

    /** 12105: token, oldPwd, newPwd. */
    Reply changePassword(ApiRequest req) {
        final Account account = store.findByToken(req.get("token"));
        if (account == null) {
            return Reply.error(Reply.LOGIN_CHECK_FAILED);
        }
        if (!account.pwd.equals(req.getOrEmpty("oldPwd"))) {
            return Reply.error(Reply.PASSWORD_ERROR);
        }
        final String newPwd = req.getOrEmpty("newPwd");
        if (newPwd.isEmpty()) {
            return Reply.error(Reply.PASSWORD_ERROR);
        }
        store.update(account, new Runnable() {
            @Override
            public void run() {
                account.pwd = newPwd;
            }
        });
        return Reply.ok("ok");
    }

    /** 12106: zalrivoId, newPwd, validCode (a type-1 code). */
    Reply resetPassword(ApiRequest req) {
        final Account account = store.find(req.getOrEmpty("zalrivoId"));
        if (account == null) {
            return Reply.error(Reply.EMAIL_ERROR);
        }
        final String newPwd = req.getOrEmpty("newPwd");
        if (newPwd.isEmpty()) {
            return Reply.error(Reply.PASSWORD_ERROR);
        }
        if (!store.consumeCode(account.zalrivoId, AccountStore.CODE_RESET, req.get("validCode"))) {
            return Reply.error(Reply.CODE_MISMATCH);
        }
        store.update(account, new Runnable() {
            @Override
            public void run() {
                account.pwd = newPwd;
            }
        });
        return Reply.ok("ok");
    }

    /**
     * 12202: token, pwd; answers the account's VCI information (QueryUserVciInfoResponse).
     * proSerialNo and proRegTime are empty while no VCI is bound.
     */
    Reply getAccountInfo(ApiRequest req) {
        Account account = store.findByToken(req.get("token"));
        if (account == null) {
            return Reply.error(Reply.LOGIN_CHECK_FAILED);
        }
        if (!account.pwd.equals(req.getOrEmpty("pwd"))) {
            return Reply.error(Reply.PASSWORD_ERROR);
        }
        boolean bound = !account.serialNo.isEmpty();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("proSerialNo", account.serialNo);
        result.put("proRegTime", account.proRegTime);
        result.put("proRegPwd", account.proRegPwd);
        result.put("regStatus", bound ? 1 : 0);
        return Reply.ok(result);
    }
}
