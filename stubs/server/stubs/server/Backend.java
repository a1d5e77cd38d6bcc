// Stands in for the app's backend logic: accounts and sessions, SMS codes, profiles, friends, friend groups,
// black lists, talks (group chats), the per-user message queue with serials and acks, moments, uploads, and
// the push queue per alias (uid) that the JPush stand-in polls. All in memory; field names as the client parses them.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Backend {
    static final class Err extends RuntimeException {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User {
        String id, phone, password, nickname = "", avatar = "0", session;
        int group = 1;
        String modified = ""; // when the member was verified (a card bound); the client locks name, gender, birthday then
        final Map<String, Object> profile = new LinkedHashMap<>();
        List<Object> focus = new ArrayList<>();
        final List<Object> credits = new ArrayList<>();
        final Set<String> friends = new LinkedHashSet<>(), black = new LinkedHashSet<>(), noseeu = new LinkedHashSet<>(),
                noseei = new LinkedHashSet<>(), nomsg = new HashSet<>(), unfocused = new HashSet<>(), recommended = new HashSet<>();
        final List<Map<String, Object>> queue = new ArrayList<>();
        final List<String> push = new ArrayList<>();
        long pushed; // when the push queue last handed out a push (ms)
    }

    static final class Talk {
        String id, name, owner, info = "";
        long addtime = now();
        final Set<String> members = new LinkedHashSet<>();
    }

    static final class Tag {
        String id, owner, name;
        List<String> uids = new ArrayList<>();
    }

    static final class Moment {
        String id, uid, content, address;
        double lon, lat;
        int ptype;
        long addtime;
        boolean deleted;
        List<String> att = new ArrayList<>(), thatIds = new ArrayList<>(), reminds = new ArrayList<>();
        final Map<String, Map<String, Object>> likes = new LinkedHashMap<>(), comments = new LinkedHashMap<>(),
                shares = new LinkedHashMap<>();
    }

    private static final SecureRandom RND = new SecureRandom();
    private static final String[] INT_KEYS = {"birthday", "gender", "social_identity", "is_voice", "is_shaking",
            "is_see_2friends", "is_industry_friends_see", "is_see_industry_friends", "is_2friends_see", "is_search"};
    private static final String[] STR_KEYS = {"realname", "card", "industry", "company", "position", "jpush_id",
            "social_identity_label", "email", "other_header", "school", "hometown"};
    private static final String[] IDENTITIES = {"其他", "企业家", "律师", "医生", "教师", "投资人", "公务员", "自由职业"};
    private static long seq = 10000, lastMomentTime, version = 2;
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>(), sms = new HashMap<>(), codes = new HashMap<>(), applications = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, Talk> talks = new LinkedHashMap<>();
    private static final Map<String, Tag> tags = new LinkedHashMap<>();
    private static final Map<String, Moment> moments = new LinkedHashMap<>();
    private static final Set<String> seen = new HashSet<>();
    private static final List<Object> reports = new ArrayList<>(), feedbacks = new ArrayList<>();

    private static Map<String, String> p;
    private static String failing;

    private Backend() {
    }

    /** Runs one action; returns the envelope map, or the bytes of a download. */
    static synchronized Object act(String action, Map<String, String> params, byte[] file) {
        p = params;
        try {
            if (action.startsWith("state__")) {
                User me = users.get(sessions.get(p("session")));
                if (me == null) throw new Err(-1, "你的账号已在其他终端登录");
                if (action.equals(failing)) { failing = null; throw new Err(1001, "网络繁忙，请稍后再试"); }
                return ok(state(action.substring(7), me, file));
            }
            switch (action) {
                case "download": {
                    byte[] b = files.get(p("id"));
                    return b != null ? b : err(404, "文件不存在");
                }
                case "avatar": {
                    User u = users.get(p("id"));
                    byte[] b = u == null ? null : files.get(u.avatar);
                    return b != null ? b : err(404, "没有头像");
                }
                case "stub/sms":
                    return sms.containsKey(p("phone")) ? ok(sms.get(p("phone"))) : err(1003, "没有验证码");
                case "stub/push": { // a message still queued 2 s after the last push is pushed again, as a push can go unheeded
                    User u = users.get(p("alias"));
                    List<String> l = new ArrayList<>();
                    if (u != null) {
                        long t = System.currentTimeMillis();
                        if (u.push.isEmpty() && !u.queue.isEmpty() && t - u.pushed > 2000) u.push.add(Json.write(u.queue.get(0)));
                        if (!u.push.isEmpty()) u.pushed = t;
                        l.addAll(u.push);
                        u.push.clear();
                    }
                    return ok(l);
                }
                case "stub/fail": // the next call of this action fails once, as when the network drops
                    failing = p("action");
                    return ok(o());
                case "stub/feedbacks": // what the users sent as feedback
                    return ok(feedbacks);
                case "stub/version": // sets the newest app version the server answers; no client action does that
                    version = num(p("version"));
                    return ok(o());
                case "stub/group": // makes a user a 大V (group 4) or another group; no client action does that
                    user(p("uid")).group = (int) num(p("group"));
                    return ok(o());
                default:
                    return ok(open(action));
            }
        } catch (Err e) {
            return err(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return err(1002, "参数错误");
        }
    }

    // ---------------------------------------------------------------- actions without a session

    private static Object open(String action) {
        String phone = p("phone");
        User u = byPhone(phone);
        switch (action) {
            case "getCode": {
                need(phone);
                if ("1".equals(p("type")) && u != null) throw new Err(2011, "该手机号已注册");
                if ("2".equals(p("type")) && u == null) throw new Err(2005, "账号不存在");
                sms.put(phone, String.format("%06d", RND.nextInt(1000000)));
                codes.put(phone, sms.get(phone));
                return o();
            }
            case "register": {
                need(phone, p("password"));
                if (u != null) throw new Err(2011, "该手机号已注册");
                code(phone);
                u = new User();
                u.id = next();
                u.phone = phone;
                u.password = p("password");
                users.put(u.id, u);
                return login(u);
            }
            case "login":
                if (u == null) throw new Err(2005, "账号不存在");
                if (!u.password.equals(p("password"))) throw new Err(2004, "密码错误");
                if (!u.queue.isEmpty()) u.push.add(Json.write(u.queue.get(0)));
                return login(u);
            case "forgetPassword":
                need(p("password"));
                if (u == null) throw new Err(2005, "账号不存在");
                code(phone);
                u.password = p("password");
                return o();
            case "getCommonConf":
                return o("focus_areas", list("金融", "法律", "医疗", "教育", "互联网", "房地产", "制造业", "文化传媒"),
                        "social_identity", list(IDENTITIES));
            case "version":
                return o("version", version, "url", "http://app.example/download/app.apk", "info", "修复了已知问题");
            default:
                throw new Err(1002, "未知操作 " + action);
        }
    }

    private static Object login(User u) {
        if (u.session != null) sessions.remove(u.session);
        u.session = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
        sessions.put(u.session, u.id);
        return o("uid", u.id, "session", u.session, "nickname", u.nickname);
    }

    private static void code(String phone) {
        if (p("code").isEmpty() || !p("code").equals(codes.get(phone))) throw new Err(2012, "验证码错误");
        codes.remove(phone);
    }

    // ---------------------------------------------------------------- actions with a session

    private static Object state(String action, User me, byte[] file) {
        switch (action) {
            case "getUserInfo": {
                List<Object> out = new ArrayList<>();
                if (p.containsKey("phone")) {
                    User u = byPhone(p("phone"));
                    if (u == null || u != me && num(u.profile.get("is_search")) == 1) throw new Err(2005, "用户不存在");
                    out.add(info(u, me));
                    return out;
                }
                String ids = p.containsKey("uids") ? p("uids") : p("id");
                for (Object id : ids.startsWith("[") ? (List<?>) Json.parse(ids) : List.of(ids)) {
                    User u = users.get(String.valueOf(id));
                    if (u != null) out.add(info(u, me));
                }
                if (out.isEmpty() && !p.containsKey("uids")) throw new Err(2005, "用户不存在");
                return out;
            }
            case "modifyUser": {
                if (!p("old_password").isEmpty() && !p("old_password").equals(me.password)) throw new Err(2004, "密码错误");
                if (!p("password").isEmpty()) me.password = p("password");
                if (!p("avatar").isEmpty()) me.avatar = p("avatar");
                if (!p("focusareas").isEmpty()) {
                    me.focus = new ArrayList<>();
                    for (Object f : (List<?>) Json.parse(p("focusareas"))) me.focus.add(num(f));
                }
                if (!p("profile").isEmpty()) {
                    Map<?, ?> pr = (Map<?, ?>) Json.parse(p("profile"));
                    for (Map.Entry<?, ?> e : pr.entrySet()) {
                        String k = (String) e.getKey(), v = e.getValue() == null ? "" : e.getValue().toString();
                        if (k.equals("nickname")) me.nickname = v;
                        else if (List.of(INT_KEYS).contains(k)) {
                            Long n = k.equals("birthday") ? date(v) : v.matches("-?\\d+") ? Long.valueOf(v) : null;
                            if (n != null) me.profile.put(k, n);
                        } else if (!k.equals("card") || !v.isEmpty()) me.profile.put(k, v); // the profile screens send card ""
                    }
                }
                if (num(me.profile.get("social_identity")) > 1) // a preset identity comes without its label
                    me.profile.put("social_identity_label", IDENTITIES[(int) num(me.profile.get("social_identity")) - 1]);
                return info(me, me);
            }
            case "upload":
                return o("id", store(file));
            case "bindCredit": { // no code for the account's own phone, nor once a card is bound (the client asks none)
                if (me.credits.isEmpty() && !p("phone").equals(me.phone)) code(p("phone"));
                String name = aes(p("realname")), card = aes(p("bankcard"));
                me.profile.put("card", aes(p("mancard"))); // the ID number, prefilled when binding another card
                me.profile.put("realname", name);
                me.credits.add(o("icon", "", "issuingBank", "银联", "cardType", "1", "cardTypeLabel", "储蓄卡",
                        "bankCard", "**** **** **** " + card.substring(Math.max(0, card.length() - 4))));
                if (me.group == 1) me.group = 2;
                me.modified = String.valueOf(now());
                return o();
            }
            case "feedback":
                feedbacks.add(o("uid", me.id, "type", p("type"), "content", p("content"), "title", p("title")));
                return o();
            case "report":
                reports.add(o("uid", me.id, "pkid", p("pkid"), "type", p("type"), "info", p("info")));
                return o();
            case "consumeShare":
                return o("url", "http://app.example/mobile/share/index.html#consume.html?id=" + me.id);
            case "putRolodex": {
                List<Object> out = new ArrayList<>(), fresh = new ArrayList<>();
                for (Object c : (List<?>) Json.parse(p("rolodex").isEmpty() ? "[]" : p("rolodex"))) {
                    String raw = String.valueOf(((Map<?, ?>) c).get("phone"));
                    User u = byPhone(raw.replaceAll("\\D", "").replaceFirst("^86(?=1\\d{10}$)", ""));
                    if (u == null || u == me) continue;
                    out.add(o("uid", u.id, "nickname", u.nickname, "phone", raw));
                    if (!me.friends.contains(u.id) && me.recommended.add(u.id))
                        fresh.add(o("uid", u.id, "nickname", u.nickname, "company", str(u, "company"),
                                "position", str(u, "position"), "social_identity_label", str(u, "social_identity_label")));
                }
                if (!fresh.isEmpty()) queue(me, "IFM", "0", o("users", fresh), "s" + next());
                return out;
            }
            case "getFriends": {
                List<Object> out = new ArrayList<>();
                Set<String> all = new LinkedHashSet<>(me.friends);
                for (String f : me.friends) all.addAll(user(f).friends);
                all.remove(me.id);
                for (String id : all) {
                    User u = user(id);
                    boolean direct = me.friends.contains(id);
                    out.add(o("uid", id, "phone", u.phone, "nickname", u.nickname, "same_friend_count", mutual(me, u).size(),
                            "social_identity_label", str(u, "social_identity_label"), "type", direct ? 1 : 2,
                            "status", direct ? 0 : 1, "is_see_this_dynamic", flag(me.noseei, id),
                            "is_see_that_dynamic", flag(me.noseeu, id)));
                }
                return out;
            }
            case "applyFriend": {
                User t = user(p("tuid"));
                String key = me.id + ">" + t.id;
                if (me.friends.contains(t.id) || p("apply_info").equals(applications.get(key))) return o();
                applications.put(key, p("apply_info"));
                if (!t.black.contains(me.id))
                    queue(t, "AFM", me.id, o("scene_type", 1, "id", me.id, "username", me.phone, "nickname", me.nickname,
                            "avatar", num(me.avatar), "group", me.group, "social_identity_label", str(me, "social_identity_label"),
                            "apply_info", p("apply_info"), "modified", me.modified), "s" + next());
                return o();
            }
            case "acceptFriend":
            case "acceptInvitFriend": {
                User t = user(p("tuid"));
                if (me.friends.contains(t.id) || action.equals("acceptFriend") && applications.remove(t.id + ">" + me.id) == null)
                    throw new Err(12345, "该请求已处理");
                applications.remove(me.id + ">" + t.id);
                me.friends.add(t.id);
                t.friends.add(me.id);
                queue(t, "AFM", me.id, o("scene_type", 2, "uid", me.id, "nickname", me.nickname,
                        "info", me.nickname + "已同意添加你为好友"), "s" + next());
                return o();
            }
            case "refuseFriend":
                applications.remove(p("tuid") + ">" + me.id);
                return o();
            case "deleteFriend": {
                User t = user(p("tuid"));
                me.friends.remove(t.id);
                t.friends.remove(me.id);
                for (Tag g : tags.values()) if (g.owner.equals(me.id)) g.uids.remove(t.id);
                return o();
            }
            case "unfocus":
                me.unfocused.add(user(p("uid")).id);
                return o();
            case "updateFriend": {
                String t = user(p("tuid")).id;
                if (p.containsKey("tags")) {
                    for (Tag g : tags.values()) if (g.owner.equals(me.id)) g.uids.remove(t);
                    if (!p("tags").equals("0")) tag(me, p("tags")).uids.add(t);
                }
                set(me.black, t, "black");
                set(me.noseeu, t, "no_see_u");
                set(me.noseei, t, "no_see_i");
                set(me.nomsg, t, "no_see_msg");
                return o();
            }
            case "getTags": {
                List<Object> out = new ArrayList<>();
                for (Tag g : tags.values()) if (g.owner.equals(me.id)) out.add(o("id", g.id, "name", g.name, "uids", g.uids));
                return out;
            }
            case "updateTags": {
                Tag g = null;
                if (p("tags_id").isEmpty() || p("tags_id").equals("0")) {
                    for (Tag x : tags.values()) if (x.owner.equals(me.id) && x.name.equals(p("name"))) g = x;
                    if (g == null) {
                        g = new Tag();
                        g.id = next();
                        g.owner = me.id;
                        tags.put(g.id, g);
                    }
                } else g = tag(me, p("tags_id"));
                g.name = p("name");
                g.uids = strings(p("uids"));
                return o("tags_id", g.id);
            }
            case "deleteTags":
                tags.remove(tag(me, p("tags_id")).id);
                return o();
            case "getMsg":
                me.push.clear();
                return new ArrayList<>(me.queue);
            case "ackMsg": {
                long s = num(p("serial"));
                me.queue.removeIf(m -> num(m.get("serial")) <= s);
                if (!me.queue.isEmpty()) me.push.add(Json.write(me.queue.get(0)));
                return o();
            }
            case "putMsg":
            case "putTalkMsg":
                return putMsg(me, file, action.equals("putTalkMsg"));
            case "createTalks": {
                Talk t = new Talk();
                t.id = next();
                t.owner = me.id;
                t.members.add(me.id);
                List<String> invited = new ArrayList<>();
                for (String u : strings(p("uids"))) if (users.containsKey(u) && t.members.add(u)) invited.add(u);
                t.name = names(t.members);
                talks.put(t.id, t);
                joined(me, t, invited, invited);
                return o("talk_id", t.id, "talk_name", t.name);
            }
            case "getTalks": {
                List<Object> out = new ArrayList<>();
                for (Talk t : talks.values()) if (t.members.contains(me.id)) out.add(talk(t));
                return out;
            }
            case "getTalksInfo":
                return talk(member(me));
            case "updateTalks": {
                Talk t = member(me);
                if (p.containsKey("name")) t.name = p("name");
                if (p.containsKey("info")) t.info = p("info");
                return o();
            }
            case "inviteTalksUser": {
                Talk t = member(me);
                List<String> invited = new ArrayList<>();
                for (String u : strings(p("uids"))) if (users.containsKey(u) && t.members.add(u)) invited.add(u);
                if (!invited.isEmpty()) joined(me, t, invited, t.members);
                return o();
            }
            case "quitTalks": {
                Talk t = member(me);
                t.members.remove(me.id);
                if (t.members.isEmpty()) talks.remove(t.id);
                else if (t.owner.equals(me.id)) t.owner = t.members.iterator().next();
                for (String u : t.members) queue(user(u), "LMG", me.id, o("talk_id", t.id, "scene_type", 11, "nickname", me.nickname), "s" + next());
                return o();
            }
            case "dissolutionTalks": {
                Talk t = owned(me);
                talks.remove(t.id);
                for (String u : t.members)
                    if (!u.equals(me.id)) queue(user(u), "LMG", me.id, o("talk_id", t.id, "scene_type", 13, "nickname", me.nickname), "s" + next());
                return o();
            }
            case "removeTalksUser": {
                Talk t = owned(me);
                List<Object> gone = new ArrayList<>();
                Set<String> all = new LinkedHashSet<>(t.members);
                for (String u : strings(p("uids")))
                    if (!u.equals(me.id) && t.members.remove(u)) gone.add(o("uid", u, "nickname", user(u).nickname));
                if (!gone.isEmpty())
                    for (String u : all) queue(user(u), "LMG", me.id, o("talk_id", t.id, "scene_type", 12, "nickname", me.nickname, "user", gone), "s" + next());
                return o();
            }
            default:
                return moments(action, me);
        }
    }

    private static Object putMsg(User me, byte[] file, boolean talk) {
        Map<String, Object> d = map(Json.parse(p("data")));
        String key = String.valueOf(d.remove("key"));
        need(key);
        if (!seen.add(me.id + "/" + key)) return o();
        List<String> to = new ArrayList<>();
        if ("PFM".equals(p("signal"))) {
            need(String.valueOf(d.get("uid")), String.valueOf(d.get("tuid")));
            for (Object u : (List<?>) d.remove("tuids")) to.add(user(String.valueOf(u)).id);
            for (String u : to) queue(user(u), "PFM", me.id, d, "p" + me.id + "_" + key);
            return o();
        }
        int type = (int) num(d.get("type"));
        if (type < 0 || type > 4) throw new Err(1002, "消息类型错误");
        if (type == 1 || type == 3 || type == 4) {
            if (file == null) throw new Err(1003, "缺少文件");
            d.put("value", Long.valueOf(store(file)));
        }
        if (type == 0) need(String.valueOf(d.get("value")));
        if (type == 2) {
            need(String.valueOf(d.get("uid")), String.valueOf(d.get("nickname")));
            d.putIfAbsent("avatar", "");
        }
        if (type == 4) d.putIfAbsent("title", "");
        if (talk) {
            Talk t = talks.get(String.valueOf(d.get("talk_id")));
            if (t == null || !t.members.contains(me.id)) throw new Err(1002, "你不在该群聊中");
            to.addAll(t.members);
        } else {
            for (Object u : (List<?>) d.remove("tuids")) if (users.containsKey(String.valueOf(u))) to.add(String.valueOf(u));
        }
        for (String u : to) {
            User r = user(u);
            if (r != me && !r.black.contains(me.id) && (talk || !r.nomsg.contains(me.id))) queue(r, talk ? "MMG" : "MMS", me.id, d, "m" + me.id + "_" + key);
        }
        return o();
    }

    private static Object moments(String action, User me) {
        switch (action) {
            case "putDynamic": {
                if (moments.containsKey(p("id"))) return o();
                need(p("id"));
                Moment m = new Moment();
                m.id = p("id");
                m.uid = me.id;
                m.content = p("content");
                m.address = p("address");
                m.lon = p("longitude").isEmpty() ? 0 : Double.parseDouble(p("longitude"));
                m.lat = p("latitude").isEmpty() ? 0 : Double.parseDouble(p("latitude"));
                m.att = strings(p("attachment"));
                m.reminds = strings(p("remind_uids"));
                m.ptype = (int) num(p("permission_type"));
                Object that = p("permission").isEmpty() ? null : map(Json.parse(p("permission"))).get("that_ids");
                if (that != null) for (Object x : (List<?>) that) m.thatIds.add(String.valueOf(x));
                m.addtime = lastMomentTime = Math.max(now(), lastMomentTime + 1);
                moments.put(m.id, m);
                for (String u : m.reminds) if (users.containsKey(u) && !u.equals(me.id)) queue(user(u), "TDS", me.id, o("id", m.id), "s" + next());
                for (User v : viewers(m)) if (!m.reminds.contains(v.id)) queue(v, "FMN", me.id, o("scene_type", 14, "id", m.id), "s" + next());
                return o();
            }
            case "dynamics":
            case "dynamicsForUser": {
                long before = num(p("addtime")), rows = p("rows").isEmpty() ? 10 : num(p("rows"));
                List<Moment> all = new ArrayList<>(moments.values());
                List<Object> out = new ArrayList<>();
                for (int i = all.size() - 1; i >= 0 && out.size() < rows; i--) {
                    Moment m = all.get(i);
                    if ((before == 0 || m.addtime < before) && sees(me, m) && (action.equals("dynamics") || m.uid.equals(p("uid"))))
                        out.add(moment(m));
                }
                return out;
            }
            case "getDynamicInfo":
                return List.of(moment(visible(me)));
            case "deleteDynamic": {
                Moment m = moments.get(p("did"));
                if (m == null || m.deleted) return o();
                if (!m.uid.equals(me.id)) throw new Err(1002, "不能删除别人的动态");
                List<User> v = viewers(m);
                m.deleted = true;
                for (User u : v) queue(u, "FMN", me.id, o("scene_type", 15, "id", m.id), "s" + next());
                return o();
            }
            case "commentDynamic": {
                Moment m = visible(me);
                if (m.comments.containsKey(p("id"))) return o();
                need(p("id"), p("info"));
                String pk = p("pk_uid").equals("null") ? "" : p("pk_uid");
                User to = pk.isEmpty() ? null : user(pk);
                m.comments.put(p("id"), o("id", p("id"), "uid", me.id, "pk_uid", to == null ? null : to.id,
                        "addtime", now(), "info", p("info")));
                notify(m, me, to, "FMC", 16);
                return o();
            }
            case "delCommentDynamic": {
                Moment m = moments.get(p("did"));
                Map<String, Object> c = m == null ? null : m.comments.get(p("id"));
                if (c == null) return o();
                if (!me.id.equals(c.get("uid")) && !me.id.equals(m.uid)) throw new Err(1002, "不能删除别人的评论");
                m.comments.remove(p("id"));
                notify(m, me, c.get("pk_uid") == null ? null : users.get((String) c.get("pk_uid")), "FMC", 17);
                return o();
            }
            case "likeDynamic": {
                Moment m = visible(me);
                need(p("id"));
                for (Map<String, Object> l : m.likes.values()) if (l.get("uid").equals(me.id)) return o();
                m.likes.put(p("id"), o("id", p("id"), "uid", me.id, "addtime", now()));
                notify(m, me, null, "FML", 18);
                return o();
            }
            case "unlikeDynamic": {
                Moment m = visible(me);
                for (Map<String, Object> l : new ArrayList<>(m.likes.values()))
                    if (l.get("uid").equals(me.id)) {
                        m.likes.remove((String) l.get("id"));
                        p.put("id", (String) l.get("id"));
                        notify(m, me, null, "FML", 19);
                    }
                return o();
            }
            case "dynamicShare": {
                Moment m = visible(me);
                need(p("id"));
                m.shares.putIfAbsent(p("id"), o("id", p("id"), "uid", me.id, "addtime", now()));
                return o("url", "http://app.example/mobile/share/index.html#dynamic.html?id=" + m.id,
                        "img", m.att.isEmpty() ? "" : "http://app.example/index.php/api/act/download?id=" + m.att.get(0),
                        "content", m.content);
            }
            default:
                throw new Err(1002, "未知操作 state__" + action);
        }
    }

    // ---------------------------------------------------------------- views

    /** A user as the viewer sees him (UserInfo.parse). */
    private static Map<String, Object> info(User u, User v) {
        Map<String, Object> pr = o("user_id", u.id);
        for (String k : INT_KEYS) pr.put(k, u.profile.getOrDefault(k, k.equals("gender") ? 1L : 0L));
        for (String k : STR_KEYS) pr.put(k, str(u, k));
        String tagId = "0", tagName = "";
        for (Tag g : tags.values()) if (g.owner.equals(v.id) && g.uids.contains(u.id)) { tagId = g.id; tagName = g.name; }
        List<Object> same = new ArrayList<>();
        if (u != v) for (String f : mutual(v, u)) same.add(o("uid", f, "nickname", user(f).nickname, "phone", user(f).phone));
        int dyn = 0;
        for (Moment m : moments.values()) if (m.uid.equals(u.id) && sees(v, m)) dyn++;
        boolean self = u == v;
        return o("id", u.id, "username", u.phone, "avatar", u.avatar, "group", u.group, "nickname", u.nickname,
                "modified", u.modified, "profile", pr, "relation", relation(v, u),
                "relation_status", v.friends.contains(u.id) ? 0 : 1, "focusareas", u.focus, "credits", self ? u.credits : List.of(),
                "tags_id", Long.valueOf(tagId), "tags_label", tagName, "same_friend", same,
                "uids_noseeu", self ? uids(u.noseeu) : List.of(), "uids_noseei", self ? uids(u.noseei) : List.of(),
                "uids_black", self ? uids(u.black) : List.of(), "dynamics_num", dyn, "unLikeV", flag(v.unfocused, u.id),
                "relation_status_black", flag(v.black, u.id), "no_see_msg", flag(v.nomsg, u.id),
                "is_see_this_dynamic", flag(v.noseei, u.id), "is_see_that_dynamic", flag(v.noseeu, u.id));
    }

    private static Map<String, Object> talk(Talk t) {
        List<Object> l = new ArrayList<>();
        for (String u : t.members) l.add(o("uid", u, "nickname", user(u).nickname));
        return o("id", t.id, "name", t.name, "uid", t.owner, "addtime", t.addtime, "level", 0, "info", t.info,
                "status", 0, "list", l);
    }

    private static Map<String, Object> moment(Moment m) {
        User u = user(m.uid);
        List<Object> reminds = new ArrayList<>();
        for (String r : m.reminds) if (users.containsKey(r)) reminds.add(o("uid", r, "nickname", user(r).nickname, "addtime", m.addtime));
        String label = str(u, "social_identity_label");
        return o("id", m.id, "uid", u.id, "nickname", u.nickname, "social_identity_label", label.isEmpty() ? null : label,
                "status", 0, "addtime", m.addtime, "longitude", m.lon, "latitude", m.lat, "address", m.address,
                "content", m.content, "attachment", m.att, "reminds", reminds, "praise", o("users", named(m.likes)),
                "comments", o("users", named(m.comments)), "shares", o("users", named(m.shares)));
    }

    /** Likes, comments or shares with the actor's (and reply target's) current nickname. */
    private static List<Object> named(Map<String, Map<String, Object>> items) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> i : items.values()) {
            Map<String, Object> c = new LinkedHashMap<>(i);
            c.put("nickname", user((String) i.get("uid")).nickname);
            if (i.containsKey("pk_uid")) c.put("pk_nickname", i.get("pk_uid") == null ? null : user((String) i.get("pk_uid")).nickname);
            out.add(c);
        }
        return out;
    }

    // ---------------------------------------------------------------- rules

    /** 0 self, 1 direct friend, 2 friend of a friend, 3 anyone else. */
    private static int relation(User v, User u) {
        if (u == v) return 0;
        if (v.friends.contains(u.id)) return 1;
        return mutual(v, u).isEmpty() ? 3 : 2;
    }

    private static List<String> mutual(User a, User b) {
        List<String> l = new ArrayList<>(a.friends);
        l.retainAll(b.friends);
        l.remove(a.id);
        l.remove(b.id);
        return l;
    }

    /** Whether v may see m: its audience (friends, friends of friends, followers of a 大V), then its permission. */
    private static boolean sees(User v, Moment m) {
        if (m.deleted) return false;
        if (m.uid.equals(v.id)) return true;
        User o = user(m.uid);
        // noseeu: whom the user doesn't let see his moments (no_see_u); noseei: whose moments he doesn't see (no_see_i)
        if (o.black.contains(v.id) || v.black.contains(o.id) || o.noseeu.contains(v.id) || v.noseei.contains(o.id)) return false;
        if (m.reminds.contains(v.id)) return true;
        int r = relation(v, o);
        if (r == 3 && !(o.group == 4 && !v.unfocused.contains(o.id))) return false;
        switch (m.ptype) {
            case 1:
                return false;
            case 2:
                for (String g : m.thatIds) if (tags.containsKey(g) && tags.get(g).owner.equals(o.id) && tags.get(g).uids.contains(v.id)) return true;
                return false;
            case 3:
                return !m.thatIds.contains(String.valueOf(r));
            case 4:
                return !m.thatIds.contains(v.id);
            default:
                return true;
        }
    }

    private static List<User> viewers(Moment m) {
        List<User> l = new ArrayList<>();
        for (User u : users.values()) if (!u.id.equals(m.uid) && sees(u, m)) l.add(u);
        return l;
    }

    private static Moment visible(User me) {
        Moment m = moments.get(p("did"));
        if (m == null || !sees(me, m)) throw new Err(1002, "该动态已删除");
        return m;
    }

    /** FMC / FML to the moment's owner and the reply target, never to the actor. */
    private static void notify(Moment m, User me, User to, String type, int scene) {
        Set<String> r = new LinkedHashSet<>(List.of(m.uid));
        if (to != null) r.add(to.id);
        r.remove(me.id);
        for (String u : r) queue(user(u), type, me.id, o("scene_type", scene, "id", p("id"), "did", m.id), "s" + next());
    }

    private static void joined(User me, Talk t, List<String> invited, Collection<String> to) {
        List<String> names = new ArrayList<>();
        for (String u : invited) names.add(user(u).nickname);
        Map<String, Object> msg = o("talk_id", t.id, "invit", me.id, "invited_msg",
                me.nickname + "邀请" + String.join("、", names) + "加入了群聊", "invited", invited);
        for (String u : to) queue(user(u), "JMG", me.id, msg, "s" + next());
    }

    /** Queues a push item for u (serial ascending) and a push payload for alias u. */
    private static void queue(User u, String type, String suid, Map<String, Object> msg, String id) {
        Map<String, Object> item = o("serial", Long.valueOf(next()), "id", id, "type", type, "suid", suid, "time", now(),
                "message", msg);
        u.queue.add(item);
        u.push.add(Json.write(item));
    }

    private static Talk member(User me) {
        Talk t = talks.get(p("talk_id"));
        if (t == null || !t.members.contains(me.id)) throw new Err(1002, "你不在该群聊中");
        return t;
    }

    private static Talk owned(User me) {
        Talk t = member(me);
        if (!t.owner.equals(me.id)) throw new Err(1002, "只有群主可以操作");
        return t;
    }

    private static Tag tag(User me, String id) {
        Tag g = tags.get(id);
        if (g == null || !g.owner.equals(me.id)) throw new Err(1002, "分组不存在");
        return g;
    }

    // ---------------------------------------------------------------- helpers

    private static String p(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static void need(String... v) {
        for (String s : v) if (s == null || s.isEmpty() || s.equals("null")) throw new Err(1003, "缺少参数");
    }

    private static String next() {
        return String.valueOf(++seq);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Err(2005, "用户不存在");
        return u;
    }

    private static User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private static String str(User u, String k) {
        Object v = u.profile.get(k);
        return v == null ? "" : v.toString();
    }

    private static long num(Object v) {
        return v == null || v.toString().isEmpty() ? 0 : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim());
    }

    private static int flag(Set<String> s, String id) {
        return s.contains(id) ? 1 : 0;
    }

    private static void set(Set<String> s, String id, String param) {
        if ("1".equals(p.get(param))) s.add(id);
        else if ("0".equals(p.get(param))) s.remove(id);
    }

    private static String store(byte[] file) {
        if (file == null) throw new Err(1003, "缺少文件");
        String id = next();
        files.put(id, file);
        return id;
    }

    private static Long date(String v) {
        if (v.matches("\\d+")) return Long.valueOf(v);
        String[] d = v.split("-");
        if (d.length != 3) return null;
        return LocalDate.of(Integer.parseInt(d[0].trim()), Integer.parseInt(d[1].trim()), Integer.parseInt(d[2].trim()))
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The client's AESUtil.encryptDatas, undone. */
    private static String aes(String b64) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("1234567890ABCDEF".getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec("&j6948x4#0DK)Fcd".getBytes(StandardCharsets.US_ASCII)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Err(1002, "参数错误");
        }
    }

    private static List<String> strings(String json) {
        List<String> l = new ArrayList<>();
        if (!json.isEmpty()) for (Object x : (List<?>) Json.parse(json)) l.add(String.valueOf(x));
        return l;
    }

    private static List<Object> uids(Set<String> s) {
        List<Object> l = new ArrayList<>();
        for (String u : s) if (users.containsKey(u)) l.add(o("uid", u, "nickname", user(u).nickname));
        return l;
    }

    private static String names(Collection<String> uids) {
        List<String> n = new ArrayList<>();
        for (String u : uids) if (n.size() < 4) n.add(user(u).nickname);
        return String.join("、", n);
    }

    private static List<Object> list(String... names) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < names.length; i++) l.add(o("id", i + 1, "name", names[i]));
        return l;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object result) {
        return o("re_code", 0, "message", "", "re_result", result);
    }

    private static Map<String, Object> err(int code, String msg) {
        return o("re_code", code, "message", msg, "re_result", o());
    }
}
