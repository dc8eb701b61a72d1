package com.example.horusch.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stub server, the stand-in for the app's backend (which can't be had): the data, in
 * memory. Tables of rows (column -> String value), seeded from data.txt beside this file and
 * changed by the endpoints; uploaded files; the SMS codes issued. Each row has an "id".
 */
final class Store {
	/** The server's own URL, put where data.txt says ${server}. */
	final String url;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	/** Uploaded files by name, served at /upload/<name>. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The last SMS code issued for each phone. */
	final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	Store(String url) {
		this.url = url;
		try {
			load();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the stub server's data.txt", e);
		}
	}

	// ---- tables ----

	List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first row whose column has the value, or null. */
	Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(column))) {
				return row;
			}
		}
		return null;
	}

	/** All rows whose column has the value, in table order (a new list). */
	List<Map<String, String>> findAll(String table, String column, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(column))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Adds the row with the next free id, and returns it. */
	Map<String, String> insert(String table, Map<String, String> row) {
		int max = 0;
		for (Map<String, String> r : table(table)) {
			max = Math.max(max, Integer.parseInt(r.get("id")));
		}
		row.put("id", String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	/** A new row from column, value, column, value... (no id yet: insert gives it one). */
	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The account with this phone number, or null. */
	Map<String, String> user(String tel) {
		return tel.isEmpty() ? null : find("user", "tel", tel);
	}

	// ---- SMS codes ----

	/** Issues a new 4-digit code for the phone and keeps it (the SMS gateway's part). */
	String issueCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("stub server: SMS code " + code + " for " + phone);
		return code;
	}

	boolean codeOk(String phone, String code) {
		return !code.isEmpty() && code.equals(codes.get(phone));
	}

	// ---- uploads ----

	/** Keeps the file and returns its URL on this server. */
	String saveFile(String name, byte[] data) {
		files.put(name, data);
		return url + "/upload/" + name;
	}

	// ---- values ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** One decimal, with a dot whatever the locale. */
	static String oneDecimal(double d) {
		return String.format(Locale.ROOT, "%.1f", d);
	}

	// ---- data.txt ----

	private void load() throws IOException {
		InputStream in = Store.class.getResourceAsStream("/data.txt");
		if (in == null) {
			// run from plain javac output: read the file beside the sources
			in = new FileInputStream(new File("stubs/server/data.txt"));
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			String table = null;
			String[] columns = null;
			String line;
			while ((line = r.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[")) {
					table = line.substring(1, line.indexOf(']'));
					table(table);
					columns = null;
				} else if (columns == null) {
					columns = line.split("\\|", -1);
				} else {
					String[] values = line.replace("${server}", url).split("\\|", -1);
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 0; i < columns.length; i++) {
						row.put(columns[i], i < values.length ? values[i] : "");
					}
					table(table).add(row);
				}
			}
		} finally {
			r.close();
		}
	}
}
