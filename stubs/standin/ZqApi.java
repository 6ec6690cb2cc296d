/*
 * Keeps every account, token, code and trade in memory only, so a restart forgets them. Security
 * codes and phone or email codes are only written to the server log, where a tester reads them,
 * and are sent to nobody.
 */
package standin;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ZQ SDK's server, stand-in: accounts (email, quick and Facebook), tokens and codes in memory.
 * Every call is signed (sign = md5 of the URL after "//" and the app key); answers are JSON with
 * "isok" (0, or the SDK's StateCode), and {"status":1} for the stats calls.
 */
public class ZqApi implements GameServer.Api {
	static final int OK = 0, APPID_INVALID = 100, ACC_REPEARD = 102, ACC_NOT_FIND = 103, PWD_ERROR = 106,
			EXPERIENCE_NEED = 108, EXPERIENCE_UNEED = 109, EXPERIENCE_ERROR = 110, TOKEN_ERROR = 111,
			CODE_ERROR = 112, NICK_REPEAD = 114, PAMARS_ERROR = 401;
	/** Registrations after which a new one needs a security code, until one is given. */
	static final int FREE_REGISTRATIONS = 3;
	/** Where the uploaded head pictures are kept, served under /img/. */
	static final File HEADS = new File("target/standin/img");

	static class User {
		String uid;
		String acc;
		String pwd;
		String nick;
		String itype;
		String token;
		String img = "";
		String tel;
	}

	private final Map<String, String> appKeys;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int registrations = 0;
	private String scode;

	public ZqApi(String apps) {
		appKeys = GameServer.pairs(apps);
	}

	@Override
	public synchronized String[] answer(String host, String path, String rawQuery, Map<String, String> q) throws Exception {
		if (host.startsWith("stats.")) {
			return ok("{\"status\":1}");
		}
		if (host.startsWith("sdk-terms.")) {
			return ok("<html><body><h1>Terms of use</h1><p>Play fair, keep your password to yourself.</p></body></html>");
		}
		if (path.endsWith(".aspx") && (path.startsWith("/Auth") || path.startsWith("/TradeResult"))) {
			return myCard(path, q);
		}
		if (path.startsWith("/girl/")) {
			return ok("file:src/main/res/drawable/zq_girl_main_body.png");
		}
		// The head pictures that users uploaded.
		if (path.startsWith("/img/")) {
			File head = new File(HEADS, path.substring(5));
			return head.isFile() ? ok("file:" + head) : null;
		}
		// The head picture is POSTed unsigned; its token vouches for it.
		if (!path.equals("/uimg/") && !signed(host, path, rawQuery, q)) {
			return isok(PAMARS_ERROR);
		}
		switch (path) {
			case "/app/":
				if (registrations >= FREE_REGISTRATIONS) {
					scode = digits(4);
					GameServer.log("security code: " + scode);
					return isok(EXPERIENCE_NEED);
				}
				return isok(EXPERIENCE_UNEED);
			case "/codechk/":
				return isok(scodeFits(q.get("scode")) ? OK : EXPERIENCE_ERROR);
			case "/regquick/": {
				if (registrations >= FREE_REGISTRATIONS && !scodeFits(q.get("scode"))) {
					return isok(EXPERIENCE_ERROR);
				}
				String pwd = letters(8);
				User user = newUser("zq" + digits(6), GameServer.md5(pwd), "Player" + (users.size() + 1), "1");
				return json(OK, "acc", user.acc, "pwd", pwd, "nick", user.nick);
			}
			case "/reg/": {
				String acc = q.get("acc");
				if (acc == null || acc.isEmpty() || q.get("pwd") == null || q.get("pwd").length() != 32) {
					return isok(PAMARS_ERROR);
				}
				if (find(acc) != null) {
					return isok(ACC_REPEARD);
				}
				for (User other : users) {
					if (other.nick.equals(q.get("nick"))) {
						return isok(NICK_REPEAD);
					}
				}
				newUser(acc, q.get("pwd"), q.get("nick"), "3");
				return isok(OK);
			}
			case "/login/": {
				User user;
				if ("4".equals(q.get("type"))) {
					user = find(q.get("thirdid"));
					if (user == null) {
						user = newUser(q.get("thirdid"), null, q.get("nick"), "4");
					}
				} else {
					user = find(q.get("acc"));
					if (user == null) {
						return isok(ACC_NOT_FIND);
					}
					if (user.tel != null && user.acc.equals(q.get("acc"))) {
						return json(117, "tel", user.tel);
					}
					if (!user.pwd.equals(q.get("pwd"))) {
						return isok(PWD_ERROR);
					}
				}
				user.token = letters(24);
				return json(OK, "uid", user.uid, "nick", user.nick, "itype", user.itype, "img", user.img, "Token", user.token);
			}
			case "/findpwdcode/findpwdemail.aspx/": {
				User user = find(q.get("acc"));
				if (user == null || !"3".equals(user.itype)) {
					return isok(ACC_NOT_FIND);
				}
				newCode("findpwd:" + user.acc, user.acc);
				return isok(OK);
			}
			case "/findpwd/": {
				User user = find(q.get("acc"));
				if (user == null) {
					return isok(ACC_NOT_FIND);
				}
				if (!codeFits("findpwd:" + user.acc, q.get("code"))) {
					return isok(CODE_ERROR);
				}
				user.pwd = q.get("newpwd");
				return isok(OK);
			}
			default:
				return signedIn(path, q);
		}
	}

	/**
	 * The game's MyCard pay server: an auth code for a known project and key, a positive amount and
	 * a trade sequence not used before; the trade result of an auth code that MyCard reports paid,
	 * which its stand-in never does.
	 */
	private String[] myCard(String path, Map<String, String> q) {
		if (path.equals("/Auth.aspx")) {
			String seq = q.get("FacTradeSeq");
			if (!"1001".equals(q.get("ProjectId")) || !"bill-key-1001".equals(q.get("AppKey"))) {
				return myCardAnswer(0, "unknown project or key", null);
			}
			double amount = Double.parseDouble(q.getOrDefault("Amount", "0"));
			if (amount <= 0 || seq == null || seq.isEmpty() || codes.containsKey("trade:" + seq)) {
				return myCardAnswer(0, "bad amount or trade sequence", null);
			}
			String authCode = letters(16);
			codes.put("trade:" + seq, authCode);
			codes.put("auth:" + authCode, seq);
			return myCardAnswer(1, "ok", authCode);
		}
		// A trade is never reported paid here, unlike MyCard, which reports a paid result once the
		// player has paid. Every trade result answers ReturnCode 0.
		String seq = codes.get("auth:" + q.get("AuthCode"));
		return myCardAnswer(0, seq == null ? "unknown auth code" : "trade " + seq + " is not paid", null);
	}

	private static String[] myCardAnswer(int code, String msg, String authCode) {
		return ok("{\"ReturnCode\":" + code + ",\"ReturnMsg\":" + LansavelApi.quote(msg)
				+ (authCode == null ? "" : ",\"AuthCode\":" + LansavelApi.quote(authCode)) + "}");
	}

	/** The calls of a logged-in user: the token must be the one that its login got. */
	private String[] signedIn(String path, Map<String, String> q) throws Exception {
		User user = null;
		for (User u : users) {
			if (u.uid.equals(q.get("uid"))) {
				user = u;
			}
		}
		switch (path) {
			case "/regcode/telcode.aspx/":
				newCode("tel:" + q.get("acc"), q.get("acc"));
				return isok(OK);
			case "/regcodechk/":
				return isok(codeFits("tel:" + q.get("acc"), q.get("code")) ? OK : CODE_ERROR);
			default:
				break;
		}
		if (user == null || user.token == null || !user.token.equals(q.get("token"))) {
			return isok(TOKEN_ERROR);
		}
		switch (path) {
			case "/userinfo/":
				return json(OK, "img", user.img);
			case "/unick/":
				for (User other : users) {
					if (other != user && other.nick.equals(q.get("nick"))) {
						return isok(NICK_REPEAD);
					}
				}
				user.nick = q.get("nick");
				return isok(OK);
			case "/upwd/":
				if (!user.pwd.equals(q.get("pwd"))) {
					return isok(PWD_ERROR);
				}
				user.pwd = q.get("newpwd");
				return isok(OK);
			case "/bindtel/":
				user.tel = q.get("acc");
				if (q.get("pwd") != null) {
					user.pwd = q.get("pwd");
					user.nick = q.get("nick");
					user.itype = "3";
				}
				return json(OK, "itype", user.itype);
			case "/zqgirl/":
				return json(OK, "vid", "1", "sname", "Lily", "stitle", "Player", "uimg", "http://passport.example/girl/1.png",
						"gameimg", "http://passport.example/girl/game.png", "codeimg", "http://passport.example/girl/code.png",
						"distance", "2 km", "wxcode", "lily_zq");
			case "/uimg/":
				HEADS.mkdirs();
				java.nio.file.Files.write(new File(HEADS, user.uid + ".jpg").toPath(), java.util.Base64.getMimeDecoder().decode(q.get("img")));
				user.img = "http://passport.example/img/" + user.uid + ".jpg";
				return json(OK, "img", user.img);
			default:
				return null;
		}
	}

	private boolean signed(String host, String path, String rawQuery, Map<String, String> q) throws Exception {
		String key = appKeys.get(q.get("appid"));
		String sign = q.get("sign");
		if (rawQuery == null || sign == null) {
			return false;
		}
		String unsigned = rawQuery.substring(0, rawQuery.lastIndexOf("&sign="));
		String url = host + path + "?" + unsigned;
		if (key != null) {
			return GameServer.md5(url + key).equals(sign);
		}
		for (String any : appKeys.values()) {
			if (GameServer.md5(url + any).equals(sign)) {
				return true;
			}
		}
		return false;
	}

	private User newUser(String acc, String pwd, String nick, String itype) {
		User user = new User();
		user.uid = String.valueOf(20000 + users.size());
		user.acc = acc;
		user.pwd = pwd;
		user.nick = nick;
		user.itype = itype;
		users.add(user);
		registrations++;
		return user;
	}

	private User find(String acc) {
		for (User user : users) {
			if (user.acc.equalsIgnoreCase(String.valueOf(acc)) || user.tel != null && user.tel.equals(acc)) {
				return user;
			}
		}
		return null;
	}

	private boolean scodeFits(String given) {
		if (scode != null && scode.equals(given)) {
			scode = null;
			registrations = 0;
			return true;
		}
		return false;
	}

	private void newCode(String key, String to) {
		String code = digits(6);
		codes.put(key, code);
		GameServer.log("code for " + to + ": " + code);
	}

	private boolean codeFits(String key, String code) {
		return code != null && code.equals(codes.get(key)) && codes.remove(key) != null;
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private String letters(int n) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String[] ok(String body) {
		return new String[] {"200", body};
	}

	private static String[] isok(int code) {
		return ok("{\"isok\":" + code + "}");
	}

	private static String[] json(int code, String... pairs) {
		StringBuilder sb = new StringBuilder("{\"isok\":" + code);
		for (int i = 0; i < pairs.length; i += 2) {
			sb.append(",\"").append(pairs[i]).append("\":").append(LansavelApi.quote(String.valueOf(pairs[i + 1])));
		}
		return ok(sb.append('}').toString());
	}
}
