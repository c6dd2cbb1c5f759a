package com.zenlato.fangyouyou.table;

/**
 * The server's answer to the version check: data is the newest version name, info the apk's url.
 */
public class NewVersionTable {

	private String data;
	private String info;

	public String getData() {
		return data;
	}

	public String getInfo() {
		return info;
	}

	/**
	 * Compares the dotted version names part by part as numbers, e.g. "1.10" is later than "1.9".
	 */
	public boolean isHasNewVersion(String installed) {
		if (data == null) {
			return false;
		}
		String[] newer = data.split("\\.");
		String[] older = installed.split("\\.");
		for (int i = 0; i < Math.max(newer.length, older.length); i++) {
			int n = i < newer.length ? Integer.parseInt(newer[i].trim()) : 0;
			int o = i < older.length ? Integer.parseInt(older[i].trim()) : 0;
			if (n != o) {
				return n > o;
			}
		}
		return false;
	}
}
