// Part of the server replacement (stubs/server): the sign-in service. A plain stand-in that keeps
// the registered users in memory for the run and checks phone and password against them; no text
// message or outside check.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class AccountCommands implements StubServer.Part {
    static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** A registered user; the user name is the phone number. */
    public static class User {
        public String uid;
        public String userName;
        public String password;
        public String alias;
        public String name;
        public int gender;
        public String email;
        /** 1 while the alias is still the one given at registration and may be set once. */
        public int aliasEditable;
        /** New replies to the user's threads; other parts count them up. */
        public int newReply;

        /** The user as the app's UserInfo reads it; the token only where one was just issued. */
        Map<String, Object> view(String token) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", uid);
            if (token != null) {
                m.put("token", token);
            }
            m.put("userName", userName);
            m.put("alias", alias);
            m.put("name", name);
            m.put("gender", gender);
            m.put("email", email);
            m.put("aliasEditable", aliasEditable);
            m.put("newReply", newReply);
            return m;
        }
    }

    /** The users by uid, shared with the other parts (e.g. to name the author of a post). */
    public static Map<String, User> users(StubServer server) {
        return server.store("users", ConcurrentHashMap::new);
    }

    private final AtomicInteger nextUid = new AtomicInteger(10001);

    @Override
    public void register(StubServer server) {
        Map<String, User> users = users(server);
        JsonObject seed = server.seed("account");
        if (seed.has("users")) {
            for (JsonElement e : seed.getAsJsonArray("users")) {
                User u = server.gson().fromJson(e, User.class);
                users.put(u.uid, u);
                nextUid.set(Math.max(nextUid.get(), Integer.parseInt(u.uid) + 1));
            }
        }

        server.on("uc_register", req -> {
            String phone = req.require("userName");
            String password = req.param("password", "");
            checkPhone(phone);
            checkPassword(password);
            synchronized (users) {
                if (findByPhone(users, phone) != null) {
                    throw new StubServer.Fail(10, "该手机号已注册");
                }
                User u = new User();
                u.uid = String.valueOf(nextUid.getAndIncrement());
                u.userName = phone;
                u.password = password;
                u.alias = "车友" + phone.substring(phone.length() - 4);
                u.name = "";
                u.email = "";
                u.aliasEditable = 1;
                users.put(u.uid, u);
                return answer(u, issueToken(server, u));
            }
        });

        server.on("uc_login", req -> {
            String phone = req.require("userName");
            String password = req.param("password", "");
            User u = findByPhone(users, phone);
            if (u == null) {
                throw new StubServer.Fail(11, "该手机号尚未注册");
            }
            if (!u.password.equals(password)) {
                throw new StubServer.Fail(12, "密码错误");
            }
            return answer(u, issueToken(server, u));
        });

        server.on("uc_user_info", req -> answer(user(users, req.requireUser()), null));

        server.on("uc_perfect_info", req -> {
            User u = user(users, req.requireUser());
            String alias = req.param("alias");
            String email = req.param("email", "");
            int gender = req.intParam("gender", u.gender);
            if (gender < 0 || gender > 2) {
                throw new StubServer.Fail(1, "性别不正确");
            }
            if (!email.isEmpty() && !EMAIL.matcher(email).matches()) {
                throw new StubServer.Fail(13, "邮箱格式不正确");
            }
            synchronized (users) {
                if (alias != null && !alias.trim().isEmpty() && !alias.trim().equals(u.alias)) {
                    alias = alias.trim();
                    if (u.aliasEditable != 1) {
                        throw new StubServer.Fail(14, "昵称已设置，不能再修改");
                    }
                    for (User other : users.values()) {
                        if (other != u && alias.equals(other.alias)) {
                            throw new StubServer.Fail(15, "该昵称已被使用");
                        }
                    }
                    u.alias = alias;
                    u.aliasEditable = 0;
                }
                u.name = req.param("name", "").trim();
                u.gender = gender;
                u.email = email;
            }
            return answer(u, null);
        });

        server.on("uc_change_pwd", req -> {
            User u = user(users, req.requireUser());
            String oldPwd = req.param("oldPassword", "");
            String newPwd = req.param("newPassword", "");
            if (!u.password.equals(oldPwd)) {
                throw new StubServer.Fail(16, "原密码错误");
            }
            checkPassword(newPwd);
            u.password = newPwd;
            return null;
        });
    }

    private static void checkPhone(String phone) throws StubServer.Fail {
        if (!PHONE.matcher(phone).matches()) {
            throw new StubServer.Fail(17, "手机号格式不正确");
        }
    }

    private static void checkPassword(String password) throws StubServer.Fail {
        if (password.length() < 4 || password.length() > 20) {
            throw new StubServer.Fail(18, "密码须为4到20位");
        }
    }

    private static User findByPhone(Map<String, User> users, String phone) {
        for (User u : users.values()) {
            if (u.userName.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private static User user(Map<String, User> users, String uid) throws StubServer.Fail {
        User u = users.get(uid);
        if (u == null) {
            throw new StubServer.Fail(2, "请先登录");
        }
        return u;
    }

    private static String issueToken(StubServer server, User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        server.grant(u.uid, token);
        return token;
    }

    private static Map<String, Object> answer(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userInfo", u.view(token));
        return m;
    }
}
