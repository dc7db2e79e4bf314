// Part of the server replacement (stubs/server): the news list, article detail and pages with their
// pictures, comments with replies and likes, favourites, galleries, activity pages and shares.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class NewsCommands implements StubServer.Part {
    static final int LIST_PAGE_SIZE = 10;
    static final int COMMENT_PAGE_SIZE = 10;

    /** A comment or, with fatherId set, a reply under one. */
    public static class Comment {
        public String commentId;
        public String articleId;
        public String fatherId;
        public String uid;
        public String name;
        public String gender;
        public String beReplyName = "";
        public String time;
        public String content;
        public int likes;
        public final transient Set<String> likers = ConcurrentHashMap.newKeySet();
        public final transient List<Comment> subCommonts = Collections.synchronizedList(new ArrayList<>());

        Map<String, Object> toAnswer(String user) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("commentId", commentId);
            m.put("name", name);
            m.put("time", time);
            m.put("content", content);
            m.put("like", user != null && likers.contains(user));
            m.put("likeNum", String.valueOf(likes + likers.size()));
            if (fatherId == null) {
                m.put("gender", gender);
                List<Map<String, Object>> subs = new ArrayList<>();
                synchronized (subCommonts) {
                    for (Comment s : subCommonts) {
                        subs.add(s.toAnswer(user));
                    }
                }
                m.put("subCommonts", subs);
            } else {
                m.put("fatherInfoId", fatherId);
                m.put("beReplyName", beReplyName);
            }
            return m;
        }
    }

    private final List<JsonObject> articles = new ArrayList<>();
    private final Map<String, JsonObject> articleById = new LinkedHashMap<>();
    private final Map<String, JsonObject> activityById = new LinkedHashMap<>();
    /** Each article's top-level comments, the latest first. */
    private final Map<String, List<Comment>> commentsByArticle = new ConcurrentHashMap<>();
    private final Map<String, Comment> commentById = new ConcurrentHashMap<>();
    /** Each user's favourites as "type:id". */
    public final Map<String, Set<String>> favorites = new ConcurrentHashMap<>();
    /** Every share of an activity page reported: url and uid. */
    public final List<Map<String, String>> shares = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger nextCommentId = new AtomicInteger(9001);
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.store("newsFavorites", () -> favorites);
        server.store("newsShares", () -> shares);
        server.store("newsComments", () -> commentById);
        JsonObject seed = server.seed("news");
        if (seed.has("articles")) {
            for (JsonElement e : seed.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                articles.add(a);
                articleById.put(a.get("id").getAsString(), a);
            }
        }
        if (seed.has("activities")) {
            for (JsonElement e : seed.getAsJsonArray("activities")) {
                activityById.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
        }
        if (seed.has("comments")) {
            for (JsonElement e : seed.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                Comment top = server.gson().fromJson(c, Comment.class);
                top.subCommonts.clear();
                for (JsonElement s : c.getAsJsonArray("subCommonts")) {
                    Comment sub = server.gson().fromJson(s, Comment.class);
                    sub.articleId = top.articleId;
                    sub.fatherId = top.commentId;
                    top.subCommonts.add(sub);
                    commentById.put(sub.commentId, sub);
                }
                commentsByArticle.computeIfAbsent(top.articleId, k -> Collections.synchronizedList(new ArrayList<>()))
                        .add(top);
                commentById.put(top.commentId, top);
            }
        }

        server.on("information_list", req -> {
            String city = req.param("city", null);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : articles) {
                if (!a.has("city") || a.get("city").isJsonNull() || a.get("city").getAsString().equals(city)) {
                    rows.add(a);
                }
            }
            int page = req.intParam("pageIndex", 0);
            int totalPage = (rows.size() + LIST_PAGE_SIZE - 1) / LIST_PAGE_SIZE;
            if (page < 0 || (page > 0 && page >= totalPage)) {
                throw new StubServer.Fail(3, "没有这一页");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject a : rows.subList(Math.min(rows.size(), page * LIST_PAGE_SIZE),
                    Math.min(rows.size(), (page + 1) * LIST_PAGE_SIZE))) {
                list.add(row(a));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("currentPage", page);
            answer.put("totalPage", totalPage);
            answer.put("infoList", list);
            return answer;
        });

        server.on("information_detail", req -> {
            JsonObject a = article(req.require("id"));
            String id = a.get("id").getAsString();
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("id", id);
            d.put("title", a.get("title").getAsString());
            d.put("weburl", server.base() + "information_page?id=" + id + "&page=");
            d.put("shareurl", server.base() + "information_page?id=" + id + "&page=0");
            List<String> pics = pics(a);
            d.put("shareimage", pics.isEmpty() ? "" : picUrl(pics.get(0)));
            d.put("sharedetail", a.has("body") ? a.getAsJsonArray("body").get(0).getAsString() : a.get("title").getAsString());
            d.put("comments", commentCount(id));
            String user = req.user();
            d.put("collected", user != null && favoritesOf(user).contains("information:" + id));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("informationDetail", d);
            return answer;
        });

        // The article's page that the detail screen shows; pictures link to the gallery (1-based).
        server.on("information_page", req -> {
            JsonObject a = article(req.require("id"));
            String id = a.get("id").getAsString();
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(a.get("title").getAsString()).append("</title></head><body><h2>")
                    .append(a.get("title").getAsString()).append("</h2><p>").append(a.get("date").getAsString())
                    .append("</p>");
            List<String> pics = pics(a);
            if (a.has("body")) {
                for (JsonElement p : a.getAsJsonArray("body")) {
                    html.append("<p>").append(p.getAsString()).append("</p>");
                }
            }
            for (int i = 0; i < pics.size(); i++) {
                html.append("<a href=\"cheyoohaction:showInformationGallery(").append(id).append(',').append(i + 1)
                        .append(")\"><img width=\"100%\" src=\"").append(picUrl(pics.get(i))).append("\"/></a>");
            }
            return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        });

        // Each picture is served under its own name, which the app keeps when it saves one.
        List<String> names = new ArrayList<>();
        for (JsonObject a : articles) {
            names.addAll(pics(a));
        }
        for (JsonObject act : activityById.values()) {
            names.add(act.get("activityPic").getAsString());
        }
        for (String name : names) {
            server.on("news_pic/" + name, req -> picture(name, 320, 240));
        }

        server.on("information_gallery", req -> {
            JsonObject a = article(req.require("id"));
            List<Map<String, String>> pics = new ArrayList<>();
            for (String name : pics(a)) {
                Map<String, String> p = new LinkedHashMap<>();
                p.put("url", picUrl(name));
                pics.add(p);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("pics", pics);
            return answer;
        });

        server.on("information_comments", req -> {
            String id = article(req.require("id")).get("id").getAsString();
            List<Comment> all = new ArrayList<>(comments(id));
            int page = req.intParam("pageIndex", 0);
            int totalPages = (all.size() + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE;
            if (page < 0 || (page > 0 && page >= totalPages)) {
                throw new StubServer.Fail(3, "没有这一页");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Comment c : all.subList(Math.min(all.size(), page * COMMENT_PAGE_SIZE),
                    Math.min(all.size(), (page + 1) * COMMENT_PAGE_SIZE))) {
                list.add(c.toAnswer(req.user()));
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("currentPage", page);
            answer.put("totalPages", totalPages);
            answer.put("commonts", list);
            return answer;
        });

        server.on("information_pub_comment", req -> {
            publish(req);
            return null;
        });

        server.on("information_pub_comment_new", req -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("infoId", publish(req).commentId);
            return answer;
        });

        // A reply to a comment or to a reply; either way it goes under the top-level comment.
        server.on("info_child_comment", req -> {
            String user = req.requireUser();
            String content = content(req);
            Comment target = commentById.get(req.require("id"));
            if (target == null) {
                throw new StubServer.Fail(5, "评论不存在");
            }
            Comment father = target.fatherId == null ? target : commentById.get(target.fatherId);
            Comment reply = newComment(user, father.articleId, content);
            reply.fatherId = father.commentId;
            reply.beReplyName = target == father ? "" : target.name;
            father.subCommonts.add(reply);
            commentById.put(reply.commentId, reply);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("infoId", reply.commentId);
            answer.put("fatherInfoId", father.commentId);
            return answer;
        });

        server.on("user_like", req -> {
            String user = req.requireUser();
            Comment c = commentById.get(req.require("id"));
            if (c == null) {
                throw new StubServer.Fail(5, "评论不存在");
            }
            if ("1".equals(req.param("like"))) {
                if (!c.likers.add(user)) {
                    throw new StubServer.Fail(6, "已经赞过了");
                }
            } else if (!c.likers.remove(user)) {
                throw new StubServer.Fail(6, "还没有赞过");
            }
            return null;
        });

        server.on("add_favorite", req -> {
            String user = req.requireUser();
            String key = req.require("type") + ":" + favoriteItem(req);
            if (!favoritesOf(user).add(key)) {
                throw new StubServer.Fail(7, "已经收藏过了");
            }
            return null;
        });

        server.on("delete_favorite", req -> {
            String user = req.requireUser();
            String key = req.require("type") + ":" + favoriteItem(req);
            if (!favoritesOf(user).remove(key)) {
                throw new StubServer.Fail(7, "没有收藏这一项");
            }
            return null;
        });

        // An activity page: its text, how many shared it, and the link that asks the app to share it.
        server.on("activity_page", req -> {
            JsonObject act = activityById.get(req.require("id"));
            if (act == null) {
                throw new StubServer.Fail(5, "活动不存在");
            }
            String url = server.base() + "activity_page?id=" + act.get("id").getAsString();
            String name = act.get("activityName").getAsString();
            String pic = picUrl(act.get("activityPic").getAsString());
            int count = 0;
            synchronized (shares) {
                for (Map<String, String> s : shares) {
                    if (url.equals(s.get("url"))) {
                        count++;
                    }
                }
            }
            String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h2>" + name
                    + "</h2><img width=\"100%\" src=\"" + pic + "\"/><p>" + act.get("text").getAsString()
                    + "</p><p>已有" + count + "人分享</p><a href=\"cheyoohaction:shareUrl('" + enc(name) + "','"
                    + enc(pic) + "','" + enc(url) + "')\">分享给好友</a></body></html>";
            return html.getBytes(StandardCharsets.UTF_8);
        });

        server.on("share_activity_success", req -> {
            Map<String, String> s = new LinkedHashMap<>();
            s.put("url", req.require("url"));
            s.put("uid", req.user());
            shares.add(s);
            return null;
        });
    }

    private String picUrl(String name) {
        return server.base() + "news_pic/" + name;
    }

    private Map<String, Object> row(JsonObject a) {
        String id = a.get("id").getAsString();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("type", a.get("type").getAsInt());
        m.put("title", a.get("title").getAsString());
        List<String> pics = pics(a);
        m.put("pic", pics.isEmpty() ? "" : picUrl(pics.get(0)));
        m.put("date", a.get("date").getAsString());
        m.put("comments", commentCount(id) + "评论");
        if (a.has("activity")) {
            m.put("advertisinUrl", server.base() + "activity_page?id=" + a.get("activity").getAsString());
        } else if (a.has("app")) {
            m.put("advertisinUrl", server.base() + "download?file=" + a.get("app").getAsString());
        }
        return m;
    }

    private JsonObject article(String id) throws StubServer.Fail {
        JsonObject a = articleById.get(id);
        if (a == null) {
            throw new StubServer.Fail(5, "资讯不存在");
        }
        return a;
    }

    private static List<String> pics(JsonObject a) {
        List<String> pics = new ArrayList<>();
        if (a.has("pics")) {
            for (JsonElement p : a.getAsJsonArray("pics")) {
                pics.add(p.getAsString());
            }
        }
        return pics;
    }

    private List<Comment> comments(String articleId) {
        return commentsByArticle.computeIfAbsent(articleId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** An article's comments, replies included, as the app counts them. */
    private int commentCount(String articleId) {
        int n = 0;
        for (Comment c : new ArrayList<>(comments(articleId))) {
            n += 1 + c.subCommonts.size();
        }
        return n;
    }

    private Set<String> favoritesOf(String user) {
        return favorites.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet());
    }

    private String favoriteItem(StubServer.Request req) throws StubServer.Fail {
        String id = req.require("id");
        if ("information".equals(req.param("type"))) {
            article(id);
        }
        return id;
    }

    private static String content(StubServer.Request req) throws StubServer.Fail {
        String content = req.param("content", "").trim();
        if (content.isEmpty()) {
            throw new StubServer.Fail(4, "评论内容不能为空");
        }
        return content;
    }

    private Comment publish(StubServer.Request req) throws StubServer.Fail {
        String user = req.requireUser();
        String content = content(req);
        String articleId = article(req.require("id")).get("id").getAsString();
        Comment c = newComment(user, articleId, content);
        comments(articleId).add(0, c);
        commentById.put(c.commentId, c);
        return c;
    }

    private Comment newComment(String user, String articleId, String content) {
        Comment c = new Comment();
        c.commentId = String.valueOf(nextCommentId.getAndIncrement());
        c.articleId = articleId;
        c.uid = user;
        AccountCommands.User u = AccountCommands.users(server).get(user);
        c.name = u != null ? u.alias : "车友" + user;
        c.gender = u != null ? String.valueOf(u.gender) : null;
        c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        c.content = content;
        return c;
    }

    /** A PNG picture of the size in one dark colour of its own, made from its name, so white text reads on it. */
    static byte[] picture(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int c = name.hashCode();
        g.setColor(new Color(16 + (c & 0x5f), 16 + ((c >> 8) & 0x5f), 16 + ((c >> 16) & 0x5f)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
