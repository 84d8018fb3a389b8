/*
 * Stand-in for the maker's backend server (not the real one): binding a VCI box to an account.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Cmd 12203 (token, pwd, sn, regPwd): binds the VCI with serial number sn to the signed-in
 * account and answers RegisterVciResponse (proSerialNo, proRegTime). The boxes made are listed in
 * stubs/server/data/vci-boxes.json (serial number to registration password, as on each box's QR
 * label). An unknown serial gets S0009, a wrong registration password S0007, and a serial bound
 * to another account S0006.
 */
public class VciBindCommand implements CommandHandler {

    private final AccountStore store;
    private final Map<String, String> boxes;

    public VciBindCommand(AccountStore store, File boxesFile) {
        this.store = store;
        try {
            boxes = new Gson().fromJson(Downloads.readText(boxesFile),
                    new TypeToken<LinkedHashMap<String, String>>() {}.getType());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + boxesFile.getAbsolutePath(), e);
        }
    }

    @Override
    public Reply handle(ApiRequest req) {
        final Account account = store.findByToken(req.get("token"));
        if (account == null) {
            return Reply.error(Reply.LOGIN_CHECK_FAILED);
        }
        if (!account.pwd.equals(req.getOrEmpty("pwd"))) {
            return Reply.error(Reply.PASSWORD_ERROR);
        }
        final String sn = req.getOrEmpty("sn");
        final String regPwd = req.getOrEmpty("regPwd");
        if (!boxes.containsKey(sn)) {
            return Reply.error(Reply.SERIAL_NOT_FOUND);
        }
        if (!boxes.get(sn).equals(regPwd)) {
            return Reply.error(Reply.PRODUCT_PASSWORD_ERROR);
        }
        final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        synchronized (store) {
            Account owner = store.findBySerial(sn);
            if (owner != null && owner != account) {
                return Reply.error(Reply.SERIAL_ALREADY_BOUND);
            }
            store.update(account, new Runnable() {
                @Override
                public void run() {
                    account.bindDevice(sn, regPwd, now);
                }
            });
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("proSerialNo", account.serialNo);
        result.put("proRegTime", account.proRegTime);
        return Reply.ok(result);
    }
}
