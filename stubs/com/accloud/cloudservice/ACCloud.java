// Stand-in for the cloud behind the cloud SDK (com.accloud): its sign-in service and its "Melnovex" service, which keeps
// the locks' bindings and histories and commands the locks. It lives in memory in this process and computes every answer
// from what was sent and stored; its starting data (device types, models, Q&A, hotline, about-us address) is
// cloud_data.json beside this file. The locks are plain stand-ins here too: the hooks below (for runs and tests) play a
// lock and read the verify codes that the cloud sends out by SMS or e-mail.
package com.accloud.cloudservice;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class ACCloud {
    public static final int NOT_SIGNED_IN = 3014, NO_ACCOUNT = 3501, ACCOUNT_TAKEN = 3502, WRONG_PASSWORD = 3503,
            WRONG_VERIFY_CODE = 3504, NO_RIGHT = 3505, WRONG_SHARE_CODE = 3506, LOCK_BOUND = 3507, NO_LOCK = 3508,
            NO_PAIRING_LOCK = 3509, BAD_PARAMETER = 3510;
    private static final String[] ERROR_TEXTS = {"3014", "登录已失效，请重新登录", "3501", "账号不存在", "3502", "账号已被注册",
            "3503", "密码错误", "3504", "验证码错误", "3505", "没有操作该门锁的权限", "3506", "分享码无效", "3507", "门锁已被绑定",
            "3508", "门锁不存在", "3509", "未找到待配网的门锁", "3510", "参数错误"};
    private static final int ADMIN = 1, NORMAL_USER = 2;
    /**
     * The mode id (in cloud_data.json "modes") of an opening confirmed in the app.
     */
    private static final int REMOTE_MODE = 5;
    private static final long PIN_LIFETIME_MS = 10 * 60 * 1000;
    private static final Random sRandom = new Random();
    private static JsonObject sData;
    private static final List<Account> sAccounts = new ArrayList<>();
    private static final List<Lock> sLocks = new ArrayList<>();
    private static final Map<String, String> sOutbox = new HashMap<>();
    private static final Map<String, String> sValidCodes = new HashMap<>();
    private static final List<ACObject> sFeedbacks = new ArrayList<>();
    private static Account sSignedIn;
    private static long sNextUserId = 100001;
    private static int sNextDeviceId = 1;

    private static class Account {
        long id;
        String phone = "", email = "", password, nickName, avatar;

        ACUserInfo info() {
            return new ACUserInfo(id, phone, email, nickName);
        }
    }

    private static class Lock {
        int id, typeId, modelId;
        String physicalId, shareCode, pin;
        long pinExpiry;
        boolean pairing, online;
        final List<Binding> users = new ArrayList<>();   // in binding order: the admin first
        final List<Event> openings = new ArrayList<>(), alarms = new ArrayList<>();
        final Map<String, String> userNames = new HashMap<>();   // "userType/userCode" -> name given by the admin
    }

    private static class Binding {
        Lock lock;
        long uid;
        int userType;
        String nickName, bindTime;
        boolean openNotify;
        int openSeen, warnSeen;
    }

    /**
     * An opening (kind = mode id) or an alarm (kind = alarm type id).
     */
    private static class Event {
        int userCode, userType, kind;
        String time = format(System.currentTimeMillis()), remoteUser;
    }

    // ---- hooks for runs and tests ----

    /**
     * Forgets every account, lock, code, feedback and the session.
     */
    public static synchronized void reset() {
        sAccounts.clear();
        sLocks.clear();
        sOutbox.clear();
        sValidCodes.clear();
        sFeedbacks.clear();
        sSignedIn = null;
        sNextUserId = 100001;
        sNextDeviceId = 1;
    }

    /**
     * The last verify code sent to this phone number or e-mail address, null when none.
     */
    public static synchronized String lastVerifyCode(String account) {
        return sOutbox.get(account.trim());
    }

    /**
     * Switches on the lock with this physical id in pairing mode: the next Wi-Fi provisioning brings it online.
     */
    public static synchronized void switchOnPairingLock(String physicalId) {
        Lock lock = lockByPhysicalId(physicalId);
        if (lock == null) {
            lock = new Lock();
            lock.id = sNextDeviceId++;
            lock.physicalId = physicalId;
            sLocks.add(lock);
        }
        lock.pairing = true;
    }

    /**
     * The online lock reports that it was opened by its user (userCode, userType of cloud_data.json "user_types")
     * in a mode of cloud_data.json "modes".
     */
    public static synchronized void reportOpening(String physicalId, int userCode, int userType, int mode) {
        Event opening = new Event();
        opening.userCode = userCode;
        opening.userType = userType;
        opening.kind = mode;
        addOpening(onlineLock(physicalId), opening);
    }

    /**
     * The online lock reports an alarm of a type of cloud_data.json "warns".
     */
    public static synchronized void reportAlarm(String physicalId, int warnType) {
        Event alarm = new Event();
        alarm.kind = warnType;
        onlineLock(physicalId).alarms.add(alarm);
    }

    /**
     * A one-time code typed on the online lock. A valid code is used up and the lock asks its admin for a remote
     * confirmation (push {push_type:"pin", device_id}); answers whether the code was valid.
     */
    public static synchronized boolean enterPin(String physicalId, String pin) {
        Lock lock = onlineLock(physicalId);
        if (lock.pin == null || !lock.pin.equals(pin) || System.currentTimeMillis() > lock.pinExpiry || lock.users.isEmpty())
            return false;
        lock.pin = null;
        push(lock.users.get(0), "pin", "开门请求", "有人输入了开锁码，是否远程开门？");
        return true;
    }

    /**
     * The feedbacks submitted so far (keys as the app added them).
     */
    public static synchronized List<ACObject> feedbacks() {
        return new ArrayList<>(sFeedbacks);
    }

    // ---- for the SDK stand-in's classes ----

    public static synchronized long signedInUserId() {
        return sSignedIn == null ? 0 : sSignedIn.id;
    }

    public static synchronized void signOut() {
        sSignedIn = null;
    }

    public static ACException refused(int code) {
        for (int i = 0; i < ERROR_TEXTS.length; i += 2)
            if (ERROR_TEXTS[i].equals(Integer.toString(code)))
                return new ACException(code, ERROR_TEXTS[i + 1]);
        return new ACException(code, null);
    }

    /**
     * An account manager or feedback call, by its method name; the callback (PayloadCallback or VoidCallback) gets the
     * answer on the main thread.
     */
    public static void call(String name, ACObject request, Object callback) {
        try {
            deliver(callback, answer(name, request), null);
        } catch (ACException e) {
            deliver(callback, null, e);
        }
    }

    /**
     * A request of a service; its answer is an ACMsg whose payload is the JSON {"result","message","payload"}.
     */
    static void serve(String serviceName, ACMsg request, Object callback, boolean signed) {
        try {
            if (!"Melnovex".equals(serviceName))
                throw refused(BAD_PARAMETER);
            if (signed && signedInUserId() == 0)
                throw refused(NOT_SIGNED_IN);
            ACMsg reply = new ACMsg();
            reply.setPayload(json(success(answer(request.getName(), request))));
            deliver(callback, reply, null);
        } catch (ACException e) {
            deliver(callback, null, e);
        }
    }

    static synchronized String takePairingLock() {
        for (Lock lock : sLocks)
            if (lock.pairing) {
                lock.pairing = false;
                lock.online = true;
                return lock.physicalId;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final Object callback, final Object result, final ACException refusal) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof VoidCallback) {
                    if (refusal == null) ((VoidCallback) callback).success();
                    else ((VoidCallback) callback).error(refusal);
                } else {
                    if (refusal == null) ((PayloadCallback<Object>) callback).success(result);
                    else ((PayloadCallback<Object>) callback).error(refusal);
                }
            }
        });
    }

    // ---- the cloud's answers: account manager calls (lower-case names) and Melnovex requests ----

    private static synchronized Object answer(String name, ACObject in) throws ACException {
        switch (name) {
            case "checkExist":
                return account(text(in, "account")) != null;
            case "sendVerifyCode":
                sendCode(text(in, "account"));
                return null;
            case "checkVerifyCode":
                return text(in, "verify_code").equals(sValidCodes.get(text(in, "account").trim()));
            case "resetPassword": {
                Account account = existingAccount(text(in, "account"));
                useCode(text(in, "account"), text(in, "verify_code"));
                account.password = nonEmpty(text(in, "password"));
                return account.info();
            }
            case "changeEmail": {
                Account me = me();
                checkPassword(me, text(in, "password"));
                String email = free(text(in, "email"));
                useCode(email, text(in, "verify_code"));
                me.email = email;
                return null;
            }
            case "changeNickName":
                me().nickName = nonEmpty(text(in, "nick_name"));
                return null;
            case "setAvatar":
                return storeAvatar(me(), (byte[]) in.get("image"));
            case "getUserProfile": {
                ACObject profile = new ACObject();
                profile.add("nick_name", me().nickName);
                profile.add("_avatar", me().avatar);
                return profile;
            }
            case "forceUpdateRefreshToken":
                return me().info();
            case "submitFeedback":
                sFeedbacks.add(in);
                return null;

            case "EncryptedLogin": {
                Account account = existingAccount(decoded(in, "encrypted_account"));
                checkPassword(account, decoded(in, "encrypted_password"));
                sSignedIn = account;
                return account.info();
            }
            case "EncryptedRegister": {
                String phone = decoded(in, "encrypted_phone").trim(), email = decoded(in, "encrypted_email").trim();
                String login = free(nonEmpty(phone.isEmpty() ? email : phone));
                useCode(login, decoded(in, "encrypted_verifycode"));
                Account account = new Account();
                account.id = sNextUserId++;
                account.phone = phone;
                account.email = email;
                account.password = nonEmpty(decoded(in, "encrypted_password"));
                account.nickName = login;
                sAccounts.add(account);
                return account.info();
            }
            case "EncryptedChangeMyPassword": {
                Account me = me();
                checkPassword(me, decoded(in, "encrypted_oldpassword"));
                me.password = nonEmpty(decoded(in, "encrypted_newpassword"));
                return null;
            }
            case "GetMyInfo":
                return userInfo(me());
            case "SendVerifyCodeWhileChange": {
                checkPassword(me(), text(in, "password"));
                sendCode(free(in.get("newphone") != null ? text(in, "newphone") : text(in, "newemail")));
                return null;
            }
            case "ChangeMyPhone": {
                Account me = me();
                checkPassword(me, text(in, "password"));
                String phone = free(text(in, "newphone"));
                useCode(phone, text(in, "verifycode"));
                me.phone = phone;
                return success(userInfo(me));
            }
            case "TypeList":
                return data().get("types");
            case "ModelList": {
                JsonArray models = new JsonArray();
                for (JsonElement model : data().getAsJsonArray("models"))
                    if (model.getAsJsonObject().get("type_id").getAsInt() == number(in, "type_id"))
                        models.add(model);
                return models;
            }
            case "QAList": {
                JsonObject model = model(number(in, "model_id"));
                if (model == null || model.get("type_id").getAsInt() != number(in, "type_id"))
                    return new JsonArray();
                return model.get("qa");
            }
            case "Hotline":
                return map("hotline", data().get("hotline"));
            case "AboutUs":
                return map("aboutus", data().get("aboutus"));
            case "AddDevice": {
                Account me = me();
                Lock lock = lockByPhysicalId(text(in, "physical_id"));
                if (lock == null || !lock.online)
                    throw refused(NO_LOCK);
                if (!lock.users.isEmpty())
                    throw refused(LOCK_BOUND);
                JsonObject model = model(number(in, "model_id"));
                if (model == null || model.get("type_id").getAsInt() != number(in, "type_id"))
                    throw refused(BAD_PARAMETER);
                lock.modelId = number(in, "model_id");
                lock.typeId = number(in, "type_id");
                String nickName = text(in, "device_nickname").trim();
                return device(bind(lock, me, ADMIN, nickName.isEmpty() ? model.get("model_name").getAsString() : nickName));
            }
            case "BindDevice": {
                Account me = me();
                String code = text(in, "share_code");
                for (Lock lock : sLocks)
                    if (code.equals(lock.shareCode)) {
                        if (binding(lock, me.id) != null)
                            throw refused(LOCK_BOUND);
                        return device(bind(lock, me, NORMAL_USER, lock.users.get(0).nickName));
                    }
                throw refused(WRONG_SHARE_CODE);
            }
            case "DeviceList": {
                List<Object> devices = new ArrayList<>();
                for (Lock lock : sLocks) {
                    Binding mine = binding(lock, me().id);
                    if (mine != null)
                        devices.add(device(mine));
                }
                return devices;
            }
            case "GetUnread": {
                List<Object> counts = new ArrayList<>();
                for (Lock lock : sLocks) {
                    Binding mine = binding(lock, me().id);
                    if (mine != null)
                        counts.add(map("device_id", lock.id, "open_unread", lock.openings.size() - mine.openSeen,
                                "warn_unread", lock.alarms.size() - mine.warnSeen));
                }
                return counts;
            }
            case "UserDeviceInfo":
                return device(myBinding(in));
            case "OpenNotifyOn":
            case "OpenNotifyOff": {
                Binding mine = myBinding(in);
                mine.openNotify = name.equals("OpenNotifyOn");
                return device(mine);
            }
            case "ModifyDeviceNickName": {
                Binding mine = myBinding(in);
                mine.nickName = nonEmpty(text(in, "device_nickname"));
                return success(device(mine));
            }
            case "GetShareCode": {
                Lock lock = adminBinding(in).lock;
                lock.shareCode = digits(8);
                return map("share_code", lock.shareCode);
            }
            case "UnbindMyDevice": {
                Binding mine = myBinding(in);
                Lock lock = mine.lock;
                if (mine.userType == ADMIN) {   // the lock leaves the cloud's bindings with everything kept for them
                    lock.users.clear();
                    lock.openings.clear();
                    lock.alarms.clear();
                    lock.userNames.clear();
                    lock.shareCode = null;
                    lock.pin = null;
                } else
                    lock.users.remove(mine);
                return null;
            }
            case "UnbindUserDevice": {
                Lock lock = adminBinding(in).lock;
                Binding other = binding(lock, number(in, "unbind_user"));
                if (other == null || other.userType == ADMIN)
                    throw refused(BAD_PARAMETER);
                lock.users.remove(other);
                return null;
            }
            case "CreatePin": {
                Lock lock = myBinding(in).lock;
                lock.pin = digits(6);
                lock.pinExpiry = System.currentTimeMillis() + PIN_LIFETIME_MS;
                return map("pin", lock.pin, "expire_time", format(lock.pinExpiry));
            }
            case "OpenDoor": {
                Event opening = new Event();
                opening.kind = REMOTE_MODE;
                opening.remoteUser = me().nickName;
                addOpening(myBinding(in).lock, opening);
                return null;
            }
            case "ModifyDeviceUserName": {
                Lock lock = adminBinding(in).lock;
                lock.userNames.put(number(in, "utype_id") + "/" + number(in, "user_code"), nonEmpty(text(in, "user_name")));
                return null;
            }
            case "OpenList": {
                Binding mine = myBinding(in);
                Lock lock = mine.lock;
                mine.openSeen = lock.openings.size();
                List<Object> list = new ArrayList<>();
                for (Event e : lock.openings) {
                    JsonObject userType = data().getAsJsonObject("user_types").getAsJsonObject(Integer.toString(e.userType));
                    String typeName = userType == null ? "用户" : userType.get("name").getAsString();
                    String userName = lock.userNames.get(e.userType + "/" + e.userCode);
                    if (userName == null)
                        userName = String.format(Locale.US, "%s%03d", typeName, e.userCode);
                    JsonElement mode = data().getAsJsonObject("modes").get(Integer.toString(e.kind));
                    list.add(map("device_id", lock.id, "physical_id", lock.physicalId, "utype_id", e.userType,
                            "utype_show", e.remoteUser != null ? 1 : userType == null ? 0 : userType.get("show").getAsInt(),
                            "user_name", e.remoteUser != null ? e.remoteUser : userName, "user_code", e.userCode,
                            "open_time", e.time, "mode_id", e.kind, "mode_name", mode == null ? "" : mode.getAsString(),
                            "special", e.remoteUser != null));
                }
                Collections.reverse(list);
                return list;
            }
            case "WarnList": {
                Binding mine = myBinding(in);
                Lock lock = mine.lock;
                mine.warnSeen = lock.alarms.size();
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < lock.alarms.size(); i++) {
                    Event e = lock.alarms.get(i);
                    JsonObject warn = data().getAsJsonObject("warns").getAsJsonObject(Integer.toString(e.kind));
                    list.add(map("device_id", lock.id, "warn_id", i + 1, "physical_id", lock.physicalId,
                            "warn_name", warn == null ? "报警" : warn.get("name").getAsString(),
                            "warn_show", warn == null ? "1" : warn.get("show").getAsString(), "warn_time", e.time));
                }
                Collections.reverse(list);
                return list;
            }
            default:
                throw refused(BAD_PARAMETER);
        }
    }

    // ---- helpers ----

    private static Account me() throws ACException {
        if (sSignedIn == null)
            throw refused(NOT_SIGNED_IN);
        return sSignedIn;
    }

    private static Account account(String login) {
        login = login.trim();
        for (Account account : sAccounts)
            if (!login.isEmpty() && (login.equals(account.phone) || login.equals(account.email)))
                return account;
        return null;
    }

    private static Account accountById(long id) {
        for (Account account : sAccounts)
            if (account.id == id)
                return account;
        return null;
    }

    private static Account existingAccount(String login) throws ACException {
        Account account = account(login);
        if (account == null)
            throw refused(NO_ACCOUNT);
        return account;
    }

    /**
     * A phone number or e-mail address that no account uses yet.
     */
    private static String free(String login) throws ACException {
        if (account(login) != null)
            throw refused(ACCOUNT_TAKEN);
        return login.trim();
    }

    private static void checkPassword(Account account, String password) throws ACException {
        if (!account.password.equals(password))
            throw refused(WRONG_PASSWORD);
    }

    private static void sendCode(String login) throws ACException {
        login = nonEmpty(login.trim());
        String code = digits(6);
        sOutbox.put(login, code);
        sValidCodes.put(login, code);
        System.out.println("cloud: verify code " + code + " sent to " + login);
    }

    private static void useCode(String login, String code) throws ACException {
        if (!code.equals(sValidCodes.get(login.trim())))
            throw refused(WRONG_VERIFY_CODE);
        sValidCodes.remove(login.trim());
    }

    private static String storeAvatar(Account me, byte[] image) throws ACException {
        File file = new File(AC.context().getCacheDir(), "avatar_" + me.id + "_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(image);
            out.close();
        } catch (IOException e) {
            throw new ACException(-1, e.toString());
        }
        me.avatar = file.getAbsolutePath();
        return me.avatar;
    }

    private static Map<String, Object> userInfo(Account account) {
        return map("uid", account.id, "nickname", account.nickName, "phone", account.phone, "email", account.email);
    }

    private static Lock lockByPhysicalId(String physicalId) {
        for (Lock lock : sLocks)
            if (lock.physicalId.equals(physicalId))
                return lock;
        return null;
    }

    private static Lock onlineLock(String physicalId) {
        Lock lock = lockByPhysicalId(physicalId);
        if (lock == null || !lock.online)
            throw new IllegalStateException("lock " + physicalId + " is not online");
        return lock;
    }

    private static Binding binding(Lock lock, long uid) {
        for (Binding binding : lock.users)
            if (binding.uid == uid)
                return binding;
        return null;
    }

    /**
     * The caller's binding to the lock of "device_id" (an int or a String).
     */
    private static Binding myBinding(ACObject in) throws ACException {
        Account me = me();
        int deviceId = number(in, "device_id");
        for (Lock lock : sLocks)
            if (lock.id == deviceId) {
                Binding mine = binding(lock, me.id);
                if (mine == null)
                    throw refused(NO_RIGHT);
                return mine;
            }
        throw refused(NO_LOCK);
    }

    private static Binding adminBinding(ACObject in) throws ACException {
        Binding mine = myBinding(in);
        if (mine.userType != ADMIN)
            throw refused(NO_RIGHT);
        return mine;
    }

    private static Binding bind(Lock lock, Account account, int userType, String nickName) {
        Binding binding = new Binding();
        binding.lock = lock;
        binding.uid = account.id;
        binding.userType = userType;
        binding.nickName = nickName;
        binding.bindTime = format(System.currentTimeMillis());
        binding.openSeen = lock.openings.size();
        binding.warnSeen = lock.alarms.size();
        lock.users.add(binding);
        return binding;
    }

    /**
     * A lock as its user sees it: the fields of the app's device list entry and device detail.
     */
    private static Map<String, Object> device(Binding mine) {
        Lock lock = mine.lock;
        List<Object> users = new ArrayList<>();
        for (Binding user : lock.users)
            users.add(map("uid", user.uid, "nickname", accountById(user.uid).nickName, "user_type", user.userType,
                    "bind_time", user.bindTime));
        JsonObject model = model(lock.modelId);
        JsonObject type = null;
        for (JsonElement each : data().getAsJsonArray("types"))
            if (each.getAsJsonObject().get("type_id").getAsInt() == lock.typeId)
                type = each.getAsJsonObject();
        return map("device_id", lock.id, "uid", mine.uid, "model_id", lock.modelId, "type_id", lock.typeId,
                "physical_id", lock.physicalId, "device_nickname", mine.nickName, "bind_time", mine.bindTime,
                "user_type", mine.userType, "user_list", users, "open_unread", lock.openings.size() - mine.openSeen,
                "warn_unread", lock.alarms.size() - mine.warnSeen, "open_notify", mine.openNotify,
                "model_name", model.get("model_name"), "model_img", model.get("model_img"), "type_name", type.get("type_name"));
    }

    /**
     * Keeps the opening; users who switched the open-door alarm on get a push.
     */
    private static void addOpening(Lock lock, Event opening) {
        lock.openings.add(opening);
        for (Binding user : lock.users)
            if (user.openNotify)
                push(user, "open", "开门提醒", user.nickName + "已开门");
    }

    private static void push(Binding user, String type, String title, String text) {
        UMessage message = new UMessage();
        message.extra.put("push_type", type);
        message.extra.put("device_id", Integer.toString(user.lock.id));
        message.title = title;
        message.text = text;
        PushAgent.sendToAlias(Long.toString(user.uid), message);
    }

    private static JsonObject data() {
        if (sData == null)
            sData = new Gson().fromJson(new InputStreamReader(AC.class.getResourceAsStream("cloud_data.json"),
                    java.nio.charset.Charset.forName("UTF-8")), JsonObject.class);
        return sData;
    }

    private static JsonObject model(int modelId) {
        for (JsonElement model : data().getAsJsonArray("models"))
            if (model.getAsJsonObject().get("model_id").getAsInt() == modelId)
                return model.getAsJsonObject();
        return null;
    }

    private static String text(ACObject in, String key) {
        Object value = in.get(key);
        return value == null ? "" : value.toString();
    }

    private static String nonEmpty(String value) throws ACException {
        if (value.trim().isEmpty())
            throw refused(BAD_PARAMETER);
        return value;
    }

    private static int number(ACObject in, String key) throws ACException {
        Object value = in.get(key);
        if (value instanceof Number)
            return ((Number) value).intValue();
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw refused(BAD_PARAMETER);
        }
    }

    private static String decoded(ACObject in, String key) throws ACException {
        try {
            return new String(Base64.decode(text(in, key), Base64.NO_WRAP), "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            throw refused(BAD_PARAMETER);
        }
    }

    private static String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++)
            digits.append(sRandom.nextInt(10));
        return digits.toString();
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    private static Map<String, Object> success(Object payload) {
        return map("result", "SUCCESS", "message", "OK", "payload", payload);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * The JSON in ASCII (\\u escapes), so that the app's new String(bytes) reads it in any platform charset.
     */
    private static byte[] json(Object value) {
        StringBuilder ascii = new StringBuilder();
        for (char c : new Gson().toJson(value).toCharArray())
            ascii.append(c < 128 ? String.valueOf(c) : String.format(Locale.US, "\\u%04x", (int) c));
        return ascii.toString().getBytes();
    }
}
