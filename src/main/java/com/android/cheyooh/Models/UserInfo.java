package com.android.cheyooh.Models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * The logged-in user, kept in SharedPreferences. A user's user name is the phone number; uid and
 * token identify the user to the server. The fields take the names of the server's user object.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "user_info";
    private static final String KEY_REGISTER_ID = "register_id";

    private String uid;
    private String token;
    private String userName;
    private String alias;
    private String name;
    private int gender;
    private String email;
    private int aliasEditable;
    private int newReply;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getAliasEditable() {
        return aliasEditable;
    }

    public void setAliasEditable(int aliasEditable) {
        this.aliasEditable = aliasEditable;
    }

    public int getNewReply() {
        return newReply;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Logged in means a non-empty uid is stored; a stored empty uid counts as logged out.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(prefs(context).getString("uid", null));
    }

    /**
     * Null, not empty, when nobody is logged in; getUserInfo gives "" instead.
     */
    public static String getUid(Context context) {
        return prefs(context).getString("uid", null);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    /** The name the user logs in with: the phone number. */
    public static String getUserLogInId(Context context) {
        return prefs(context).getString("userName", null);
    }

    /**
     * The stored user; when nobody is logged in (as after logout) a user with empty fields, as the
     * screens that show the user read it.
     */
    public static UserInfo getUserInfo(Context context) {
        // Missing strings read as "" and missing ints as 0, so callers of this method never see
        // null.
        SharedPreferences sp = prefs(context);
        UserInfo info = new UserInfo();
        info.uid = sp.getString("uid", "");
        info.token = sp.getString("token", "");
        info.userName = sp.getString("userName", "");
        info.alias = sp.getString("alias", "");
        info.name = sp.getString("name", "");
        info.gender = sp.getInt("gender", 0);
        info.email = sp.getString("email", "");
        info.aliasEditable = sp.getInt("aliasEditable", 0);
        info.newReply = sp.getInt("newReply", 0);
        return info;
    }

    /**
     * Stores the user's details. Fields the server left out (null) keep their stored values, so a
     * details answer without the token leaves the login in place.
     */
    public static void saveUserDetailInfo(Context context, UserInfo info) {
        SharedPreferences sp = prefs(context);
        SharedPreferences.Editor editor = sp.edit();
        // Null means left out and keeps the stored value; an empty string is stored and, for uid,
        // then reads as logged out.
        putIfSet(editor, "uid", info.uid);
        putIfSet(editor, "token", info.token);
        putIfSet(editor, "userName", info.userName);
        putIfSet(editor, "alias", info.alias);
        putIfSet(editor, "name", info.name);
        putIfSet(editor, "email", info.email);
        // The register id follows the uid of every save that carries one, and outlives logout.
        putIfSet(editor, KEY_REGISTER_ID, info.uid);
        // The int fields have no left-out value: they are always written, so an answer without
        // them stores 0.
        editor.putInt("gender", info.gender);
        editor.putInt("aliasEditable", info.aliasEditable);
        editor.putInt("newReply", info.newReply);
        // commit writes before returning, so a read right after sees the new user.
        editor.commit();
    }

    private static void putIfSet(SharedPreferences.Editor editor, String key, String value) {
        if (value != null) {
            editor.putString(key, value);
        }
    }

    /** Forgets the logged-in user; the id the device registered stays. */
    public static void logout(Context context) {
        SharedPreferences sp = prefs(context);
        // Read before clear(), which drops every key. The editor applies clear() before the puts,
        // so the id survives; a null id stores nothing, as SharedPreferences treats a null put as
        // a remove.
        String registerId = sp.getString(KEY_REGISTER_ID, null);
        sp.edit().clear().putString(KEY_REGISTER_ID, registerId).commit();
    }

    /** Whether a user has registered or logged in on this device. */
    public static boolean hasRegister(Context context) {
        return !TextUtils.isEmpty(getRegisterId(context));
    }

    public static String getRegisterId(Context context) {
        return prefs(context).getString(KEY_REGISTER_ID, null);
    }
}
