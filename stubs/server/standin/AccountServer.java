/*
 * Stand-in for the account server (https://as*.account.example), which is not ours to run: it
 * keeps the games it serves, each with its config, and answers from that state and the request.
 * GET /app/v1/config?appCode=&platform=1 gives the game's config (status 2 for an app code it does
 * not know, 6 for a platform other than Android); GET /general/v1/server_time gives its clock in
 * unix seconds and whether the day is a holiday (a weekend, or a day in holidays, in Beijing time),
 * or status 5 while clockDown is set.
 * The account endpoints keep the accounts by phone: the SMS codes sent per phone and purpose (a
 * code is good once), the tokens issued per account, its profile, real name, agreed agreement
 * version, devices and device check, the grant codes issued per token, the pending unbinds of
 * games, the scans of login QR codes and the TapTap users bound to accounts. Answers use the
 * server's envelope {"status","msg","data"}: 1 a human verification to pass first (GT4: its
 * result's pass token must be the one made for its lot number), 3 an unknown token, 4 a failed check of a password
 * or identity, 5 a wrong SMS code, 6 a bad request, 109 a device that must be verified first.
 */
package standin;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import com.geetest.onelogin.OneLoginHelper;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {
    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    /** The human-verification (GT4) challenge this server asks for. */
    private static final String CAPTCHA_ID = "account-login-captcha";
    private static AccountServer instance;

    /** The games this server serves, by app code, each with the config it hands out. */
    public final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    /** While set, the server's clock answers status 5, as a clock that cannot be read does. */
    public volatile boolean clockDown;
    /** Days that are holidays besides weekends. */
    public final Set<LocalDate> holidays = ConcurrentHashMap.newKeySet();
    /** The accounts, by phone number. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last SMS code sent, by "phone/type". */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Wrong SMS codes tried per phone since its last login. */
    public final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** The account of each token issued and not logged out. */
    public final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** The token each grant code was issued for. */
    public final Map<String, String> grants = new ConcurrentHashMap<>();
    /** The agreement version at which each agreement last changed. */
    public final Map<String, Integer> agreementChangedAt = new ConcurrentHashMap<>(Map.of("register", 1, "privacy", 1));
    /** Login QR codes by scan id. */
    public final Map<String, Scan> scans = new ConcurrentHashMap<>();
    /** Gift codes with what each gives; each account can exchange a code once. */
    public final Map<String, String> giftCodes = new ConcurrentHashMap<>();
    /** The account bound to each TapTap user, and the pending tickets of unbound ones. */
    private final Map<String, Account> taptapUsers = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, String[]> bindTickets = new ConcurrentHashMap<>();
    private final AtomicInteger nextHgId = new AtomicInteger(100001);

    /** An account: its profile and what it agreed to, its devices and the games it asked to unbind. */
    public static final class Account {
        public final String hgId;
        public String phone;
        public String password = "";
        public String identityName = "";
        public String identityNum = "";
        public int agreedVersion;
        public boolean deviceCheck;
        public final AtomicInteger tokensIssued = new AtomicInteger();
        /** Online (1) or offline (0) as the game last reported it. */
        public int online;
        /** The devices logged in, by device token, as the device list shows them. */
        public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
        public final Set<String> unbinding = ConcurrentHashMap.newKeySet();
        public final Set<String> giftsTaken = ConcurrentHashMap.newKeySet();

        Account(String hgId, String phone) {
            this.hgId = hgId;
            this.phone = phone;
        }
    }

    /** A login QR code shown by another device: waiting (100), scanned (101), confirmed (0). */
    public static final class Scan {
        public final String appCode;
        public final long createdAt = System.currentTimeMillis();
        public int status = 100;
        public Account account;

        Scan(String appCode) {
            this.appCode = appCode;
        }
    }

    public AccountServer() {
        instance = this;
        apps.put("endfield", newApp("endfield"));
    }

    /** The latest server, for the start command's steps. */
    public static AccountServer getInstance() {
        return instance;
    }

    /** A game's config as a new game starts with: payments on, agreements on the web host. */
    public static JSONObject newApp(String appCode) {
        try {
            return config("https://webview.account.example/" + appCode, appCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject config(String web, String appCode) throws JSONException {
        JSONObject agreements = new JSONObject();
        for (String name : new String[]{"register", "privacy", "unbind", "childrenPrivacy", "game", "updateOverview", "account", "gameService"}) {
            agreements.put(name, web + "/agreement/" + name);
        }
        return new JSONObject()
                .put("antiAddiction", new JSONObject().put("minorPeriodStart", 20).put("minorPeriodEnd", 21))
                .put("payment", new JSONArray().put("alipay").put("wechat"))
                .put("app", new JSONObject()
                        .put("customerServiceUrl", web + "/customer-service?token={hg_token}")
                        .put("enablePayment", true).put("enablePaidApp", false).put("enableAuthenticate", true)
                        .put("enableAntiAddiction", true).put("enableAutoLogin", true)
                        .put("wechatAppId", "wx" + Integer.toHexString(appCode.hashCode()))
                        .put("alipayAppId", "2021" + Math.abs(appCode.hashCode()))
                        .put("oneLoginAppId", "")
                        .put("enableScanLogin", true).put("enableScanCamera", true))
                .put("agreementUrl", agreements)
                .put("scanUrl", new JSONObject().put("login", web + "/scan/login?scanId="));
    }

    /**
     * Registers an account with a password and real name, as its owner does on the web, where it
     * logs in; returns that login's token.
     */
    public String register(String phone, String password, String identityName, String identityNum) {
        Account account = accounts.computeIfAbsent(phone, this::newAccount);
        account.password = password;
        account.identityName = identityName;
        account.identityNum = identityNum;
        return issue(account);
    }

    /** Offers one-tap login in the game's config, with the carrier's app id for it, as its operator does. */
    public void offerOneLogin(String appCode, String oneLoginAppId) throws JSONException {
        apps.get(appCode).getJSONObject("app").put("oneLoginAppId", oneLoginAppId);
    }

    /** Turns the account's device check on, as its owner does on the web: a device not yet its own is verified first. */
    public void checkNewDevices(String phone) {
        accounts.get(phone).deviceCheck = true;
    }

    /** A new version of the given agreement, which every account has yet to accept. */
    public synchronized void changeAgreement(String name) {
        agreementChangedAt.put(name, latestAgreement() + 1);
    }

    /** A login QR code for the game, as the device that shows it asks for one; returns its scan id. */
    public String genScan(String appCode) {
        String scanId = UUID.randomUUID().toString().replace("-", "");
        scans.put(scanId, new Scan(appCode));
        return scanId;
    }

    /** The last code sent to phone for the given purpose, as its owner reads it. */
    public String codeSent(String phone, int type) {
        return codes.get(phone + "/" + type);
    }

    MockResponse route(HttpUrl url, RecordedRequest request) throws JSONException {
        JSONObject in = new JSONObject();
        if ("POST".equals(request.getMethod())) {
            in = new JSONObject(request.getBody().readUtf8());
        }
        for (String name : url.queryParameterNames()) {
            in.put(name, url.queryParameter(name));
        }
        in.putOpt("deviceModel", request.getHeader("X-DeviceModel"));
        String path = url.encodedPath();
        switch (path) {
            case "/app/v1/config":
                return config(url);
            case "/general/v1/server_time":
                return serverTime();
            case "/general/v1/send_phone_code":
                return sendCode(in.optString("phone"), in.optInt("type"));
            case "/user/auth/v2/token_by_phone_code":
                return codeLogin(in);
            case "/user/auth/v1/token_by_phone_password":
                Account owner = accounts.get(in.optString("phone"));
                boolean match = owner != null && !owner.password.isEmpty() && owner.password.equals(in.optString("password"));
                return login(in.optString("phone"), match ? null : "wrong phone or password", 4, false);
            case "/user/auth/v1/one_login":
                return oneLogin(in);
            case "/user/auth/v1/token_by_third_party_token":
                return taptapLogin(in);
            case "/user/auth/v1/bind_third_party_by_phone":
                return bindTapTap(in);
            case "/user/auth/v1/confirm_bind_third_party":
                String[] bind = bindTickets.remove(in.optString("bindTicket"));
                if (bind == null) {
                    return answer(6, "bind ticket expired", null);
                }
                taptapUsers.put(bind[0], accounts.get(bind[1]));
                return answer(0, "OK", new JSONObject().put("token", issue(accounts.get(bind[1]))));
            default:
                break;
        }
        if (path.endsWith("/api/gift/exchange")) {
            return exchangeGift(in);
        }
        Account account = tokens.get(in.optString("token"));
        if (account == null) {
            return path.matches("/(user|general)/.*") ? answer(3, "token invalid, please log in again", null)
                    : new MockResponse().setResponseCode(404).setBody("no account stand-in for " + path);
        }
        return accountCall(path, in, account);
    }

    /** The calls made with a token, for its account. */
    private MockResponse accountCall(String path, JSONObject in, Account account) throws JSONException {
        String appCode = in.optString("appCode");
        switch (path) {
            case "/user/info/v1/basic":
                return answer(0, "OK", basic(account));
            case "/user/info/v1/send_phone_code":
                return sendCode(account.phone, in.optInt("type"));
            case "/user/oauth2/v2/grant":
                return grant(in, account);
            case "/user/info/v1/update_agreement":
                account.agreedVersion = latestAgreement();
                return answer(0, "OK", new JSONObject());
            case "/user/info/v1/authenticate":
                return authenticate(in, account);
            case "/user/info/v1/device_token_by_phone":
                if (!checkCode(account.phone, 6, in.optString("code"))) {
                    return answer(5, "wrong code", null);
                }
                return answer(0, "OK", new JSONObject().put("deviceToken", addDevice(account, in)));
            case "/user/info/v1/logout":
                tokens.remove(in.optString("token"));
                return answer(0, "OK", new JSONObject());
            case "/user/online/v1/loginout":
                account.online = in.optInt("type");
                return answer(0, "OK", new JSONObject());
            case "/user/oauth2/v2/can_unbind_grant":
                return account.unbinding.contains(appCode) ? answer(100, "game data is already being deleted", null) : answer(0, "OK", new JSONObject());
            case "/user/oauth2/v1/request_unbind_grant":
                if (!checkCode(account.phone, 4, in.optString("phoneCode"))) {
                    return answer(5, "wrong code", null);
                }
                if (!account.identityNum.isEmpty() && !(account.identityName.equals(in.optString("name")) && account.identityNum.equalsIgnoreCase(in.optString("idCardNum")))) {
                    return answer(4, "name or ID number does not match the account", null);
                }
                account.unbinding.add(appCode);
                return answer(0, "OK", new JSONObject());
            case "/user/oauth2/v1/cancel_unbind_grant":
                account.unbinding.remove(appCode);
                return answer(0, "OK", new JSONObject());
            case "/user/info/v1/can_change_phone":
                return answer(0, "OK", new JSONObject());
            case "/user/info/v1/change_password":
                if (!checkCode(account.phone, 102, in.optString("phoneCode"))) {
                    return answer(5, "wrong code", null);
                }
                account.password = in.optString("newPassword");
                return answer(0, "OK", new JSONObject());
            case "/user/info/v1/change_phone":
                return changePhone(in, account);
            case "/user/info/v1/reset_other_token":
                tokens.entrySet().removeIf(e -> e.getValue() == account && !e.getKey().equals(in.optString("token")));
                return answer(0, "OK", new JSONObject());
            case "/user/info/v1/device_token_list":
                JSONArray devices = new JSONArray();
                account.devices.values().forEach(devices::put);
                return answer(0, "OK", new JSONObject().put("enableDeviceCheck", account.deviceCheck).put("devices", devices));
            case "/user/info/v1/clear_one_device_token":
                return account.devices.remove(in.optString("targetDeviceToken")) == null
                        ? answer(6, "no such device", null) : answer(0, "OK", new JSONObject());
            case "/user/info/v1/clear_other_device_token":
                account.devices.keySet().removeIf(device -> !device.equals(in.optString("deviceToken")));
                return answer(0, "OK", new JSONObject());
            case "/user/info/v1/switch_device_check":
                if (!checkCode(account.phone, 6, in.optString("code"))) {
                    return answer(5, "wrong code", null);
                }
                account.deviceCheck = in.optInt("type") == 1;
                String device = account.devices.containsKey(in.optString("deviceToken")) ? in.optString("deviceToken") : addDevice(account, in);
                return answer(0, "OK", new JSONObject().put("deviceToken", device));
            case "/user/info/v1/scan_login":
                return scanLogin(in.optString("scanId"), account);
            case "/user/info/v1/update_scan_status":
                Scan scan = scans.get(in.optString("scanId"));
                if (scan == null || scan.account != account || scan.status != 101) {
                    return answer(102, "QR code invalid", null);
                }
                scan.status = 0;
                return answer(0, "OK", new JSONObject());
            default:
                return new MockResponse().setResponseCode(404).setBody("no account stand-in for " + path);
        }
    }

    private MockResponse config(HttpUrl url) throws JSONException {
        JSONObject app = apps.get(String.valueOf(url.queryParameter("appCode")));
        if (app == null) {
            return answer(2, "app not found", null);
        }
        if (!"1".equals(url.queryParameter("platform"))) {
            return answer(6, "platform not supported", null);
        }
        return answer(0, "OK", app);
    }

    private MockResponse serverTime() throws JSONException {
        if (clockDown) {
            return answer(5, "clock unavailable", null);
        }
        Instant now = Instant.now();
        LocalDate today = now.atZone(BEIJING).toLocalDate();
        boolean holiday = today.getDayOfWeek() == DayOfWeek.SATURDAY || today.getDayOfWeek() == DayOfWeek.SUNDAY
                || holidays.contains(today);
        return answer(0, "OK", new JSONObject().put("serverTime", now.getEpochSecond()).put("isHoliday", holiday));
    }

    /** Sends a new 6-digit code to phone for the purpose type (SDKConst.PhoneType). */
    private MockResponse sendCode(String phone, int type) throws JSONException {
        if (!phone.matches("1\\d{10}")) {
            return answer(6, "invalid phone number", null);
        }
        codes.put(phone + "/" + type, String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
        return answer(0, "OK", new JSONObject());
    }

    private boolean checkCode(String phone, int type, String code) {
        return !code.isEmpty() && codes.remove(phone + "/" + type, code);
    }

    /**
     * A login by SMS code, which registers a new phone. After three wrong codes for a phone, the
     * next try must pass the human verification (status 1 with the challenge) first.
     */
    private MockResponse codeLogin(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        if (failures.getOrDefault(phone, 0) >= 3) {
            JSONObject captcha = in.optJSONObject("captcha");
            boolean human = captcha != null && CAPTCHA_ID.equals(captcha.optString("captcha_id"))
                    && captcha.optString("pass_token").equals(Integer.toHexString((captcha.optString("lot_number") + CAPTCHA_ID).hashCode()));
            if (!human) {
                return answer(1, "verify that you are human", new JSONObject().put("captcha", new JSONObject().put("captchaId", CAPTCHA_ID)));
            }
        }
        if (!checkCode(phone, 2, in.optString("code"))) {
            failures.merge(phone, 1, Integer::sum);
            return answer(5, "wrong code", null);
        }
        failures.remove(phone);
        return login(phone, null, 0, true);
    }

    /** Logs phone in when failure is null (registering it when allowed), else answers failure with status. */
    private MockResponse login(String phone, String failure, int status, boolean registers) throws JSONException {
        if (failure != null) {
            return answer(status, failure, null);
        }
        Account account = registers ? accounts.computeIfAbsent(phone, this::newAccount) : accounts.get(phone);
        return answer(0, "OK", new JSONObject().put("token", issue(account)));
    }

    /** A new account, which agreed to the agreements of the page it registered on. */
    private Account newAccount(String phone) {
        Account account = new Account(String.valueOf(nextHgId.getAndIncrement()), phone);
        account.agreedVersion = latestAgreement();
        return account;
    }

    /** A new token for the account, as any login gets one (also a login in the host's launcher). */
    public String issue(Account account) {
        String token = "token-" + account.hgId + "-" + account.tokensIssued.incrementAndGet();
        tokens.put(token, account);
        return token;
    }

    /** The carrier's token, checked with its gateway and the game's one-tap app id, logs its number in. */
    private MockResponse oneLogin(JSONObject in) throws JSONException {
        JSONObject app = apps.get(in.optString("appCode"));
        String appId = app == null ? "" : app.getJSONObject("app").optString("oneLoginAppId");
        String number = OneLoginHelper.numberOf(in.optString("processId"), in.optString("token"));
        boolean signed = in.optString("authcode").equals(Integer.toHexString((appId + in.optString("processId")).hashCode()));
        return login(number, number != null && signed ? null : "one-tap login failed", 6, true);
    }

    /** A TapTap user logs in to the account bound to it, or gets a ticket to bind a phone (101). */
    private MockResponse taptapLogin(JSONObject in) throws JSONException {
        String user;
        try {
            user = new JSONObject(new String(Base64.getDecoder().decode(in.optString("channelToken")))).getString("kid");
        } catch (IllegalArgumentException | JSONException e) {
            return answer(6, "invalid TapTap token", null);
        }
        Account account = taptapUsers.get(user);
        if (account != null) {
            return answer(0, "OK", new JSONObject().put("token", issue(account)));
        }
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, user);
        return answer(101, "bind a phone first", new JSONObject().put("ticket", ticket));
    }

    /** Binds the ticket's TapTap user to the phone's new account, or asks to confirm an existing one (101). */
    private MockResponse bindTapTap(JSONObject in) throws JSONException {
        String phone = in.optString("phone");
        if (!checkCode(phone, 104, in.optString("code"))) {
            return answer(5, "wrong code", null);
        }
        String user = tickets.remove(in.optString("ticket"));
        if (user == null) {
            return answer(6, "ticket expired", null);
        }
        if (accounts.containsKey(phone)) {
            String bindTicket = UUID.randomUUID().toString();
            bindTickets.put(bindTicket, new String[]{user, phone});
            return answer(101, "phone already has an account", new JSONObject().put("bindTicket", bindTicket));
        }
        MockResponse answer = login(phone, null, 0, true);
        taptapUsers.put(user, accounts.get(phone));
        return answer;
    }

    private int latestAgreement() {
        return agreementChangedAt.values().stream().max(Integer::compare).orElse(0);
    }

    private JSONObject basic(Account account) throws JSONException {
        JSONArray updated = new JSONArray();
        agreementChangedAt.forEach((name, version) -> {
            if (version > account.agreedVersion) updated.put(name);
        });
        boolean named = !account.identityNum.isEmpty();
        return new JSONObject().put("hgId", account.hgId).put("email", "")
                .put("phone", account.phone.substring(0, 3) + "****" + account.phone.substring(7))
                .put("identityName", named ? "*" + account.identityName.substring(1) : "")
                .put("identityNum", named ? account.identityNum.charAt(0) + "****************" + account.identityNum.charAt(17) : "")
                .put("isMinor", named && isMinor(account.identityNum))
                .put("isLatestUserAgreement", updated.length() == 0).put("updatedAgreement", updated);
    }

    /** Under 18 by the birth date in the ID number, in Beijing time. */
    private static boolean isMinor(String identityNum) {
        return age(identityNum) < 18;
    }

    /** Age in Beijing time, by the birth date in the ID number. */
    static int age(String identityNum) {
        LocalDate birth = LocalDate.parse(identityNum.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        return Period.between(birth, LocalDate.now(BEIJING)).getYears();
    }

    /**
     * The game's grant for the token: a one-time grant code, the player's id in the game and the
     * device token. With the device check on, only a device of the account may be granted (109).
     */
    private MockResponse grant(JSONObject in, Account account) throws JSONException {
        String device = in.optString("deviceToken");
        if (!account.devices.containsKey(device)) {
            if (account.deviceCheck) {
                return answer(109, "verify this device first", null);
            }
            device = addDevice(account, in);
        }
        account.devices.get(device).put("lastLoginTs", System.currentTimeMillis() / 1000);
        String code = UUID.randomUUID().toString().replace("-", "");
        grants.put(code, in.optString("token"));
        return answer(0, "OK", new JSONObject().put("code", code).put("deviceToken", device)
                .put("uid", Integer.toHexString((account.hgId + in.optString("appCode")).hashCode())));
    }

    private static String addDevice(Account account, JSONObject in) throws JSONException {
        String device = UUID.randomUUID().toString();
        account.devices.put(device, new JSONObject().put("platform", in.optInt("platform", 1)).put("deviceToken", device)
                .put("deviceModel", in.optString("deviceModel")).put("lastLoginTs", System.currentTimeMillis() / 1000));
        return device;
    }

    /** Records a real name when the ID number is well formed (GB 11643 check digit) and the name given. */
    private MockResponse authenticate(JSONObject in, Account account) throws JSONException {
        String name = in.optString("identityName").trim();
        String number = in.optString("identityNum").trim().toUpperCase();
        boolean valid = name.length() >= 2 && number.matches("\\d{17}[\\dX]");
        if (valid) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
            }
            valid = "10X98765432".charAt(sum % 11) == number.charAt(17);
        }
        try {
            valid = valid && !LocalDate.parse(number.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now(BEIJING));
        } catch (RuntimeException e) {
            valid = false;
        }
        if (!valid) {
            return answer(4, "name and ID number do not match", null);
        }
        account.identityName = name;
        account.identityNum = number;
        return answer(0, "OK", new JSONObject().put("isMinor", isMinor(number)));
    }

    /** Moves the account to a new phone, with the codes sent to the old (103) and the new phone (101). */
    private MockResponse changePhone(JSONObject in, Account account) throws JSONException {
        String phone = in.optString("newPhone");
        if (!checkCode(account.phone, 103, in.optString("phoneCode")) || !checkCode(phone, 101, in.optString("newPhoneCode"))) {
            return answer(5, "wrong code", null);
        }
        if (accounts.putIfAbsent(phone, account) != null) {
            return answer(6, "phone already has an account", null);
        }
        accounts.remove(account.phone);
        account.phone = phone;
        return answer(0, "OK", new JSONObject());
    }

    /** The player scans another device's login QR code: it must exist, be unexpired (5 min) and unscanned. */
    private MockResponse scanLogin(String scanId, Account account) throws JSONException {
        Scan scan = scans.get(scanId);
        if (scan == null) {
            return answer(102, "QR code invalid", null);
        }
        if (System.currentTimeMillis() - scan.createdAt > 300_000) {
            return answer(100, "QR code expired", null);
        }
        if (scan.status != 100) {
            return answer(101, "QR code already used", null);
        }
        scan.status = 101;
        scan.account = account;
        JSONObject app = apps.get(scan.appCode);
        return answer(0, "OK", new JSONObject().put("appCode", scan.appCode)
                .put("appName", app == null ? scan.appCode : app.getJSONObject("app").optString("appName", scan.appCode))
                .put("iconUrl", ""));
    }

    /**
     * The web host's gift code exchange ({"code","msg","data"}): without confirm it tells what the
     * code gives (11001), with confirm the account takes it, once.
     */
    private MockResponse exchangeGift(JSONObject in) throws JSONException {
        Account account = tokens.get(in.optString("token"));
        String gift = giftCodes.get(in.optString("code").trim().toUpperCase());
        JSONObject body = new JSONObject();
        if (account == null) {
            body.put("code", 3).put("msg", "token invalid, please log in again");
        } else if (gift == null) {
            body.put("code", 11002).put("msg", "gift code does not exist");
        } else if (account.giftsTaken.contains(in.optString("code").trim().toUpperCase())) {
            body.put("code", 11003).put("msg", "gift code already used");
        } else if (!in.optBoolean("confirm")) {
            body.put("code", 11001).put("msg", "confirm the exchange").put("data", new JSONObject().put("confirmInfo", gift));
        } else {
            account.giftsTaken.add(in.optString("code").trim().toUpperCase());
            body.put("code", 0).put("msg", "OK").put("data", new JSONObject().put("gift", gift));
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    static MockResponse answer(int status, String msg, JSONObject data) throws JSONException {
        JSONObject body = new JSONObject().put("status", status).put("msg", msg);
        if (data != null) {
            body.put("data", data);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
