package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Lansavel SDK's server, stand-in: accounts, guests and Facebook users, tickets and email
 * codes in memory. Answers are a status code ("-1"), "1", a ticket, "1:" and base64 of the
 * url-encoded JSON, or that base64 alone, as each caller parses them.
 */
public class LansavelApi implements GameServer.Api {
	static class User {
		int id;
		String account;
		String sha1;
		String email;
		String oauth;
		String ticket;
		String ptime;
	}

	private final Map<String, String> secrets = new HashMap<String, String>();
	private final Set<String> tokens = new HashSet<String>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	public LansavelApi(String clients) {
		for (String client : clients.split(",")) {
			String[] kv = client.split("=", 2);
			secrets.put(kv[0], kv[1]);
		}
	}

	@Override
	public synchronized String[] answer(String path, Map<String, String> q) throws Exception {
		if (path.equals("/SDK/init.do")) {
			String secret = secrets.get(q.get("clientID"));
			if (secret == null || !md5(q.get("clientID") + q.get("time") + secret).equals(q.get("mac"))) {
				return new String[] {"403", "bad client or mac"};
			}
			String token = hex(16);
			tokens.add(token);
			return ok(encode("{\"accessToken\":" + quote(token) + ",\"coinName\":\"Lancoin\",\"facebookAppId\":\"100200300\"}"));
		}
		if (!secrets.containsKey(q.get("clientID")) || !tokens.contains(q.get("token"))) {
			return ok("-5");
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		User byTicket = find("ticket", q.get("ticket"));
		switch (name) {
			case "backendSignin.do": {
				User user = find("account", q.get("account"));
				if (user == null || !user.sha1.equals(q.get("second"))) {
					return ok("-2");
				}
				return ok("1:" + encode(ticketJson(signIn(user))));
			}
			case "backendSignup.do": {
				String account = q.get("account");
				if (account == null || !account.matches("\\w{6,24}")) {
					return ok("-14");
				}
				if (find("account", account) != null) {
					return ok("-1");
				}
				User user = newUser();
				user.account = account;
				user.sha1 = q.get("second");
				user.email = q.get("email");
				return ok("1:" + encode(ticketJson(signIn(user))));
			}
			case "oauth.do": {
				String oauth = q.get("oauthId") + "@" + q.get("oauthSource");
				User user = find("oauth", oauth);
				if (user == null) {
					user = newUser();
					user.oauth = oauth;
				}
				signIn(user);
				return ok(encode("{\"userid\":" + user.id + ",\"ticket\":" + quote(user.ticket)
						+ ",\"ptimeString\":" + quote(user.ptime) + "}"));
			}
			case "oauthAccount.do": {
				User user = find("oauth", q.get("oauthId") + "@" + q.get("oauthSource"));
				StringBuilder json = new StringBuilder("{");
				if (user != null && user.account != null) {
					json.append("\"account\":").append(quote(user.account));
				}
				if (user != null && user.email != null) {
					json.append(json.length() > 1 ? "," : "").append("\"email\":").append(quote(user.email));
				}
				return ok(encode(json.append('}').toString()));
			}
			default:
				return null;
		}
	}

	private User newUser() {
		User user = new User();
		user.id = 10000 + users.size();
		user.ptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		users.add(user);
		return user;
	}

	private String signIn(User user) {
		user.ticket = hex(16);
		return user.ticket;
	}

	private String ticketJson(String ticket) {
		return "{\"ticket\":" + quote(ticket) + ",\"userid\":" + find("ticket", ticket).id + "}";
	}

	User find(String field, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (User user : users) {
			String v = field.equals("account") ? user.account : field.equals("ticket") ? user.ticket
					: field.equals("email") ? user.email : user.oauth;
			if (value.equalsIgnoreCase(v == null ? "" : v)) {
				return user;
			}
		}
		return null;
	}

	String newCode(String email) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(email, code);
		GameServer.log("email code for " + email + ": " + code);
		return code;
	}

	private static String[] ok(String body) {
		return new String[] {"200", body};
	}

	static String encode(String json) {
		return Base64.getEncoder().encodeToString(GameServer.urlEncode(json).getBytes(StandardCharsets.UTF_8));
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}
}
