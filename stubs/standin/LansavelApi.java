/*
 * Keeps every account, ticket, token and email code in this process's memory only, so a restart
 * forgets all users. Codes that a mail service would deliver are only written to the server log,
 * where a tester reads them.
 */
package standin;

import java.nio.charset.StandardCharsets;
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
		int balance;
	}

	private final Map<String, String> secrets;
	private final Set<String> tokens = new HashSet<String>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Set<String> usedCards = new HashSet<String>();
	private long orders = 0;
	private final SecureRandom random = new SecureRandom();

	public LansavelApi(String clients) {
		secrets = GameServer.pairs(clients);
	}

	@Override
	public synchronized String[] answer(String host, String path, String rawQuery, Map<String, String> q) throws Exception {
		if (path.equals("/SDK/init.do")) {
			String secret = secrets.get(q.get("clientID"));
			if (secret == null || !GameServer.md5(q.get("clientID") + q.get("time") + secret).toUpperCase().equals(q.get("mac"))) {
				return new String[] {"403", "bad client or mac"};
			}
			String token = hex(16);
			tokens.add(token);
			return ok(encode("{\"accessToken\":" + quote(token) + ",\"coinName\":\"VND\",\"facebookAppId\":\"100200300\"}"));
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
			case "modifypassword.do": {
				if (byTicket == null) {
					return ok("-7");
				}
				if (!byTicket.sha1.equals(q.get("origin"))) {
					return ok("-3");
				}
				byTicket.sha1 = q.get("secound");
				return ok(signIn(byTicket));
			}
			case "backendResetPasswordEmailSend.do": {
				User user = accountOrEmail(q.get("email"));
				if (user == null || user.email == null) {
					return ok("-9");
				}
				newCode("reset:" + user.id, user.email);
				return ok("1");
			}
			case "backendResetPasswordByCode.do": {
				User user = accountOrEmail(q.get("email"));
				if (user == null || !checkCode("reset:" + user.id, q.get("code"))) {
					return ok("-6");
				}
				user.sha1 = q.get("secound");
				return ok(signIn(user));
			}
			case "backendBindEmail.do": {
				String email = q.get("email");
				if (byTicket == null) {
					return ok("-7");
				}
				if (byTicket.email != null && !byTicket.email.isEmpty()) {
					return ok("-8");
				}
				if (find("email", email) != null) {
					return ok("-4");
				}
				newCode("bind:" + byTicket.id + ":" + email, email);
				return ok("1");
			}
			case "backendVerifyEmailByCode.do": {
				if (byTicket == null) {
					return ok("-7");
				}
				if (!checkCode("bind:" + byTicket.id + ":" + q.get("email"), q.get("code"))) {
					return ok("-6");
				}
				byTicket.email = q.get("email");
				return ok("1");
			}
			case "bind.do": {
				User guest = find("oauth", q.get("oauthId") + "@" + q.get("oauthSource"));
				String account = q.get("account");
				if (guest == null) {
					return ok("-7");
				}
				if (guest.account != null) {
					return ok("-8");
				}
				if (account == null || !account.matches("\\w{6,24}")) {
					return ok("-14");
				}
				if (find("account", account) != null) {
					return ok("-1");
				}
				guest.account = account;
				guest.sha1 = q.get("passwd");
				return ok("1");
			}
			case "balance.do":
				return ok(byTicket == null ? "-7" : "1:" + byTicket.balance);
			case "pay.do":
				return ok(pay(byTicket, q));
			default:
				return null;
		}
	}

	/**
	 * A card top-up needs a known card type, a card number of 10 to 15 digits (none for a THB
	 * card, whose layout hides it) and a code of 12 to 15 digits that was not used before. Coins
	 * need the balance; BluePay orders are only made here, BluePay itself takes the money.
	 */
	private String pay(User user, Map<String, String> q) {
		if (user == null) {
			return "-7";
		}
		String type = String.valueOf(q.get("cardtype"));
		int value = Integer.parseInt(q.get("prepareValue"));
		if (type.equals("NUTSCOIN")) {
			if (user.balance < value) {
				return "-22";
			}
			user.balance -= value;
		} else if (!type.equals("BLUECOINS") && !type.equals("BLUESMS")) {
			String no = q.get("cardno");
			String pass = q.get("cardpass");
			boolean thb = type.equals("12call") || type.equals("truemoney") || type.equals("dtac");
			if (!(thb || type.equals("viettel") || type.equals("vinaphone") || type.equals("mobifone"))
					|| pass == null || !pass.matches("\\d{12,15}") || !thb && (no == null || !no.matches("\\d{10,15}"))) {
				return "-28";
			}
			if (!usedCards.add(type + ":" + pass)) {
				return "-27";
			}
		}
		// An order is only numbered, logged and answered. No money moves, and no card is checked
		// with its operator, so any well-formed unused code passes.
		String order = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", ++orders);
		GameServer.log("order " + order + ": " + type + " " + value + " for user " + user.id + " (" + q.get("referenceId") + ")");
		return "1:" + order;
	}

	private User accountOrEmail(String value) {
		User user = find("account", value);
		return user != null ? user : find("email", value);
	}

	private boolean checkCode(String key, String code) {
		return code != null && code.equals(codes.get(key)) && codes.remove(key) != null;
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

	private void newCode(String key, String email) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		GameServer.log("email code for " + email + ": " + code);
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
}
