package stub;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

/**
 * Stand-in for the app's backend data: the state the server keeps in memory, loaded from
 * stubs/server/seed.json at start and changed only by the operations (nothing is written back).
 * Times are "yyyy-MM-dd HH:mm:ss" text, which sorts as time. The seed's times are moved by the
 * days between its "today" and the real today, so "new", "this week" and "signed yesterday" keep
 * their meaning on any day.
 */
class Data {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	String today;
	Version version;
	List<Domain> domains = new ArrayList<>();
	List<User> users = new ArrayList<>();
	List<Song> songs = new ArrayList<>();
	List<MusicAlbum> musicalbums = new ArrayList<>();
	List<PhotoAlbum> photoalbums = new ArrayList<>();
	List<Photo> photos = new ArrayList<>();
	List<Comment> comments = new ArrayList<>();
	List<Msg> messages = new ArrayList<>();
	List<Present> presents = new ArrayList<>();
	List<Visit> visits = new ArrayList<>();
	List<Pair> follows = new ArrayList<>();
	List<Pair> blacks = new ArrayList<>();
	List<StoreDir> storedirs = new ArrayList<>();
	List<Mark> stores = new ArrayList<>();
	List<Mark> loves = new ArrayList<>();
	List<Mark> listeners = new ArrayList<>();

	static class Version { int versionCode; String versionName; String updates; String apk; }
	static class Domain { int id; String domainname; boolean isonline; double percent; }
	static class User {
		int id; String username; String pwd; String nickname; String headpic; boolean sex; String email;
		int rq; int userscore; boolean isvip; String medallist = ""; String regtime; String openid;
		List<Integer> bgmusic = new ArrayList<>();
		List<String> signs = new ArrayList<>();
	}
	static class Song {
		int id; String songname; int ownerid; int domainid; String songurl; int clicks; int rq;
		String uploadtime; int isnew; boolean isrecomand; int tid; int kid;
	}
	static class MusicAlbum { int id; int ownerid; String albumname; String albumcover; List<Integer> songs = new ArrayList<>(); }
	static class PhotoAlbum { int id; int ownerid; String albumname; String domainname; }
	static class Photo { int id; int albumid; String imgpath; String uploadtime; }
	static class Comment { int id; int mid; int userid; String content; String publishtime; List<Integer> praises = new ArrayList<>(); }
	static class Msg { int id; int oid; int parentid; int uid; int ruid; String content; String ptime; int did; }
	static class Present { int id; int uid; int fromuid; String presentname; int counts; String gtime; }
	static class Visit { int uid; int userid; String time; }
	static class Pair { int uid; int tid; }
	static class StoreDir { int id; int uid; String albumname; }
	/** One song marked by one user (a love or a listen), or, with did, one song in a store directory. */
	static class Mark { int uid; int did; int mid; String time; }

	static Data load(Path file) throws Exception {
		Data d;
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			d = new Gson().fromJson(r, Data.class);
		}
		long days = ChronoUnit.DAYS.between(LocalDate.parse(d.today), LocalDate.now());
		for (User u : d.users) {
			u.regtime = shift(u.regtime, days);
			u.signs.replaceAll(s -> shift(s, days));
			u.signs.sort(null);
		}
		for (Song s : d.songs) {
			s.uploadtime = shift(s.uploadtime, days);
			// GET m=a must list every domain a song uses: the app caches that list for good
			if (d.domains.stream().noneMatch(x -> x.id == s.domainid))
				throw new IllegalStateException("song " + s.id + ": no domain " + s.domainid);
		}
		for (Photo p : d.photos) p.uploadtime = shift(p.uploadtime, days);
		for (Comment c : d.comments) c.publishtime = shift(c.publishtime, days);
		for (Msg m : d.messages) m.ptime = shift(m.ptime, days);
		for (Present p : d.presents) p.gtime = shift(p.gtime, days);
		for (Visit v : d.visits) v.time = shift(v.time, days);
		for (Mark m : d.stores) m.time = shift(m.time, days);
		for (Mark m : d.loves) m.time = shift(m.time, days);
		for (Mark m : d.listeners) m.time = shift(m.time, days);
		return d;
	}

	private static String shift(String time, long days) {
		return LocalDateTime.parse(time, TIME).plusDays(days).format(TIME);
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Midnight n days from today, as time text. */
	static String day(int n) {
		return LocalDate.now().plusDays(n).atStartOfDay().format(TIME);
	}
}
