// Part of the stand-in for the account SDK's servers (see SdkServer): handshake, app configuration and the
// account endpoints of RequestConstant/ServerApi (SMS codes, logins, passwords, guests, real names, tickets).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class SdkAccountApi {

    private final SdkStore store;
    private final SdkWire wire;

    SdkAccountApi(SdkStore store, SdkWire wire) {
        this.store = store;
        this.wire = wire;
    }

    void register(Map<String, SdkServer.Handler> routes) {
        routes.put("/v1/basic/publickey", this::publicKey);
        routes.put("/v1/basic/handshake", this::handshake);
        routes.put("/v1/basic/checktoken", this::checkToken);
        routes.put("/v1/account/active", r -> SdkWire.ok(null));
        routes.put("/v1/ioschannel/queryChannelInfo", r -> SdkWire.ok(null));
        routes.put("/v1/account/initialize", this::initialize);
        routes.put("/v1/basic/getcode", r -> SdkWire.ok(store.config.getJSONObject("errorCodes")));
        routes.put("/v1/basic/getAreaList", r -> SdkWire.ok(new JSONObject().put("areas", store.config.getJSONArray("areas"))));
        routes.put("/v1/basic/loginarea", this::loginArea);
        routes.put("/v1/basic/smssend", this::sendSms);
        routes.put("/v1/basic/picCheckSmsSend2", this::sendSms);
        routes.put("/v1/account/smsLogin", r -> smsLogin(r, true));
        routes.put("/v1/account/smsAuth", r -> smsLogin(r, false));
        routes.put("/v1/account/login", r -> pwdLogin(r, true));
        routes.put("/v1/account/pwdAuth", r -> pwdLogin(r, false));
        routes.put("/v1/account/checkCodeLogin", this::checkCode);
        routes.put("/v1/account/checkCodeAuth", this::checkCode);
        routes.put("/v1/account/loginauto", this::autoLogin);
        routes.put("/v1/account/guestLogin", this::guestLogin);
        routes.put("/v1/account/guestUpgradeLogin", this::guestUpgrade);
        routes.put("/v1/account/logout", this::logout);
        routes.put("/v1/account/setAccPassword", this::setPassword);
        routes.put("/v1/account/resetpasswd", this::resetPassword);
        routes.put("/v1/account/fillRealInfo", this::fillRealInfo);
        routes.put("/v1/account/activation", this::activation);
        routes.put("/v1/open/getticket2", this::getTicket);
        routes.put("/v1/account/reportRole", this::reportRole);
        routes.put("/v1/account/innerUserCount", this::limitData);
        routes.put("/v1/account/extendAccLogin", this::extendAccLogin);
        routes.put("/v1/account/queryExtendAcc", this::queryExtendAcc);
        routes.put("/v1/account/modifyExtendAcc", this::modifyExtendAcc);
        routes.put("/v1/account/thirdAccountTicketLogin", this::thirdLogin);
        routes.put("/v1/account/daoyuAuthLogin", this::daoyuLogin);
        routes.put("/v1/account/thirdAccountBindPhone", this::bindPhone);
        routes.put("/v1/account/thirdAccountChangePhone", this::bindPhone);
        routes.put("/v1/account/thirdRealInfoBindPhone", this::bindPhone);
    }

    // ---- wire helpers -------------------------------------------------------------------------------------

    /** The session named by the X-TOKEN header; code 18 makes the SDK shake hands again. */
    SdkStore.Session session(SdkWire.Request r) throws SdkWire.Failure {
        SdkStore.Session s = store.sessions.get(r.header("X-TOKEN"));
        if (s == null) {
            throw store.failure("18");
        }
        return s;
    }

    /** Decrypts a postSecurity body with the session's random key and checks its X-SIGNATURE. */
    private Map<String, String> secureParams(SdkWire.Request r, SdkStore.Session s) throws SdkWire.Failure {
        String body = r.bodyText();
        if (body.length() == 0) {
            return SdkWire.parse("", false);
        }
        Map<String, String> params = SdkWire.parse(SdkWire.des3Decrypt(body, s.randomKey), true);
        if (!SdkWire.sign(params, s.randomKey).equals(r.header("X-SIGNATURE"))) {
            throw store.failure("10101");
        }
        return params;
    }

    private static SdkWire.Response secureOk(SdkStore.Session s, JSONObject data) {
        return SdkWire.ok(SdkWire.des3Encrypt(data.toString(), s.randomKey));
    }

    private static String p(Map<String, String> params, String key) {
        String v = params.get(key.toLowerCase());
        return v == null ? "" : v;
    }

    // ---- handshake --------------------------------------------------------------------------------------------

    private SdkWire.Response publicKey(SdkWire.Request r) throws JSONException {
        return SdkWire.ok(new JSONObject().put("key", wire.publicKey()));
    }

    private SdkWire.Response handshake(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        Map<String, String> params = SdkWire.parse(wire.rsaDecrypt(r.bodyText()), true);
        SdkStore.Session s = new SdkStore.Session();
        s.randomKey = p(params, "randkey");
        s.deviceId = p(params, "deviceid");
        if (s.randomKey.length() < 24) {
            throw store.failure("10101");
        }
        s.token = store.newId("TK", 24);
        store.sessions.put(s.token, s);
        return SdkWire.ok(SdkWire.des3Encrypt(new JSONObject().put("token", s.token).toString(), s.randomKey));
    }

    private SdkWire.Response checkToken(SdkWire.Request r) throws JSONException {
        SdkStore.Session s = store.sessions.get(r.header("X-TOKEN"));
        return SdkWire.ok(new JSONObject()
                .put("status", s == null ? 0 : 1)
                .put("login_status", s != null && s.userid != null ? 1 : 0));
    }

    // ---- configuration ----------------------------------------------------------------------------------------

    private SdkWire.Response initialize(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        JSONObject data = new JSONObject(store.config.getJSONObject("appConfig").toString());
        String deviceId = p(params, "deviceid");
        String known = store.deviceIdsServer.get(deviceId);
        String sent = p(params, "device_id_server");
        if (known != null && known.equals(sent)) {
            data.put("is_match", "1").put("new_device_id_server", known);
        } else {
            if (known == null) {
                known = store.newId("DS", 20);
                store.deviceIdsServer.put(deviceId, known);
            }
            data.put("is_match", "0").put("new_device_id_server", known);
        }
        return secureOk(s, data);
    }

    private SdkWire.Response loginArea(SdkWire.Request r) {
        Map<String, String> params = SdkWire.parse(r.bodyText(), false);
        SdkStore.Account a = store.account(p(params, "userid"));
        if (a != null) {
            a.area = p(params, "area");
        }
        return SdkWire.ok(null);
    }

    // ---- logins -------------------------------------------------------------------------------------------------

    /** The LoginInfoModel of an account; a login also binds it to the session and hands out ticket and autokey. */
    private JSONObject loginInfo(SdkStore.Account a, SdkStore.Session s, boolean newAccount, boolean login)
            throws JSONException {
        String ticket = store.newId("ST", 32);
        store.tickets.put(ticket, a.guestId.length() > 0 ? a.guestId : a.userid);
        String autokey = "";
        if (login) {
            s.userid = a.guestId.length() > 0 ? a.guestId : a.userid;
            autokey = store.newId("AK", 32);
            store.autokeys.put(autokey, s.userid);
        }
        boolean hasRealInfo = a.idCard.length() > 0;
        return new JSONObject()
                .put("result", "0")
                .put("userid", a.guestId.length() > 0 ? "" : a.userid)
                .put("guestId", a.guestId)
                .put("phone", a.phone)
                .put("autokey", autokey)
                .put("ticket", ticket)
                .put("subName", a.accName)
                .put("subDesc", a.accDesc)
                .put("isNewAccount", newAccount ? "1" : "0")
                .put("noPassword", a.guestId.length() == 0 && a.password == null ? "1" : "0")
                .put("activation", "0")
                .put("has_realInfo", hasRealInfo ? "1" : "0")
                .put("realInfo_status", hasRealInfo ? "0" : store.config.optString("realInfoRequired", "0"))
                .put("realInfo_force", "0")
                .put("realInfo_status_pay", "0")
                .put("realInfo_force_pay", "0")
                .put("hasExtendAccs", extendAccs(a).length())
                .put("nextAction", "")
                .put("prompt_msg", "")
                .put("bindPhone", a.phone)
                .put("show_bind", 0);
    }

    private SdkWire.Response sendSms(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        String phone = SdkStore.phoneKey(p(params, "phone"));
        if (phone.length() == 0) {
            throw store.failure("10101");
        }
        String code = store.newSmsCode();
        store.smsCodes.put(phone, code);
        System.out.println("[SdkServer] SMS code for " + phone + ": " + code);
        return secureOk(s, new JSONObject().put("result", "0").put("message", "验证码已发送"));
    }

    private SdkWire.Response smsLogin(SdkWire.Request r, boolean login) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        String phone = p(params, "phone");
        if (!store.takeSmsCode(phone, p(params, "smscode"))) {
            throw store.failure("10201");
        }
        SdkStore.Account a = store.byPhone(phone);
        boolean created = a == null;
        if (created) {
            a = store.create(phone);
        }
        return secureOk(s, loginInfo(a, s, created, login));
    }

    private SdkWire.Response pwdLogin(SdkWire.Request r, boolean login) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = store.byPhone(p(params, "phone"));
        if (a == null || a.password == null || !a.password.equals(p(params, "password"))) {
            throw store.failure("10202");
        }
        return secureOk(s, loginInfo(a, s, false, login));
    }

    private SdkWire.Response checkCode(SdkWire.Request r) throws SdkWire.Failure {
        secureParams(r, session(r));
        // this server never asks for a picture code, so no guid it is sent can be valid
        throw store.failure("10205");
    }

    private SdkWire.Response autoLogin(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = store.account(store.autokeys.get(p(params, "autokey")));
        if (a == null) {
            throw store.failure("10203");
        }
        return secureOk(s, loginInfo(a, s, false, true));
    }

    private SdkWire.Response guestLogin(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        String thirdKey = "guest:" + p(params, "deviceid");
        SdkStore.Account a = store.byThirdKey(thirdKey);
        boolean created = a == null;
        if (created) {
            a = store.create("");
            a.thirdKey = thirdKey;
            a.guestId = "G" + a.userid;
        }
        return secureOk(s, loginInfo(a, s, created, true));
    }

    private SdkWire.Response guestUpgrade(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account guest = store.byGuestId(p(params, "guestid"));
        SdkStore.Account a = store.account(store.tickets.get(p(params, "upgrade_ticket")));
        if (guest == null || a == null) {
            throw store.failure("10203");
        }
        guest.parentUserid = a.userid;
        if (p(params, "subdesc").length() > 0) {
            a.accDesc = p(params, "subdesc");
        }
        return secureOk(s, loginInfo(a, s, false, true));
    }

    private SdkWire.Response logout(SdkWire.Request r) throws SdkWire.Failure {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        store.autokeys.remove(p(params, "autokey"));
        s.userid = null;
        return SdkWire.ok(SdkWire.des3Encrypt("{}", s.randomKey));
    }

    // ---- account data -------------------------------------------------------------------------------------------

    /** The logged-in account of the session, or the one an auth ticket names. */
    private SdkStore.Account user(SdkStore.Session s, String ticket) throws SdkWire.Failure {
        SdkStore.Account a = store.account(ticket.length() > 0 ? store.tickets.get(ticket) : s.userid);
        if (a == null) {
            throw store.failure("10203");
        }
        return a;
    }

    private SdkWire.Response setPassword(SdkWire.Request r) throws SdkWire.Failure {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = user(s, p(params, "authTicket"));
        if (p(params, "password").length() == 0) {
            throw store.failure("10101");
        }
        a.password = p(params, "password");
        return SdkWire.ok(SdkWire.des3Encrypt("{}", s.randomKey));
    }

    private SdkWire.Response resetPassword(SdkWire.Request r) throws SdkWire.Failure {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = store.byPhone(p(params, "phone"));
        if (a == null) {
            throw store.failure("10206");
        }
        if (!store.takeSmsCode(p(params, "phone"), p(params, "code"))) {
            throw store.failure("10201");
        }
        a.password = p(params, "password");
        return SdkWire.ok(SdkWire.des3Encrypt("{}", s.randomKey));
    }

    private SdkWire.Response fillRealInfo(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = user(s, "");
        if (p(params, "name").length() == 0 || p(params, "idcard").length() == 0) {
            throw store.failure("10101");
        }
        a.realName = p(params, "name");
        a.idCard = p(params, "idcard");
        return secureOk(s, loginInfo(a, s, false, false));
    }

    private SdkWire.Response activation(SdkWire.Request r) throws SdkWire.Failure {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        JSONArray codes = store.config.optJSONArray("activationCodes");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            if (codes.optString(i).equals(p(params, "activation"))) {
                return SdkWire.ok(SdkWire.des3Encrypt("{}", s.randomKey));
            }
        }
        throw store.failure("10204");
    }

    private SdkWire.Response getTicket(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        secureParams(r, s);
        SdkStore.Account a = user(s, "");
        String ticket = store.newId("ST", 32);
        store.tickets.put(ticket, s.userid);
        return secureOk(s, new JSONObject().put("ticket", ticket).put("userid", a.userid));
    }

    private SdkWire.Response reportRole(SdkWire.Request r) throws SdkWire.Failure {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = user(s, "");
        a.role = p(params, "roleName") + "/" + p(params, "level") + "/" + p(params, "areaId");
        return SdkWire.ok(SdkWire.des3Encrypt("{}", s.randomKey));
    }

    private SdkWire.Response limitData(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        secureParams(r, s);
        return secureOk(s, new JSONObject().put("isLimit", 0).put("limitMsg", ""));
    }

    // ---- extend (small) accounts ----------------------------------------------------------------------------------

    private JSONArray extendAccs(SdkStore.Account parent) throws JSONException {
        JSONArray list = new JSONArray();
        for (SdkStore.Account a : store.accounts.values()) {
            if (parent.userid.equals(a.parentUserid) && a.guestId.length() == 0) {
                list.put(new JSONObject().put("extendMid", a.userid).put("parentMId", parent.userid)
                        .put("accname", a.accName).put("accdesc", a.accDesc)
                        .put("appid", 0));
            }
        }
        return list;
    }

    private SdkWire.Response queryExtendAcc(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = store.account(p(params, "userId"));
        if (a == null) {
            throw store.failure("10206");
        }
        return secureOk(s, new JSONObject().put("masterAcc", new JSONObject().put("username", a.phone))
                .put("extendAccs", extendAccs(a)));
    }

    private SdkWire.Response modifyExtendAcc(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account parent = user(s, "");
        SdkStore.Account a = null;
        for (SdkStore.Account e : store.accounts.values()) {
            if (parent.userid.equals(e.parentUserid) && e.accName.equals(p(params, "accname"))) {
                a = e;
            }
        }
        if (a == null) {
            a = store.create(parent.phone);
            a.parentUserid = parent.userid;
            a.accName = p(params, "accname");
        }
        a.accDesc = p(params, "accDesc");
        return secureOk(s, new JSONObject().put("extendMid", a.userid).put("parentMId", parent.userid)
                .put("accname", a.accName).put("accdesc", a.accDesc).put("appid", 0));
    }

    private SdkWire.Response extendAccLogin(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = store.accounts.get(p(params, "phone"));
        if (a == null || a.parentUserid.length() == 0) {
            throw store.failure("10206");
        }
        return secureOk(s, loginInfo(a, s, false, true));
    }

    // ---- third-party accounts -----------------------------------------------------------------------------------

    /** The third party's ticket cannot be checked here; it stands for the third-party account it came from. */
    private SdkWire.Response thirdAccount(SdkStore.Session s, String thirdKey) throws JSONException {
        SdkStore.Account a = store.byThirdKey(thirdKey);
        boolean created = a == null;
        if (created) {
            a = store.create("");
            a.thirdKey = thirdKey;
        }
        return secureOk(s, loginInfo(a, s, created, true)
                .put("can_skip_bind", 1).put("skip_period", 7).put("can_change_phone", 1));
    }

    private SdkWire.Response thirdLogin(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        if (p(params, "third_ticket").length() == 0) {
            throw store.failure("10101");
        }
        return thirdAccount(s, p(params, "company_id") + ":" + p(params, "third_ticket"));
    }

    private SdkWire.Response daoyuLogin(SdkWire.Request r) throws SdkWire.Failure, JSONException {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        if (p(params, "authorization").length() == 0) {
            throw store.failure("10101");
        }
        return thirdAccount(s, "daoyu:" + p(params, "authorization"));
    }

    private SdkWire.Response bindPhone(SdkWire.Request r) throws SdkWire.Failure {
        SdkStore.Session s = session(r);
        Map<String, String> params = secureParams(r, s);
        SdkStore.Account a = user(s, "");
        if (!store.takeSmsCode(p(params, "phone"), p(params, "smscode"))) {
            throw store.failure("10201");
        }
        a.phone = SdkStore.phoneKey(p(params, "phone"));
        if (p(params, "idcard").length() > 0) {
            a.realName = p(params, "name");
            a.idCard = p(params, "idcard");
        }
        return SdkWire.ok(SdkWire.des3Encrypt("{}", s.randomKey));
    }
}
