package com.belnonex.pfu.raku2library.rack2s.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Local replacement of the SugarSync REST API, for runs and tests: a plain HTTP server on 127.0.0.1
 * that serves a folder tree on this machine for the XML calls of {@code cloud/SugarSyncManager}
 * (app-authorization, authorization, user, folder, folder contents, received shares, contact, file data).
 * <p>
 * Layout of the served folder: each sub-folder {@code <e-mail>/} is that account's web archive,
 * {@code <e-mail>.password} beside it holds the account's password (one line), and an optional
 * {@code <e-mail>.shares} lists the folders that other accounts share with it, one
 * {@code <owner e-mail>/<folder>} a line. The app reaches it when the {@code sugarsync_url} setting
 * names its base URL (see README); every later URL comes from the replies.
 * <p>
 * The app never reads the body of the app-authorization reply, and the HttpClient it is served with
 * keeps the connection allocated while a body is unread; so that reply carries none (204).
 * <p>
 * Start: {@code LocalSugarSync <folder> <port>} (port 0 picks a free one).
 */
public class LocalSugarSync {

	private final File _root;
	private final HttpServer _server;
	/** refresh token URL, then access token URL, to the account it was given to */
	private final Map<String, String> _refreshTokens = new ConcurrentHashMap<String, String>();
	private final Map<String, String> _accessTokens = new ConcurrentHashMap<String, String>();

	public LocalSugarSync(File root, int port) throws IOException {
		_root = root;
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	/** Base URL to put in the app's {@code sugarsync_url} setting. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: LocalSugarSync <folder> <port>");
			System.exit(2);
		}
		LocalSugarSync sugarSync = new LocalSugarSync(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("SugarSync replacement serving " + args[0] + " at " + sugarSync.getBaseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (ex.getRequestMethod().equals("POST") && path.equals("/app-authorization")) {
				Document request = parse(ex);
				String account = account(text(request, "username"));
				if (account == null || !password(account).equals(text(request, "password"))) {
					send(ex, 401, null);
					return;
				}
				String refreshToken = getBaseUrl() + "/app-authorization/" + UUID.randomUUID();
				_refreshTokens.put(refreshToken, account);
				ex.getResponseHeaders().set("Location", refreshToken);
				send(ex, 204, null);
				return;
			}
			if (ex.getRequestMethod().equals("POST") && path.equals("/authorization")) {
				String account = _refreshTokens.get(text(parse(ex), "refreshToken"));
				if (account == null) {
					send(ex, 401, null);
					return;
				}
				String accessToken = getBaseUrl() + "/authorization/" + UUID.randomUUID();
				_accessTokens.put(accessToken, account);
				ex.getResponseHeaders().set("Location", accessToken);
				send(ex, 201, "<authorization><expiration>" + time(System.currentTimeMillis() + 3600000L)
						+ "</expiration><user>" + getBaseUrl() + "/user</user></authorization>");
				return;
			}
			String token = ex.getRequestHeaders().getFirst("Authorization");
			String account = token == null ? null : _accessTokens.get(token);
			if (account == null) {
				send(ex, 401, null);
				return;
			}
			String[] parts = path.split("/", 3);
			String call = parts.length > 1 ? parts[1] : "";
			String rest = parts.length > 2 ? decode(parts[2]) : "";
			if (call.equals("user") && rest.isEmpty()) {
				send(ex, 200, "<user><username>" + esc(account) + "</username>"
						+ "<workspaces>" + getBaseUrl() + "/workspaces</workspaces>"
						+ "<syncfolders>" + getBaseUrl() + "/syncfolders</syncfolders>"
						+ "<webArchive>" + folderUrl(account) + "</webArchive>"
						+ "<receivedShares>" + getBaseUrl() + "/receivedShares</receivedShares>"
						+ "<publicLinks>" + getBaseUrl() + "/publicLinks</publicLinks></user>");
			} else if (call.equals("receivedShares") && rest.isEmpty()) {
				StringBuilder xml = new StringBuilder("<receivedShares>");
				int i = 0;
				for (String shared : shares(account)) {
					String owner = shared.substring(0, shared.indexOf('/'));
					xml.append("<receivedShare ref=\"").append(getBaseUrl()).append("/receivedShare/").append(i++)
							.append("\"><displayName>").append(esc(new File(shared).getName())).append("</displayName>")
							.append("<timeReceived>").append(time(new File(_root, account + ".shares").lastModified()))
							.append("</timeReceived><sharedFolder>").append(folderUrl(shared)).append("</sharedFolder>")
							.append("<permissions><readAllowed enabled=\"true\"/><writeAllowed enabled=\"false\"/></permissions>")
							.append("<owner>").append(getBaseUrl()).append("/contact/").append(encode(owner)).append("</owner>")
							.append("</receivedShare>");
				}
				send(ex, 200, xml.append("</receivedShares>").toString());
			} else if (call.equals("contact") && account(rest) != null) {
				send(ex, 200, "<contact><primaryEmailAddress>" + esc(account(rest)) + "</primaryEmailAddress></contact>");
			} else if (call.equals("folder") && readable(account, rest) && new File(_root, rest).isDirectory()) {
				File folder = new File(_root, rest);
				send(ex, 200, "<folder><displayName>" + esc(folder.getName()) + "</displayName>"
						+ "<dsid>/sc/" + Math.abs(rest.hashCode()) + "</dsid>"
						+ "<timeCreated>" + time(folder.lastModified()) + "</timeCreated>"
						+ "<collections>" + getBaseUrl() + "/contents/" + encode(rest) + "?type=folder</collections>"
						+ "<files>" + getBaseUrl() + "/contents/" + encode(rest) + "?type=file</files>"
						+ "<contents>" + getBaseUrl() + "/contents/" + encode(rest) + "</contents></folder>");
			} else if (call.equals("contents") && readable(account, rest) && new File(_root, rest).isDirectory()) {
				send(ex, 200, contents(rest, ex.getRequestURI().getQuery()));
			} else if (call.equals("data") && readable(account, rest) && new File(_root, rest).isFile()) {
				File file = new File(_root, rest);
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, file.length());
				try (OutputStream out = ex.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				send(ex, 404, "<error>not found</error>");
			}
		} catch (Exception e) {
			send(ex, 400, "<error>" + esc(e.toString()) + "</error>");
		} finally {
			ex.close();
		}
	}

	/** The listing of a folder: sub-folders as collections, then files, each sorted by name. */
	private String contents(String folderPath, String query) {
		String[] names = new File(_root, folderPath).list();
		Arrays.sort(names);
		StringBuilder folders = new StringBuilder();
		StringBuilder files = new StringBuilder();
		int count = 0;
		for (String name : names) {
			String path = folderPath + "/" + name;
			File file = new File(_root, path);
			if (file.isDirectory() && !"type=file".equals(query)) {
				folders.append("<collection type=\"folder\"><displayName>").append(esc(name)).append("</displayName>")
						.append("<ref>").append(folderUrl(path)).append("</ref>")
						.append("<contents>").append(getBaseUrl()).append("/contents/").append(encode(path)).append("</contents></collection>");
				count++;
			} else if (file.isFile() && !"type=folder".equals(query)) {
				files.append("<file><displayName>").append(esc(name)).append("</displayName>")
						.append("<ref>").append(getBaseUrl()).append("/file/").append(encode(path)).append("</ref>")
						.append("<size>").append(file.length()).append("</size>")
						.append("<lastModified>").append(time(file.lastModified())).append("</lastModified>")
						.append("<mediaType>application/octet-stream</mediaType><presentOnServer>true</presentOnServer>")
						.append("<fileData>").append(getBaseUrl()).append("/data/").append(encode(path)).append("</fileData></file>");
				count++;
			}
		}
		return "<collectionContents start=\"0\" hasMore=\"false\" end=\"" + count + "\">" + folders + files + "</collectionContents>";
	}

	/** Whether the account may read a path: its own web archive, or a folder shared with it. */
	private boolean readable(String account, String path) throws IOException {
		if (path.isEmpty() || Arrays.asList(path.split("/")).contains("..")) {
			return false;
		}
		if (path.equals(account) || path.startsWith(account + "/")) {
			return true;
		}
		for (String shared : shares(account)) {
			if (path.equals(shared) || path.startsWith(shared + "/")) {
				return true;
			}
		}
		return false;
	}

	/** The account folder named so, ignoring case (e-mail addresses), or null. */
	private String account(String name) {
		String[] names = _root.list();
		for (String account : names == null || name == null ? new String[0] : names) {
			if (account.equalsIgnoreCase(name) && new File(_root, account).isDirectory()
					&& new File(_root, account + ".password").isFile()) {
				return account;
			}
		}
		return null;
	}

	private String password(String account) throws IOException {
		return Files.readString(new File(_root, account + ".password").toPath()).trim();
	}

	/** "owner/folder" lines of the account's shares file that name an existing folder of another account. */
	private List<String> shares(String account) throws IOException {
		List<String> shares = new ArrayList<String>();
		File file = new File(_root, account + ".shares");
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.indexOf('/') > 0 && account(line.substring(0, line.indexOf('/'))) != null
						&& !line.contains("..") && new File(_root, line).isDirectory()) {
					shares.add(line);
				}
			}
		}
		return shares;
	}

	private String folderUrl(String path) {
		return getBaseUrl() + "/folder/" + encode(path);
	}

	private static Document parse(HttpExchange ex) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
	}

	private static String text(Document doc, String element) {
		return doc.getElementsByTagName(element).getLength() == 0 ? null
				: doc.getElementsByTagName(element).item(0).getTextContent();
	}

	/** A relative path as it goes in a URL, each name percent-encoded. */
	private static String encode(String path) {
		StringBuilder sb = new StringBuilder();
		for (String name : path.split("/")) {
			sb.append(sb.length() == 0 ? "" : "/").append(URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
		}
		return sb.toString();
	}

	private static String decode(String rawPath) {
		StringBuilder sb = new StringBuilder();
		for (String name : rawPath.split("/")) {
			sb.append(sb.length() == 0 ? "" : "/").append(URLDecoder.decode(name, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT).format(new Date(millis));
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Sends an XML body, or none at all when body is null. */
	private static void send(HttpExchange ex, int status, String body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
