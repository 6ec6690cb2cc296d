/*
 * Holds ten values as plain fields, each with a getter and a setter that do no checks, and prints
 * them all through toString; until set, the ints and the long are 0 and the strings are null.
 */
package com.dravinex.gamesdk.bean;

public class ZqGirlData {
	
	private int vid;
	private String sname;
	private String stitle;
	private String uimg;
	private String gameimg;
	private String codeimg;
	private String distance;
	private int isok;
	private String wxcode;
	/**
	 * Unlike the other fields, this one is public, so code can write it directly without going
	 * through setTime.
	 */
	public long time;
	
	public String getCodeimg() {
		return codeimg;
	}
	public String getDistance() {
		return distance;
	}
	public String getGameimg() {
		return gameimg;
	}
	public int getIsok() {
		return isok;
	}
	public String getSname() {
		return sname;
	}
	public String getStitle() {
		return stitle;
	}
	public long getTime() {
		return time;
	}
	
	public String getUimg() {
		return uimg;
	}
	public int getVid() {
		return vid;
	}
	public String getWxcode() {
		return wxcode;
	}
	
	public void setCodeimg(String codeimg) {
		this.codeimg = codeimg;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setGameimg(String gameimg) {
		this.gameimg = gameimg;
	}
	public void setIsok(int isok) {
		this.isok = isok;
	}
	public void setSname(String sname) {
		this.sname = sname;
	}
	public void setStitle(String stitle) {
		this.stitle = stitle;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	public void setUimg(String uimg) {
		this.uimg = uimg;
	}
	public void setVid(int vid) {
		this.vid = vid;
	}
	public void setWxcode(String wxcode) {
		this.wxcode = wxcode;
	}
	
	@Override
	public String toString() {
		// String concatenation prints unset string fields as the word null, so a fresh instance
		// gives "vid=0, sname=null".
		return "ZqGirlData [vid=" + vid + ", sname=" + sname + ", stitle="
				+ stitle + ", uimg=" + uimg + ", gameimg=" + gameimg
				+ ", codeimg=" + codeimg + ", distance=" + distance + ", isok="
				+ isok + ", wxcode=" + wxcode + ", time=" + time + "]";
	}

	
	
}
