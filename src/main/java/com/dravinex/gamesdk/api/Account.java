/*
 * Holds one saved account and converts lists of accounts to and from an XML document with a users
 * root and one user element per account. Each user element holds uid, acc, nick, img, pwd and
 * itype children. parse streams the XML with a pull parser: it creates an Account at each user
 * start tag, fills it from the child tags and adds it to the list at the user end tag.
 * writeToString writes the same layout, so parse can read its output back. roleId, token and
 * status are never written, so after a round trip they hold their defaults.
 */
package com.dravinex.gamesdk.api;

import android.util.Xml;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 用於保存的帳號信息.
 *
 */
public class Account implements Serializable{
	/** Xml */
	private static final String USERS = "users";

	private static final String USER="user";
	private static final String UID = "uid";
	private static final String ACC = "acc";
	private static final String PWD = "pwd";
	private static final String NICK = "nick";	
	private static final String IMG = "img";
	private static final String ITYPE = "itype";
	
	private String uid;
	private String accId;
	private String pwd;
	private String nickName;
	private String itype;	
	private String roleId;
	private String token;
	
	public Account() {
	}
	
	public Account(String uid, String accId, String pwd, String itype, String nickName) {
		this.uid = uid;
		this.accId = accId;
		this.nickName = nickName;
		this.pwd = pwd;
		this.itype = itype;
	}
	
	/**
	 * Tags other than the seven names are ignored. nextText returns the element's text, or an
	 * empty string for an empty element, and leaves the parser on that element's end tag.
	 */
	public static List<Account> parse(InputStream in) throws Exception {
		List<Account> list = new ArrayList<Account>();
		Account account = null;
		XmlPullParser parser = Xml.newPullParser();
		// Decodes the stream as UTF-8, the same encoding writeToString declares.
		parser.setInput(in, "UTF-8");
		int eventType = parser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (USER.equals(parser.getName())) {
					account = new Account();
					
				}else if (UID.equals(parser.getName())) {
					account.setUid(parser.nextText());
					
				}else if (ACC.equals(parser.getName())) {
					account.setAccId(parser.nextText());
					
				} else if(NICK.equals(parser.getName())) {
					account.setNickName(parser.nextText());
					
				}else if (IMG.equals(parser.getName())){
					account.setImg(parser.nextText());
				}
				else if (PWD.equals(parser.getName())) {
					account.setPwd(parser.nextText());
					
				}else if (ITYPE.equals(parser.getName())) {
					account.setItype(parser.nextText());
					
				}
				break;
			case XmlPullParser.END_TAG:
				if (USER.equals(parser.getName())) {
					// Adds at the user end tag, so the list holds one account per user element in
					// document order; duplicate uids stay as separate entries.
					list.add(account);
					account = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return list;
	}


	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccId() {
		return accId;
	}

	public void setAccId(String accId) {
		this.accId = accId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}


	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * Starts at -1 until set; parse and writeToString neither read nor write it.
	 */
	private int status = -1;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
	
	public static String writeToString(List<Account> list) throws Exception {
		// Reverses the caller's list in place, so the caller sees it reversed afterwards. For
		// example, [A, B] becomes [B, A], is written as B then A, and parse returns [B, A].
		Collections.reverse(list);
		XmlSerializer serial = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serial.setOutput(writer);
		// Declares utf-8 and standalone="yes" in the XML prolog.
		serial.startDocument("utf-8", true);
		serial.startTag("", USERS);
		for(Account account : list) {
			serial.startTag("", USER);
			
			serial.startTag("", UID);
			// A null uid, nick, img or itype is written as empty text, so parse returns it as an
			// empty string, not null.
			serial.text(account.getUid() == null ? "" : account.getUid());
			serial.endTag("", UID);
			
			serial.startTag("", ACC);
			serial.text(account.getAccId());
			serial.endTag("", ACC);

			serial.startTag("", NICK);
			// If writing the nickname throws, empty text is written instead before the nick
			// element is closed.
			try {
				serial.text(account.getNickName() == null ? "" : account.getNickName());					
			}catch (Exception e) {
				serial.text("");
			} 
			serial.endTag("", NICK);
			
			serial.startTag("", IMG);
			serial.text(account.getImg() == null ? "" : account.getImg());					
			serial.endTag("", IMG);
			
			// Accounts whose itype equals ITYPE_FACEBOOK ("4") get no pwd element, so parse leaves
			// their pwd null.
			if(!ServerConstants.ITYPE_FACEBOOK.equals(account.getItype())){
				serial.startTag("", PWD);
				serial.text(account.getPwd());
				serial.endTag("", PWD);
			}
			
			serial.startTag("", ITYPE);
			serial.text(account.getItype() == null ? "" : account.getItype());
			serial.endTag("", ITYPE);

			serial.endTag("", USER);
		}
		serial.endTag("", USERS);
		serial.endDocument();
		return writer.toString();
	}	
}
