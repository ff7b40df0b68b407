/*
 * One saved login as plain fields, each with a getter and setter and no checking or conversion.
 * String fields start null and numeric fields start at 0 until their setter runs, so an object
 * with only some fields set returns those defaults for the rest.
 */
package com.ralvenor.sdk.dao.db;

/**
 * One stored login, a row of the "user" table (see UserDbHelper).
 */
public class LoginInfo {
    private String user_id;
    private String username;
    private String password;
    private String token;
    private String sdk;
    /**
     * Unlike the int fields it is a long and starts at 0, so a list sorted by it in ascending
     * order puts entries that were never set first.
     */
    private long login_time;
    /**
     * These int fields have no range check; their setters accept any value, negatives included.
     */
    private int phoneOneKey;
    private int loginFrequency;
    private int isFB;
    private int isAccount;
    private int isGoogle;
    private String nick;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public long getLogin_time() {
        return login_time;
    }

    public void setLogin_time(long login_time) {
        this.login_time = login_time;
    }

    public int getPhoneOneKey() {
        return phoneOneKey;
    }

    public void setPhoneOneKey(int phoneOneKey) {
        this.phoneOneKey = phoneOneKey;
    }

    public int getLoginFrequency() {
        return loginFrequency;
    }

    public void setLoginFrequency(int loginFrequency) {
        this.loginFrequency = loginFrequency;
    }

    public int getIsFB() {
        return isFB;
    }

    public void setIsFB(int isFB) {
        this.isFB = isFB;
    }

    public int getIsAccount() {
        return isAccount;
    }

    public void setIsAccount(int isAccount) {
        this.isAccount = isAccount;
    }

    public int getIsGoogle() {
        return isGoogle;
    }

    public void setIsGoogle(int isGoogle) {
        this.isGoogle = isGoogle;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
