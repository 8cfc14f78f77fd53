/*
 * Answers each request by first matching its bearer token against the token files, which are read
 * anew on every call, and then choosing a reply by URL path. The account reply is built from the
 * account name alone, with ids cut from its SHA-256 hex so they stay the same from run to run.
 * Both file calls walk the account folder one name at a time, preferring an exact name over one
 * that differs only in case and refusing "." and "..". A download sends the same metadata JSON in
 * its Dropbox-API-Result header ahead of the raw file bytes. Any thrown error becomes a 400 text
 * reply, and the exchange is always closed.
 */
package com.belnonex.pfu.raku2library.rack2s.host;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Local replacement of the Dropbox API v2, for runs and tests: a plain HTTP server on 127.0.0.1 that
 * serves a folder tree on this machine for the three calls the Dropbox SDK makes for the app
 * ({@code users/get_current_account}, {@code files/get_metadata}, {@code files/download}).
 * <p>
 * Layout of the served folder: each sub-folder {@code <account>/} is one account's Dropbox, and
 * {@code <account>.token} beside it holds the access token that the account accepts (one line).
 * Paths are matched ignoring case, as Dropbox does. The app reaches it when the
 * {@code dropbox_url} setting names its base URL (see README).
 * <p>
 * Start: {@code LocalDropbox <folder> <port>} (port 0 picks a free one).
 */
public class LocalDropbox {

	private static final JsonFactory JSON = new JsonFactory();

	private final File _root;
	private final HttpServer _server;

	public LocalDropbox(File root, int port) throws IOException {
		_root = root;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	/** Base URL to put in the app's {@code dropbox_url} setting. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: LocalDropbox <folder> <port>");
			System.exit(2);
		}
		LocalDropbox dropbox = new LocalDropbox(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Dropbox replacement serving " + args[0] + " at " + dropbox.getBaseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String account = accountOf(ex.getRequestHeaders().getFirst("Authorization"));
			if (account == null) {
				sendJson(ex, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
				return;
			}
			// Calls are chosen by path alone, whatever the HTTP method, while Dropbox API v2
			// accepts these calls only as POST.
			String call = ex.getRequestURI().getPath();
			if (call.equals("/2/users/get_current_account")) {
				sendJson(ex, 200, accountJson(account));
			} else if (call.equals("/2/files/get_metadata")) {
				String path = argPath(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				File file = resolve(account, path);
				if (file == null) {
					sendJson(ex, 409, pathError("not_found"));
				} else {
					sendJson(ex, 200, metadataJson(account, file));
				}
			} else if (call.equals("/2/files/download")) {
				String path = argPath(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"));
				File file = resolve(account, path);
				if (file == null || !file.isFile()) {
					sendJson(ex, 409, pathError(file == null ? "not_found" : "not_file"));
					return;
				}
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.getResponseHeaders().set("Dropbox-API-Result", metadataJson(account, file));
				ex.sendResponseHeaders(200, file.length());
				try (OutputStream out = ex.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				send(ex, 404, "text/plain", "Unknown API function: " + call);
			}
		} catch (Exception e) {
			send(ex, 400, "text/plain", "Error in call: " + e);
		} finally {
			ex.close();
		}
	}

	/** The account whose token file holds the bearer token, or null. */
	private String accountOf(String authorization) throws IOException {
		if (authorization == null || !authorization.startsWith("Bearer ")) {
			return null;
		}
		String token = authorization.substring("Bearer ".length()).trim();
		File[] tokenFiles = _root.listFiles((dir, name) -> name.endsWith(".token"));
		for (File tokenFile : tokenFiles == null ? new File[0] : tokenFiles) {
			String name = tokenFile.getName().substring(0, tokenFile.getName().length() - ".token".length());
			if (!token.isEmpty() && Files.readString(tokenFile.toPath()).trim().equals(token)
					&& new File(_root, name).isDirectory()) {
				return name;
			}
		}
		return null;
	}

	/** The file or folder at a Dropbox path of the account, each name matched ignoring case; null if none. */
	private File resolve(String account, String path) {
		File file = new File(_root, account);
		for (String name : path.split("/")) {
			if (name.isEmpty()) {
				continue;
			}
			File next = null;
			String[] children = file.list();
			for (String child : children == null ? new String[0] : children) {
				if (child.equals(name) || (next == null && child.equalsIgnoreCase(name))) {
					next = new File(file, child);
				}
			}
			if (next == null || name.equals("..") || name.equals(".")) {
				return null;
			}
			file = next;
		}
		return path.startsWith("/") ? file : null;
	}

	/** "path" of a JSON argument such as {"path":"/A/rk_lib.xml"}. */
	private static String argPath(String json) throws IOException {
		try (JsonParser parser = JSON.createParser(json)) {
			while (parser.nextToken() != null) {
				if (parser.getCurrentToken() == JsonToken.FIELD_NAME && parser.getCurrentName().equals("path")) {
					parser.nextToken();
					return parser.getText();
				}
			}
		}
		throw new IOException("no path in " + json);
	}

	private String accountJson(String account) throws IOException {
		StringWriter sw = new StringWriter();
		try (JsonGenerator g = JSON.createGenerator(sw)) {
			g.writeStartObject();
			g.writeStringField("account_id", "dbid:" + hex(account).substring(0, 35));
			g.writeObjectFieldStart("name");
			g.writeStringField("given_name", account);
			g.writeStringField("surname", "");
			g.writeStringField("familiar_name", account);
			g.writeStringField("display_name", account);
			g.writeStringField("abbreviated_name", account.substring(0, 1).toUpperCase(Locale.ROOT));
			g.writeEndObject();
			g.writeStringField("email", account.contains("@") ? account : account + "@localhost");
			g.writeBooleanField("email_verified", true);
			g.writeBooleanField("disabled", false);
			g.writeStringField("locale", "en");
			g.writeStringField("referral_link", getBaseUrl() + "/referrals");
			g.writeBooleanField("is_paired", false);
			g.writeObjectFieldStart("account_type");
			g.writeStringField(".tag", "basic");
			g.writeEndObject();
			g.writeObjectFieldStart("root_info");
			g.writeStringField(".tag", "user");
			g.writeStringField("root_namespace_id", hex(account).substring(0, 10));
			g.writeStringField("home_namespace_id", hex(account).substring(0, 10));
			g.writeEndObject();
			g.writeEndObject();
		}
		return sw.toString();
	}

	/** File or folder metadata; ".tag" comes first, as the SDK needs it to pick the subtype. */
	private String metadataJson(String account, File file) throws IOException {
		String display = file.getAbsolutePath().substring(new File(_root, account).getAbsolutePath().length())
				.replace(File.separatorChar, '/');
		StringWriter sw = new StringWriter();
		try (JsonGenerator g = JSON.createGenerator(sw)) {
			g.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
			g.writeStartObject();
			g.writeStringField(".tag", file.isFile() ? "file" : "folder");
			g.writeStringField("name", file.getName());
			g.writeStringField("id", "id:" + hex(account + display.toLowerCase(Locale.ROOT)).substring(0, 22));
			// File metadata here has no content_hash field, which Dropbox includes for each file.
			if (file.isFile()) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				String modified = format.format(new Date(file.lastModified()));
				g.writeStringField("client_modified", modified);
				g.writeStringField("server_modified", modified);
				g.writeStringField("rev", String.format("%016x", file.lastModified()));
				g.writeNumberField("size", file.length());
			}
			g.writeStringField("path_lower", display.toLowerCase(Locale.ROOT));
			g.writeStringField("path_display", display);
			g.writeEndObject();
		}
		return sw.toString();
	}

	private static String pathError(String tag) {
		return "{\"error_summary\":\"path/" + tag + "/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"" + tag + "\"}}}";
	}

	private static String hex(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json", json);
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
