package localserver;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Accounts of the local replacement server (see ApiServer): each with its PBKDF2 password hash,
 * and the sessions (one per signed-in device) whose tokens the server accepts. Tokens are issued
 * at login and revoked by logout or by a kick from another device.
 */
final class AccountStore {
    static final int DEVICE_LIMIT = 3;
    private static final int ITERATIONS = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        /** The account name the user signs in with (email or phone). */
        final String userId;
        /** The numeric user id the login answers as user_id (the app keys its tables by it). */
        int number;
        /** Null for an account that has no login password yet. */
        String salt;
        String hash;
        String userName;
        boolean bound;
        /** The bound phone number and email address, or null. */
        String phone;
        String email;
        /** Bound social accounts: "wechat", "qq", "alipay" to the nickname there. */
        final Map<String, String> social = new LinkedHashMap<>();
        final long createdAt = System.currentTimeMillis();

        Account(String userId, String userName, String salt, String hash) {
            this.userId = userId;
            this.userName = userName;
            this.salt = salt;
            this.hash = hash;
        }

        boolean passwordIs(String password) {
            return hash != null && password != null && hash(password, salt).equals(hash);
        }
    }

    static final class Session {
        final String id;
        final String token;
        final Account account;
        final String deviceId;
        final String deviceName;
        final long signedInAt;

        Session(String id, String token, Account account, String deviceId, String deviceName) {
            this.id = id;
            this.token = token;
            this.account = account;
            this.deviceId = deviceId;
            this.deviceName = deviceName;
            this.signedInAt = System.currentTimeMillis() / 1000L;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private int nextSessionId = 1;
    private int nextNumber = 10001;

    synchronized void add(String userId, String userName, String salt, String hash) {
        Account account = new Account(userId, userName, salt, hash);
        account.number = nextNumber++;
        accounts.put(userId, account);
    }

    /**
     * The session of a new login, or null when the user is unknown or the password wrong. A new
     * login from a device that already has a session replaces that session (and its token).
     */
    synchronized Session login(String userId, String password, String deviceId, String deviceName) {
        Account account = userId == null ? null : accounts.get(userId);
        if (account == null || !account.passwordIs(password)) {
            return null;
        }
        sessions.values().removeIf(s -> s.account == account && s.deviceId != null && s.deviceId.equals(deviceId));
        Session session = new Session(String.valueOf(nextSessionId++), newToken(), account, deviceId, deviceName);
        sessions.put(session.token, session);
        return session;
    }

    synchronized boolean exists(String userId) {
        return userId != null && accounts.containsKey(userId);
    }

    /** A new password: the account's sessions end, so every device signs in again. */
    synchronized boolean setPassword(String userId, String password) {
        Account account = userId == null ? null : accounts.get(userId);
        if (account == null) return false;
        changePassword(account, password, null);
        return true;
    }

    /** A new password for the account; its sessions end except keep (the caller's own), if given. */
    synchronized void changePassword(Account account, String password, Session keep) {
        account.salt = newSalt();
        account.hash = hash(password, account.salt);
        sessions.values().removeIf(s -> s.account == account && s != keep);
    }

    /** The account that has this id, or has bound this phone or email, or null. */
    synchronized Account holder(String address) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(address) || address.equals(a.phone) || address.equals(a.email)) return a;
        }
        return null;
    }

    /** Removes the account and ends all its sessions. */
    synchronized void delete(Account account) {
        accounts.remove(account.userId);
        sessions.values().removeIf(s -> s.account == account);
    }

    synchronized Session byToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized void revoke(Session session) {
        sessions.remove(session.token);
    }

    synchronized List<Session> sessionsOf(Account account) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.account == account) list.add(s);
        }
        return list;
    }

    /**
     * Ends the named sessions of the same account (not the caller's own); returns how many ended.
     */
    synchronized int kick(Session caller, List<String> ids) {
        int count = 0;
        for (Session s : sessionsOf(caller.account)) {
            if (s != caller && ids.contains(s.id)) {
                sessions.remove(s.token);
                count++;
            }
        }
        return count;
    }

    static String newSalt() {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return HexFormat.of().formatHex(salt);
    }

    static String hash(String password, String saltHex) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), HexFormat.of().parseHex(saltHex), ITERATIONS, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return HexFormat.of().formatHex(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        byte[] token = new byte[24];
        RANDOM.nextBytes(token);
        return HexFormat.of().formatHex(token);
    }
}
