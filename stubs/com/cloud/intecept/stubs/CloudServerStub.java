package com.cloud.intecept.stubs;

import com.cloud.intecept.communication.HttpApiClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the cloud API server that CloudApi talks to, on 127.0.0.1 (port 0: any free one); point the
 * app at it with the system property cloud.server = {@link #url()}. POST /api takes the signed form requests
 * (app key 10001, signed as HttpApiClient.sign does; a bad sign gets an error_response):
 * cloud.system.version.get answers the highest package number held; cloud.phonenumber.query answers name, type
 * and description from the seed file (lines "number,name,type,description"), else the type last reported by
 * cloud.reportnumber.add; both report methods are kept in {@link #reports}. GET /block/version/N/update.zip
 * zips the files of packages/N (add.txt and/or del.txt, the base library's update format).
 */
public class CloudServerStub {
	/** Every report received, its method under "method", oldest first. */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String[]> seeded = new HashMap<String, String[]>();
	private final Path packages;
	private final HttpServer server;

	/** numbers: the seed file, or null; packages: a folder of numbered package folders, or null. */
	public CloudServerStub(Path numbers, Path packages) throws IOException {
		this.packages = packages;
		if (numbers != null) {
			for (String line : Files.readAllLines(numbers, StandardCharsets.UTF_8)) {
				String[] f = line.trim().split(",", 4);
				if (f.length == 4) seeded.put(f[0], f);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api", ex -> reply(ex, 200, api(form(ex)).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/block/version/", ex -> {
			String[] p = ex.getRequestURI().getPath().split("/");
			File dir = packages == null || p.length != 5 ? null : packages.resolve(p[3]).toFile();
			if (dir == null || !p[4].equals("update.zip") || !dir.isDirectory()) reply(ex, 404, new byte[0]);
			else reply(ex, 200, zip(dir));
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	String api(Map<String, String> params) {
		TreeMap<String, String> signed = new TreeMap<String, String>(params);
		String sign = signed.remove("sign");
		if (!"10001".equals(params.get("app_key")) || !HttpApiClient.sign(signed).equals(sign)) {
			return "{\"error_response\":{\"code\":25,\"msg\":\"Invalid signature\"}}";
		}
		String method = String.valueOf(params.get("method")), number = params.get("number");
		if (method.equals("cloud.system.version.get")) {
			int latest = 0;
			String[] held = packages == null ? null : packages.toFile().list();
			for (String n : held == null ? new String[0] : held) {
				if (n.matches("\\d+")) latest = Math.max(latest, Integer.parseInt(n));
			}
			return "{\"response\":{\"result\":" + latest + "}}";
		}
		if (method.equals("cloud.phonenumber.query")) {
			String[] f = seeded.get(number);
			String type = null;
			synchronized (reports) {
				for (Map<String, String> r : reports) {
					if (r.get("method").equals("cloud.reportnumber.add") && r.get("number").equals(number)) type = r.get("description");
				}
			}
			if (f == null && type == null) return "{\"error_response\":{\"code\":404,\"msg\":\"Unknown number\"}}";
			return "{\"response\":{\"name\":" + q(f == null ? null : f[1]) + ",\"type\":" + q(f == null ? type : f[2])
					+ ",\"description\":" + q(f == null ? null : f[3]) + "}}";
		}
		if (method.startsWith("cloud.reportnumber.") && number != null) {
			reports.add(params);
			return "{\"response\":{\"result\":1}}";
		}
		return "{\"error_response\":{\"code\":22,\"msg\":\"Invalid method\"}}";
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (File f : dir.listFiles()) {
				out.putNextEntry(new ZipEntry(f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
			}
		}
		return bytes.toByteArray();
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String q(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
