package stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import stub.Data.*;

/**
 * Stand-in for the backend's /handle/ProcessHandle.ashx: every operation the app calls, chosen by
 * the HTTP method and "m" (the host plays no part), working on the in-memory Data. Each answer is
 * the envelope {"status","msg","data","date"}; GET m=q alone answers {"csign":…,"asign":…}.
 */
class Api {
	private static final int HOME_SIZE = 10;
	private final Data d;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	/** Session tickets and auto-login tickets, each to its user id. */
	private final Map<String, Integer> tickets = new HashMap<>(), authTickets = new HashMap<>();
	private int seq;
	private String msg;

	Api(Data d) {
		this.d = d;
		for (User u : d.users) seq = Math.max(seq, u.id);
		for (Song s : d.songs) seq = Math.max(seq, s.id);
		for (Comment c : d.comments) seq = Math.max(seq, c.id);
		for (Msg m : d.messages) seq = Math.max(seq, m.id);
		for (StoreDir s : d.storedirs) seq = Math.max(seq, s.id);
	}

	/** A refused call: status false with this text as msg. */
	static class Refuse extends RuntimeException {
		Refuse(String msg) {
			super(msg);
		}
	}

	synchronized String handle(boolean post, Map<String, String> p) {
		String m = p.getOrDefault("m", "");
		msg = "ok";
		try {
			if (!post && m.equals("q")) {
				return "{\"csign\":" + envelope(true, "ok", page(signRank(true), 1, HOME_SIZE))
						+ ",\"asign\":" + envelope(true, "ok", page(signRank(false), 1, HOME_SIZE)) + "}";
			}
			Object data = post ? post(m, p) : get(m, p);
			return envelope(true, msg, data);
		} catch (Refuse e) {
			return envelope(false, e.getMessage(), null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return envelope(false, "服务器错误", null);
		}
	}

	private String envelope(boolean status, String msg, Object data) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("status", status);
		e.put("msg", msg);
		e.put("data", data);
		e.put("date", System.currentTimeMillis());
		return gson.toJson(e);
	}

	/** A song's audio was fetched from its start: one more click. */
	synchronized void played(Song s) {
		s.clicks++;
	}

	// ---- GET ----------------------------------------------------------------------------------

	private Object get(String m, Map<String, String> p) {
		switch (m) {
		case "a":
			return d.domains.stream().map(x -> row("id", x.id, "domainname", x.domainname, "isonline", x.isonline,
					"percent", x.percent)).collect(Collectors.toList());
		case "b":
			List<Object> hosts = new ArrayList<>();
			d.photoalbums.stream().map(a -> a.domainname).distinct()
					.forEach(h -> hosts.add(row("id", hosts.size() + 1, "domainname", h)));
			return hosts;
		case "c": // recent hot: the new songs by clicks
			return songs(p, s -> s.isnew == 1, byClicks(), HOME_SIZE);
		case "e": // user recommended, newest first
			return songs(p, s -> s.isrecomand, byTime(), HOME_SIZE);
		case "f": // up to the index: by heat
			return songs(p, s -> true, Comparator.comparingInt((Song s) -> -s.rq), HOME_SIZE);
		case "g": // everyone is listening: by loves, then clicks
			return songs(p, s -> true, Comparator.comparingLong((Song s) -> -d.loves.stream()
					.filter(l -> l.mid == s.id).count()).thenComparing(byClicks()), HOME_SIZE);
		case "d":
		case "m": // users by heat
			return users(p, d.users.stream().sorted(Comparator.comparingInt((User u) -> -u.rq)), HOME_SIZE);
		case "n": // newest users
			return users(p, d.users.stream().sorted(Comparator.comparing((User u) -> u.regtime).reversed()), HOME_SIZE);
		case "h": // catalog by genre (tid) or bitrate group (kid), 0 for any
		case "i":
			int tid = num(p, "tid", 0), kid = num(p, "kid", 0);
			return songs(p, s -> (tid == 0 || s.tid == tid) && (kid == 0 || s.kid == kid),
					m.equals("h") ? byClicks() : byTime(), 20);
		case "j": // hot TOP500
		case "k": // new TOP500
			List<Song> top = d.songs.stream().sorted(m.equals("j") ? byClicks() : byTime()).limit(500)
					.collect(Collectors.toList());
			return page(top, p, "size", 20).stream().map(this::song).collect(Collectors.toList());
		case "l": // week/month: the songs uploaded in [bt, et), by clicks; the last 7 days (today too) if none given
			String bt = p.containsKey("bt") ? date(p.get("bt")) : Data.day(-6);
			String et = p.containsKey("et") ? date(p.get("et")) : Data.day(1);
			return songs(p, s -> s.uploadtime.compareTo(bt) >= 0 && s.uploadtime.compareTo(et) < 0, byClicks(), 20);
		case "o":
		case "p":
			return page(signRank(m.equals("o")), p, "size", 20);
		}
		throw new Refuse("未知的操作: GET m=" + m);
	}

	/** yyyyMMdd → time text at that midnight. */
	private static String date(String ymd) {
		if (!ymd.matches("\\d{8}")) throw new Refuse("日期格式错误");
		return ymd.substring(0, 4) + "-" + ymd.substring(4, 6) + "-" + ymd.substring(6) + " 00:00:00";
	}

	/** Users who ever signed, by continuous (or else total) sign-ins. */
	private List<Object> signRank(boolean continuous) {
		return d.users.stream().filter(u -> !u.signs.isEmpty())
				.sorted(Comparator.comparingInt((User u) -> -(continuous ? streak(u) : u.signs.size())))
				.map(u -> user(u, 0)).collect(Collectors.toList());
	}

	// ---- POST ---------------------------------------------------------------------------------

	private Object post(String m, Map<String, String> p) {
		User me = ident(p);
		switch (m) {
		case "a": { // login
			User u = byName(p.get("username"));
			if (u == null || u.pwd == null || !u.pwd.equals(p.get("pwd"))) throw new Refuse("用户名或密码错误");
			msg = "登录成功";
			return List.of(session(u));
		}
		case "b": { // auto-login: a new ticket for a valid auth_ticket
			Integer uid = authTickets.get(p.getOrDefault("auth_ticket", ""));
			User u = uid == null ? null : user(uid);
			if (u == null || u.id != num(p, "uid", 0) || !u.username.equals(p.get("username")))
				throw new Refuse("登录已过期,请重新登录");
			String t = token();
			tickets.put(t, u.id);
			return t;
		}
		case "e": { // register
			String name = p.getOrDefault("username", ""), nick = p.getOrDefault("nickname", "").trim();
			String pwd = p.getOrDefault("pwd", ""), email = p.getOrDefault("email", "");
			if (!name.matches("[a-zA-Z][a-zA-Z0-9_]{3,19}")) throw new Refuse("用户名须以字母开头,4-20位字母、数字或下划线");
			if (nick.isEmpty() || nick.length() > 20) throw new Refuse("昵称须为1-20个字");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refuse("邮箱格式不正确");
			if (pwd.length() < 6 || pwd.length() > 20) throw new Refuse("密码须为6-20位");
			if (byName(name) != null) throw new Refuse("用户名已存在");
			User u = newUser(name, nick, "1".equals(p.get("sex")));
			u.pwd = pwd;
			u.email = email;
			msg = "注册成功";
			return List.of(session(u));
		}
		case "cql": { // QQ login: the user of this openid, made on first use
			String openid = p.getOrDefault("openid", "");
			if (openid.isEmpty()) throw new Refuse("QQ授权失败");
			User u = d.users.stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
			msg = "登录成功";
			if (u == null) {
				String nick = p.getOrDefault("nickname", "").trim();
				u = newUser(null, nick.isEmpty() ? "QQ用户" : nick, "1".equals(p.get("sex")));
				u.username = "qq" + u.id;
				u.openid = openid;
				msg = "注册成功";
			}
			return List.of(session(u));
		}
		case "gui":
			return List.of(user(target(p, "uid"), 0));
		case "c": { // own sign-in info
			User u = need(me);
			List<Integer> order = d.users.stream().filter(x -> signedOn(x, LocalDate.now()))
					.sorted(Comparator.comparing((User x) -> x.signs.get(x.signs.size() - 1))).map(x -> x.id)
					.collect(Collectors.toList());
			int range = order.indexOf(u.id) + 1;
			return List.of(row("id", u.id, "todayrange", range, "csigntimes", streak(u), "asigntimes", u.signs.size(),
					"istodaysigned", signedOn(u, LocalDate.now()), "lastsigntime",
					u.signs.isEmpty() ? "" : u.signs.get(u.signs.size() - 1)));
		}
		case "d": { // sign in now
			User u = need(me);
			if (signedOn(u, LocalDate.now())) throw new Refuse("今天已经签到过了");
			u.signs.add(Data.now());
			msg = "签到成功,已连续签到" + streak(u) + "天";
			return null;
		}
		case "f": { // counts of uid (or of the identity), with the viewer luid's follow/black flags
			User u = target(p, "uid");
			int viewer = num(p, "luid", 0);
			if (viewer > 0 && viewer != u.id && user(viewer) != null) {
				Visit v = new Visit();
				v.uid = u.id;
				v.userid = viewer;
				v.time = Data.now();
				d.visits.add(v);
			}
			return List.of(user(u, viewer));
		}
		case "g": // fans
		case "h": { // following
			User u = target(p, "uid");
			List<User> list = new ArrayList<>();
			for (int i = d.follows.size() - 1; i >= 0; i--) {
				Pair f = d.follows.get(i);
				if (m.equals("g") ? f.tid == u.id : f.uid == u.id) list.add(user(m.equals("g") ? f.uid : f.tid));
			}
			return users(p, list.stream(), 20);
		}
		case "j": { // stored songs
			User u = target(p, "uid");
			return marked(p, d.stores.stream().filter(s -> dir(s.did) != null && dir(s.did).uid == u.id));
		}
		case "k": { // loved songs
			User u = target(p, "uid");
			return marked(p, d.loves.stream().filter(l -> l.uid == u.id));
		}
		case "l": { // love
			User u = target(p, "uid");
			Song s = song(num(p, "mid", 0));
			if (d.loves.stream().anyMatch(l -> l.uid == u.id && l.mid == s.id)) throw new Refuse("已经喜欢过这首歌了");
			mark(d.loves, u.id, 0, s.id);
			msg = "已添加到我喜欢的歌曲";
			return null;
		}
		case "m": { // unlove
			User u = target(p, "uid");
			int mid = num(p, "mid", 0);
			if (!d.loves.removeIf(l -> l.uid == u.id && l.mid == mid)) throw new Refuse("没有喜欢过这首歌");
			msg = "已取消喜欢";
			return null;
		}
		case "n": { // remove a stored song from all the user's directories
			User u = target(p, "uid");
			int mid = num(p, "mid", 0);
			if (!d.stores.removeIf(s -> s.mid == mid && dir(s.did) != null && dir(s.did).uid == u.id))
				throw new Refuse("没有收藏过这首歌");
			msg = "已删除";
			return null;
		}
		case "o": { // comments of a song, newest first; page 1 without any is null
			Song s = song(num(p, "mid", 0));
			int viewer = num(p, "uid", 0);
			List<Comment> all = d.comments.stream().filter(c -> c.mid == s.id)
					.sorted(Comparator.comparing((Comment c) -> c.publishtime).reversed()).collect(Collectors.toList());
			List<Comment> rows = page(all, p, "size", 20);
			if (rows.isEmpty() && num(p, "pi", 1) <= 1) return null;
			return rows.stream().map(c -> {
				User a = user(c.userid);
				return row("id", c.id, "userid", a.id, "nickname", a.nickname, "content", c.content, "publishtime",
						c.publishtime, "isvip", a.isvip ? 1 : 0, "is_praised", c.praises.contains(viewer) ? 1 : 0,
						"zancounts", c.praises.size(), "headpic", a.headpic, "counts", all.size());
			}).collect(Collectors.toList());
		}
		case "p": { // add a comment
			User u = need(me);
			Song s = song(num(p, "mid", 0));
			String ct = p.getOrDefault("ct", "").trim();
			if (ct.isEmpty()) throw new Refuse("评论内容不能为空");
			Comment c = new Comment();
			c.id = ++seq;
			c.mid = s.id;
			c.userid = u.id;
			c.content = ct;
			c.publishtime = Data.now();
			d.comments.add(c);
			msg = "评论成功";
			return null;
		}
		case "q": { // search key in song and owner names; st=0 newest first, else by clicks
			String key = squash(p.getOrDefault("key", ""));
			List<Song> found = d.songs.stream().filter(s -> !key.isEmpty() && (squash(s.songname).contains(key)
					|| squash(user(s.ownerid).nickname).contains(key) || squash(user(s.ownerid).username).contains(key)))
					.sorted("0".equals(p.get("st")) ? byTime() : byClicks()).collect(Collectors.toList());
			List<Song> rows = page(found, p, "size", 20);
			if (rows.isEmpty() && num(p, "pi", 1) <= 1) return null;
			return rows.stream().map(this::song).collect(Collectors.toList());
		}
		case "r": // a user's songs: newest, popular (clicks), hot rank (heat)
		case "s":
		case "t": {
			User u = target(p, "uid");
			return songs(p, s -> s.ownerid == u.id,
					m.equals("r") ? byTime() : m.equals("s") ? byClicks() : Comparator.comparingInt((Song s) -> -s.rq), 20);
		}
		case "u": { // guestbook: a page of threads, each followed by its replies
			User u = target(p, "uid");
			Comparator<Msg> newest = Comparator.comparing((Msg x) -> x.ptime).reversed();
			List<Msg> threads = d.messages.stream().filter(x -> x.oid == u.id && x.parentid == 0).sorted(newest)
					.collect(Collectors.toList());
			List<Object> rows = new ArrayList<>();
			for (Msg t : page(threads, p, "size", 20)) {
				rows.add(msg(t));
				d.messages.stream().filter(x -> x.parentid == t.id).sorted(newest).forEach(x -> rows.add(msg(x)));
			}
			return rows;
		}
		case "v": { // visit counts
			User u = target(p, "uid");
			String today = Data.day(0), week = Data.day(-6);
			return row("totalcount", d.visits.stream().filter(v -> v.uid == u.id).count(),
					"todaycount", d.visits.stream().filter(v -> v.uid == u.id && v.time.compareTo(today) >= 0).count(),
					"weekcount", d.visits.stream().filter(v -> v.uid == u.id && v.time.compareTo(week) >= 0).count());
		}
		case "w": { // visitors, latest visit first, once each
			User u = target(p, "uid");
			Map<Integer, Visit> last = new LinkedHashMap<>();
			d.visits.stream().filter(v -> v.uid == u.id).sorted(Comparator.comparing((Visit v) -> v.time).reversed())
					.forEach(v -> last.putIfAbsent(v.userid, v));
			return page(new ArrayList<>(last.values()), p, "size", 20).stream().map(v -> {
				User a = user(v.userid);
				return row("userid", a.id, "nickname", a.nickname, "visitedtime", v.time, "headpic", a.headpic);
			}).collect(Collectors.toList());
		}
		case "x": { // music albums
			User u = target(p, "uid");
			return d.musicalbums.stream().filter(a -> a.ownerid == u.id).map(a -> row("id", a.id, "albumname",
					a.albumname, "albumcover", a.albumcover, "musiccounts", a.songs.size())).collect(Collectors.toList());
		}
		case "y": { // songs of a music album
			User u = target(p, "uid");
			int aid = num(p, "aid", 0);
			MusicAlbum a = d.musicalbums.stream().filter(x -> x.id == aid && x.ownerid == u.id).findFirst()
					.orElseThrow(() -> new Refuse("专辑不存在"));
			return page(a.songs, p, "size", 20).stream().map(id -> song(song(id))).collect(Collectors.toList());
		}
		case "z": { // presents, newest first
			User u = target(p, "uid");
			List<Present> list = d.presents.stream().filter(x -> x.uid == u.id)
					.sorted(Comparator.comparing((Present x) -> x.gtime).reversed()).collect(Collectors.toList());
			return page(list, p, "size", 20).stream().map(x -> {
				User a = user(x.fromuid);
				return row("nickname", a.nickname, "gtime", x.gtime, "presentname", x.presentname, "counts", x.counts,
						"headpic", a.headpic);
			}).collect(Collectors.toList());
		}
		case "ab": { // post to a guestbook: a new thread (pid 0) or a reply in thread pid
			User u = need(me);
			User owner = target(p, "oid"), to = target(p, "rid");
			int pid = num(p, "pid", 0);
			if (pid != 0 && d.messages.stream().noneMatch(x -> x.id == pid && x.oid == owner.id && x.parentid == 0))
				throw new Refuse("留言不存在");
			if (has(d.blacks, owner.id, u.id)) throw new Refuse("对方已将你加入黑名单");
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) throw new Refuse("留言内容不能为空");
			Msg x = new Msg();
			x.id = ++seq;
			x.oid = owner.id;
			x.parentid = pid;
			x.uid = u.id;
			x.ruid = to.id;
			x.content = content;
			x.ptime = Data.now();
			x.did = num(p, "did", 2);
			d.messages.add(x);
			msg = pid == 0 ? "留言成功" : "回复成功";
			return null;
		}
		case "ac": { // background music
			User u = target(p, "uid");
			if (u.bgmusic.isEmpty()) throw new Refuse("未设置背景音乐");
			return u.bgmusic.stream().map(id -> song(song(id))).collect(Collectors.toList());
		}
		case "ad": // follow (tp 0) or unfollow (tp 1)
		case "ae": { // blacklist (tp 0) or take off (tp 1)
			User u = need(me);
			User o = target(p, m.equals("ad") ? "fuid" : "buid");
			if (o.id == u.id) throw new Refuse("不能对自己操作");
			List<Pair> list = m.equals("ad") ? d.follows : d.blacks;
			if (num(p, "tp", 0) == 1) {
				list.removeIf(x -> x.uid == u.id && x.tid == o.id);
				msg = m.equals("ad") ? "已取消关注" : "已移出黑名单";
			} else {
				if (!has(list, u.id, o.id)) {
					Pair x = new Pair();
					x.uid = u.id;
					x.tid = o.id;
					list.add(x);
				}
				msg = m.equals("ad") ? "关注成功" : "已加入黑名单";
			}
			return null;
		}
		case "af": { // song details
			Song s = song(num(p, "mid", 0));
			return row("rq", s.rq, "clicks", s.clicks, "storetimes", d.stores.stream().filter(x -> x.mid == s.id).count(),
					"uptimes", d.loves.stream().filter(x -> x.mid == s.id).count(), "songsize", Audio.SIZE,
					"kbps", Audio.KBPS, "songlength", Audio.LENGTH);
		}
		case "ag": { // own store directories (a first one is made when there is none)
			User u = need(me);
			if (d.storedirs.stream().noneMatch(x -> x.uid == u.id)) {
				StoreDir x = new StoreDir();
				x.id = ++seq;
				x.uid = u.id;
				x.albumname = "默认收藏夹";
				d.storedirs.add(x);
			}
			return d.storedirs.stream().filter(x -> x.uid == u.id).map(x -> row("id", x.id, "albumname", x.albumname,
					"musiccounts", d.stores.stream().filter(s -> s.did == x.id).count())).collect(Collectors.toList());
		}
		case "ah": { // store song sid in own directory did
			User u = need(me);
			Song s = song(num(p, "sid", 0));
			StoreDir dir = dir(num(p, "did", 0));
			if (dir == null || dir.uid != u.id) throw new Refuse("收藏目录不存在");
			if (d.stores.stream().anyMatch(x -> x.did == dir.id && x.mid == s.id)) throw new Refuse("这首歌已经在该目录中了");
			mark(d.stores, u.id, dir.id, s.id);
			msg = "收藏成功";
			return null;
		}
		case "ai": { // songs by ids, in the order asked; unknown ids left out
			List<Object> rows = new ArrayList<>();
			for (String id : p.getOrDefault("ids", "").split(",")) {
				Song s = id.trim().matches("\\d+") ? find(d.songs, x -> x.id == Integer.parseInt(id.trim())) : null;
				if (s != null) rows.add(song(s));
			}
			return rows;
		}
		case "aj": { // praise a comment, or take the praise back
			User u = need(me);
			int cid = num(p, "cid", 0), mid = num(p, "mid", 0);
			Comment c = find(d.comments, x -> x.id == cid && x.mid == mid);
			if (c == null) throw new Refuse("评论不存在");
			boolean on = !c.praises.remove((Integer) u.id);
			if (on) c.praises.add(u.id);
			msg = on ? "点赞成功" : "已取消点赞";
			return row("retCode", on ? 1 : 0);
		}
		case "ak": { // the identity listens to song mid
			User u = need(me);
			Song s = song(num(p, "mid", 0));
			d.listeners.removeIf(x -> x.uid == u.id && x.mid == s.id);
			mark(d.listeners, u.id, 0, s.id);
			return null;
		}
		case "al": { // who else listened to song mid: msg is their number
			Song s = song(num(p, "mid", 0));
			List<Mark> list = d.listeners.stream().filter(x -> x.mid == s.id)
					.sorted(Comparator.comparing((Mark x) -> x.time).reversed()).collect(Collectors.toList());
			msg = String.valueOf(list.size());
			return list.stream().limit(20).map(x -> row("id", x.uid, "headpic", user(x.uid).headpic))
					.collect(Collectors.toList());
		}
		case "am": { // photo albums, paged by pz
			User u = target(p, "uid");
			List<PhotoAlbum> list = d.photoalbums.stream().filter(a -> a.ownerid == u.id).collect(Collectors.toList());
			return page(list, p, "pz", 20).stream().map(a -> {
				List<Photo> ph = photos(a.id);
				return row("id", a.id, "albumname", a.albumname, "imgcounts", ph.size(), "lastupdate",
						ph.isEmpty() ? "" : ph.get(0).uploadtime, "domainname", a.domainname, "coverpath",
						ph.isEmpty() ? "" : ph.get(0).imgpath);
			}).collect(Collectors.toList());
		}
		case "an": { // photos of an album, newest first, paged by pz; counts is the album's total
			User u = target(p, "uid");
			PhotoAlbum a = album(num(p, "aid", 0));
			if (a.ownerid != u.id) throw new Refuse("相册不存在");
			List<Photo> all = photos(a.id);
			return page(all, p, "pz", 60).stream().map(x -> row("id", x.id, "albumid", a.id, "domainname", a.domainname,
					"imgpath", x.imgpath, "uploadtimeint", Integer.parseInt(x.uploadtime.substring(0, 10).replace("-", "")),
					"counts", all.size())).collect(Collectors.toList());
		}
		case "ao": { // the photo at 0-based position pid of album aid, in the order of m=an
			PhotoAlbum a = album(num(p, "aid", 0));
			List<Photo> all = photos(a.id);
			int pos = num(p, "pid", -1);
			if (pos < 0 || pos >= all.size()) throw new Refuse("没有更多图片了");
			Photo x = all.get(pos);
			return row("id", x.id, "domainname", a.domainname, "imgpath", x.imgpath);
		}
		}
		throw new Refuse("未知的操作: POST m=" + m);
	}

	// ---- identity -----------------------------------------------------------------------------

	/** The caller when the body carries uid, username and ticket; refused when they don't match. */
	private User ident(Map<String, String> p) {
		if (!p.containsKey("ticket")) return null;
		Integer uid = tickets.get(p.get("ticket"));
		User u = uid == null ? null : user(uid);
		if (u == null || u.id != num(p, "uid", 0) || !u.username.equals(p.get("username")))
			throw new Refuse("登录已失效,请重新登录");
		return u;
	}

	private static User need(User me) {
		if (me == null) throw new Refuse("请先登录");
		return me;
	}

	/** The user with a new ticket and auth_ticket, as login answers it. */
	private Map<String, Object> session(User u) {
		String t = token(), a = token();
		tickets.put(t, u.id);
		authTickets.put(a, u.id);
		Map<String, Object> r = user(u, 0);
		r.put("ticket", t);
		r.put("auth_ticket", a);
		return r;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private User newUser(String name, String nick, boolean sex) {
		User u = new User();
		u.id = ++seq;
		u.username = name;
		u.nickname = nick;
		u.sex = sex;
		u.headpic = "head/default.png";
		u.regtime = Data.now();
		d.users.add(u);
		return u;
	}

	// ---- rows ---------------------------------------------------------------------------------

	private Map<String, Object> song(Song s) {
		User o = user(s.ownerid);
		return row("id", s.id, "songname", s.songname, "songurl", s.songurl, "nickname", o.nickname, "username",
				o.username, "domainid", s.domainid, "rq", s.rq, "headpic", o.headpic, "isrecomand", s.isrecomand,
				"uploadtime", s.uploadtime, "ownerid", o.id, "isnew", s.isnew, "addtion", 0);
	}

	/** A user with the counts of UserData; isfocused/isblacked tell whether viewer follows/blacked them. */
	private Map<String, Object> user(User u, int viewer) {
		int id = u.id;
		return row("id", id, "username", u.username, "nickname", u.nickname, "headpic", u.headpic, "sex", u.sex,
				"rq", u.rq, "userscore", u.userscore, "isvip", u.isvip, "medallist", u.medallist,
				"isfocused", has(d.follows, viewer, id), "isblacked", has(d.blacks, viewer, id),
				"musicRange", 1 + d.users.stream().filter(x -> x.rq > u.rq).count(),
				"asigntimes", u.signs.size(), "csigntimes", streak(u),
				"msgcount", d.messages.stream().filter(x -> x.oid == id).count(),
				"presentcount", d.presents.stream().filter(x -> x.uid == id).count(),
				"fanscount", d.follows.stream().filter(x -> x.tid == id).count(),
				"intrestedcount", d.follows.stream().filter(x -> x.uid == id).count(),
				"visitorcount", d.visits.stream().filter(x -> x.uid == id).count(),
				"imagealbumcount", d.photoalbums.stream().filter(x -> x.ownerid == id).count(),
				"musicalbumcount", d.musicalbums.stream().filter(x -> x.ownerid == id).count(),
				"musicount", d.songs.stream().filter(x -> x.ownerid == id).count());
	}

	private Map<String, Object> msg(Msg x) {
		User a = user(x.uid), r = user(x.ruid);
		return row("id", x.id, "parentid", x.parentid, "uid", a.id, "nickname", a.nickname, "content", x.content,
				"isvip", a.isvip ? 1 : 0, "ptime", x.ptime, "userfrom", from(x.did), "headpic", a.headpic,
				"ruid", r.id, "rnickname", r.nickname);
	}

	private static String from(int did) {
		return did == 0 ? "网站" : did == 1 ? "手机网站" : did == 3 ? "苹果客户端" : "安卓客户端";
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	// ---- lists --------------------------------------------------------------------------------

	private List<Object> songs(Map<String, String> p, Predicate<Song> keep, Comparator<Song> order, int size) {
		List<Song> list = d.songs.stream().filter(keep).sorted(order).collect(Collectors.toList());
		return page(list, p, "size", size).stream().map(this::song).collect(Collectors.toList());
	}

	private List<Object> users(Map<String, String> p, Stream<User> all, int size) {
		return page(all.collect(Collectors.toList()), p, "size", size).stream().map(u -> user(u, 0))
				.collect(Collectors.toList());
	}

	/** The songs of loves or stores, latest first, once each. */
	private List<Object> marked(Map<String, String> p, Stream<Mark> marks) {
		List<Integer> ids = marks.sorted(Comparator.comparing((Mark x) -> x.time).reversed()).map(x -> x.mid).distinct()
				.collect(Collectors.toList());
		return page(ids, p, "size", 20).stream().map(id -> song(song(id))).collect(Collectors.toList());
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p, String sizeKey, int size) {
		int n = num(p, sizeKey, size);
		return page(all, Math.max(1, num(p, "pi", 1)), n > 0 ? n : size);
	}

	private static <T> List<T> page(List<T> all, int pi, int size) {
		int from = (pi - 1) * size;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static Comparator<Song> byClicks() {
		return Comparator.comparingInt((Song s) -> -s.clicks);
	}

	private static Comparator<Song> byTime() {
		return Comparator.comparing((Song s) -> s.uploadtime).reversed();
	}

	// ---- look-ups -----------------------------------------------------------------------------

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String squash(String s) {
		return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase();
	}

	private static <T> T find(List<T> list, Predicate<T> keep) {
		return list.stream().filter(keep).findFirst().orElse(null);
	}

	User user(int id) {
		return find(d.users, u -> u.id == id);
	}

	private User byName(String name) {
		return find(d.users, u -> u.username.equalsIgnoreCase(name == null ? "" : name));
	}

	private User target(Map<String, String> p, String key) {
		User u = user(num(p, key, 0));
		if (u == null) throw new Refuse("用户不存在");
		return u;
	}

	private Song song(int id) {
		Song s = find(d.songs, x -> x.id == id);
		if (s == null) throw new Refuse("歌曲不存在");
		return s;
	}

	private StoreDir dir(int id) {
		return find(d.storedirs, x -> x.id == id);
	}

	private PhotoAlbum album(int id) {
		PhotoAlbum a = find(d.photoalbums, x -> x.id == id);
		if (a == null) throw new Refuse("相册不存在");
		return a;
	}

	private List<Photo> photos(int aid) {
		return d.photos.stream().filter(x -> x.albumid == aid)
				.sorted(Comparator.comparing((Photo x) -> x.uploadtime).reversed()).collect(Collectors.toList());
	}

	private static void mark(List<Mark> list, int uid, int did, int mid) {
		Mark x = new Mark();
		x.uid = uid;
		x.did = did;
		x.mid = mid;
		x.time = Data.now();
		list.add(x);
	}

	private static boolean has(List<Pair> list, int uid, int tid) {
		return list.stream().anyMatch(x -> x.uid == uid && x.tid == tid);
	}

	private static boolean signedOn(User u, LocalDate day) {
		return u.signs.stream().anyMatch(s -> s.startsWith(day.toString()));
	}

	/** Days signed in a row, up to today (or up to yesterday while today is not signed yet). */
	private static int streak(User u) {
		LocalDate day = LocalDate.now();
		if (!signedOn(u, day)) day = day.minusDays(1);
		int n = 0;
		for (; signedOn(u, day); day = day.minusDays(1)) n++;
		return n;
	}
}
