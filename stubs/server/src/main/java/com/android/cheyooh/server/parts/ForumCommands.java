// Part of the server replacement (stubs/server): the forum over the news comments. A user's threads
// are the comments and replies they wrote; the replies to them are the replies others wrote to
// those; a thread is a top-level comment with its floors. New replies count up the user's newReply.
package com.android.cheyooh.server.parts;

import com.android.cheyooh.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ForumCommands implements StubServer.Part {
    static final int PAGE_SIZE = 10;

    /** Latest first: by time, then by id (later ids were posted later). */
    private static final Comparator<NewsCommands.Comment> LATEST_FIRST = (a, b) -> {
        int t = b.time.compareTo(a.time);
        return t != 0 ? t : Long.compare(Long.parseLong(b.commentId), Long.parseLong(a.commentId));
    };

    private final Map<String, String> articleTitles = new LinkedHashMap<>();
    /** The uid of each seeded user whose seeded comments carry that name. */
    private final Map<String, String> seedAuthors = new LinkedHashMap<>();
    /** For each reply posted in the run, the id of the comment it answered. */
    private final Map<String, String> replyTargets = new ConcurrentHashMap<>();
    private Map<String, NewsCommands.Comment> comments;
    private Map<String, AccountCommands.User> users;

    @Override
    public void register(StubServer server) {
        comments = server.store("newsComments", ConcurrentHashMap::new);
        users = AccountCommands.users(server);
        JsonObject news = server.seed("news");
        if (news.has("articles")) {
            for (JsonElement e : news.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                articleTitles.put(a.get("id").getAsString(), a.get("title").getAsString());
            }
        }
        JsonObject seed = server.seed("forum");
        if (seed.has("authors")) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("authors").entrySet()) {
                seedAuthors.put(e.getValue().getAsString(), e.getKey());
            }
        }

        server.on("user_threads", req -> {
            String user = req.requireUser();
            List<NewsCommands.Comment> mine = new ArrayList<>();
            for (NewsCommands.Comment c : comments.values()) {
                if (user.equals(owner(c))) {
                    mine.add(c);
                }
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (NewsCommands.Comment c : page(mine, req)) {
                rows.add(threadRow(c));
            }
            return pageAnswer(mine, req, "threadsList", rows);
        });

        server.on("user_replies", req -> {
            String user = req.requireUser();
            List<NewsCommands.Comment> replies = new ArrayList<>();
            for (NewsCommands.Comment c : comments.values()) {
                if (c.fatherId != null && !user.equals(owner(c)) && user.equals(owner(target(c)))) {
                    replies.add(c);
                }
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (NewsCommands.Comment c : page(replies, req)) {
                rows.add(replyRow(c));
            }
            Map<String, Object> answer = pageAnswer(replies, req, "replyList", rows);
            AccountCommands.User u = users.get(user);
            if (u != null) {
                u.newReply = 0;
            }
            return answer;
        });

        server.on("origin_thread", req -> {
            NewsCommands.Comment c = comments.get(req.require("id"));
            if (c == null) {
                throw new StubServer.Fail(5, "话题不存在");
            }
            NewsCommands.Comment thread = c.fatherId == null ? c : comments.get(c.fatherId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("currentPage", 0);
            answer.put("totalPages", 1);
            answer.put("commonts", Collections.singletonList(thread.toAnswer(req.user())));
            return answer;
        });

        // A reply (the news part keeps it) is recorded with the comment it answers, and counts as
        // a new reply for that comment's writer.
        StubServer.Handler reply = server.handler("info_child_comment");
        if (reply != null) {
            server.on("info_child_comment", req -> {
                Object answer = reply.handle(req);
                NewsCommands.Comment target = comments.get(req.param("id"));
                Object id = answer instanceof Map ? ((Map<?, ?>) answer).get("infoId") : null;
                if (target != null && id != null) {
                    replyTargets.put(id.toString(), target.commentId);
                    String writer = owner(target);
                    AccountCommands.User u = writer == null ? null : users.get(writer);
                    if (u != null && !writer.equals(req.user())) {
                        synchronized (u) {
                            u.newReply++;
                        }
                    }
                }
                return answer;
            });
        }
    }

    private String owner(NewsCommands.Comment c) {
        if (c == null) {
            return null;
        }
        return c.uid != null ? c.uid : seedAuthors.get(c.name);
    }

    /** The comment a reply answers: the one recorded, or the floor above it named beReplyName, or the thread. */
    private NewsCommands.Comment target(NewsCommands.Comment reply) {
        String recorded = replyTargets.get(reply.commentId);
        if (recorded != null) {
            return comments.get(recorded);
        }
        NewsCommands.Comment father = comments.get(reply.fatherId);
        if (father == null || reply.beReplyName == null || reply.beReplyName.isEmpty()) {
            return father;
        }
        NewsCommands.Comment named = father;
        synchronized (father.subCommonts) {
            for (NewsCommands.Comment s : father.subCommonts) {
                if (s == reply) {
                    break;
                }
                if (reply.beReplyName.equals(s.name)) {
                    named = s;
                }
            }
        }
        return named;
    }

    private static List<NewsCommands.Comment> page(List<NewsCommands.Comment> all, StubServer.Request req)
            throws StubServer.Fail {
        all.sort(LATEST_FIRST);
        int page = req.intParam("pageIndex", 0);
        if (page < 0) {
            throw new StubServer.Fail(3, "没有这一页");
        }
        return all.subList(Math.min(all.size(), page * PAGE_SIZE), Math.min(all.size(), (page + 1) * PAGE_SIZE));
    }

    /** A page past the last one answers no rows. */
    private static Map<String, Object> pageAnswer(List<NewsCommands.Comment> all, StubServer.Request req,
            String listName, List<Map<String, Object>> rows) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("currentPage", req.intParam("pageIndex", 0));
        answer.put("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        answer.put(listName, rows);
        return answer;
    }

    private Map<String, Object> threadRow(NewsCommands.Comment c) {
        NewsCommands.Comment thread = c.fatherId == null ? c : comments.get(c.fatherId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.articleId);
        m.put("commentId", thread.commentId);
        m.put("title", articleTitles.get(c.articleId));
        m.put("conent", c.content);
        m.put("time", c.time);
        m.put("likesNum", likes(c));
        m.put("threadsNum", String.valueOf(thread.subCommonts.size()));
        if (c.fatherId != null) {
            m.put("authorAlias", target(c).name);
            m.put("sourceContent", thread.content);
        }
        return m;
    }

    private Map<String, Object> replyRow(NewsCommands.Comment r) {
        NewsCommands.Comment thread = comments.get(r.fatherId);
        NewsCommands.Comment target = target(r);
        int count = 0;
        for (NewsCommands.Comment c : comments.values()) {
            if (c.fatherId == null && r.articleId.equals(c.articleId)) {
                count++;
            }
        }
        AccountCommands.User writer = owner(r) == null ? null : users.get(owner(r));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.articleId);
        m.put("commentId", thread.commentId);
        m.put("title", articleTitles.get(r.articleId));
        m.put("alias", r.name);
        m.put("gender", writer != null ? String.valueOf(writer.gender) : r.gender != null ? r.gender : "0");
        m.put("conent", thread.content);
        m.put("thread", r.content);
        m.put("time", r.time);
        m.put("likesNum", likes(r));
        m.put("commensNum", String.valueOf(count));
        m.put("authorAlias", target == thread ? "" : target.name);
        return m;
    }

    private static String likes(NewsCommands.Comment c) {
        return String.valueOf(c.likes + c.likers.size());
    }
}
