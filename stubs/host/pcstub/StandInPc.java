/*
 * Stand-in for the PC application that the app finds on the Wi-Fi and talks to over TCP (part of
 * stubs/host, not of the app). The real PC application can't be had; this one is written from the
 * app's side of the protocol alone (net/DeviceFinder, net/FileTransfer, net/FileTransferV2,
 * net/command/*): it answers the app's search, serves the session with its connection password,
 * pushes binders built from a folder of JPEG page images, pulls the app's unsent memos and binder
 * edits and answers with the rk_response.xml zip that marks them sent. It binds and sends on
 * 127.0.0.1 only. Start it with the command in README.md, or in-process from a test.
 */
package pcstub;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import com.belnonex.pfu.raku2library.rack2s.lib.RSADecrypter;
import com.belnonex.pfu.raku2library.rack2s.util.CommonUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The PC side of the link. Ports and names are those the app uses by default: the search comes
 * by UDP to the connect port (58217), the reply goes by TCP to the app's receive port (given in
 * the search), and the session runs on a port of this PC that the reply advertises.
 */
public class StandInPc {

	/** What the PC user asks for; each runs once, on the current or the next session. */
	public enum Action { PUSH, MEMOS, BINDERS }

	private static final int KEY_CODE = 0x524B4642; // "RKFB"
	private static final int VERSION = 2;
	private static final int ACD_WRONG_PASSWORD = 0x00020001;
	private static final int AFN_DUPLICATE = 0x00030001;
	private static final int AFI_CONFIRMING = 0x00070005;
	private static final int AFI_PREPARING = 0x00070003;
	private static final int CHUNK = 32768;
	private static final String PACKAGE_PREFIX = "com.belnonex.pfu.raku2library.rack2s.";

	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private final File imageDir;
	private final String name;
	private final String password;
	private final String binderPassword;
	private final int pagesPerBinder;
	private final int connectPort;
	private final byte[] mac = { 0x02, 0x11, 0x22, 0x33, 0x44, 0x55 };
	private final File outDir;

	private final LinkedBlockingDeque<Action> actions = new LinkedBlockingDeque<Action>();
	private final List<String> sentBinders = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> markedMemoIds = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> markedBinderIds = Collections.synchronizedList(new ArrayList<String>());
	private final List<Thread> threads = new ArrayList<Thread>();
	private final List<Socket> sessions = Collections.synchronizedList(new ArrayList<Socket>());
	private DatagramSocket udp;
	private ServerSocket server;
	private volatile boolean running;
	private volatile int searches;
	private volatile int sessionCount;
	private int binderSerial;

	/**
	 * @param imageDir folder of JPEG page images
	 * @param name the PC's name, shown in the app's lists
	 * @param password connection password, or null for none
	 * @param binderPassword password of the binders pushed, or null for none
	 * @param pagesPerBinder pages per binder; the images are cut into binders of this many pages
	 * @param connectPort UDP port of the search (the app's connect_port setting)
	 * @param outDir where the files pulled from the app are kept
	 */
	public StandInPc(File imageDir, String name, String password, String binderPassword,
			int pagesPerBinder, int connectPort, File outDir) {
		this.imageDir = imageDir;
		this.name = name;
		this.password = password;
		this.binderPassword = binderPassword;
		this.pagesPerBinder = pagesPerBinder;
		this.connectPort = connectPort;
		this.outDir = outDir;
	}

	/** Binds the search port and the session port on 127.0.0.1 and starts answering. */
	public void start() throws IOException {
		udp = new DatagramSocket(new InetSocketAddress(loopback, connectPort));
		server = new ServerSocket(0, 5, loopback);
		running = true;
		spawn("pc-search", this::answerSearches);
		spawn("pc-sessions", this::acceptSessions);
		log("PC \"" + name + "\" on 127.0.0.1: search port " + connectPort + ", session port " + server.getLocalPort());
	}

	/** Closes every socket and waits for the threads. */
	public void stop() {
		running = false;
		udp.close();
		try {
			server.close();
		} catch (IOException e) {
			log("close: " + e);
		}
		synchronized (sessions) {
			for (Socket s : sessions) {
				try {
					s.close();
				} catch (IOException e) {
					log("close: " + e);
				}
			}
		}
		for (Thread t : threads) {
			try {
				t.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Asks for an action, as the PC user does; it runs on the current session or the next. */
	public void request(Action action) {
		actions.add(action);
	}

	/** @return titles of the binders pushed and saved by the app so far */
	public List<String> getSentBinders() {
		return new ArrayList<String>(sentBinders);
	}

	/** @return ids of the app's memos marked as sent by this PC's responses */
	public List<String> getMarkedMemoIds() {
		return new ArrayList<String>(markedMemoIds);
	}

	/** @return ids of the app's binders whose edits were marked as sent by this PC's responses */
	public List<String> getMarkedBinderIds() {
		return new ArrayList<String>(markedBinderIds);
	}

	/** @return number of search requests answered */
	public int getSearchCount() {
		return searches;
	}

	/** @return number of sessions accepted (password refused or not) */
	public int getSessionCount() {
		return sessionCount;
	}

	/** @return the MAC address that this PC advertises, as the app writes it */
	public String getMacAddress() {
		StringBuilder sb = new StringBuilder();
		for (byte b : mac) {
			sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
		}
		return sb.toString();
	}

	// ---- search ------------------------------------------------------------------------------

	private void answerSearches() {
		byte[] buf = new byte[64];
		while (running) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(packet);
			} catch (IOException e) {
				return;
			}
			ByteBuffer req = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
			if (packet.getLength() < 28 || req.getInt(0) != KEY_CODE || !packet.getAddress().isLoopbackAddress()) {
				continue;
			}
			int replyPort = req.getInt(20);
			ByteBuffer reply = ByteBuffer.allocate(104);
			reply.putInt(KEY_CODE).putShort((short) 1).putShort((short) 0).putInt(0);
			reply.putInt(password == null ? 0 : 1);
			reply.put(loopback.getAddress()).putInt(server.getLocalPort()).putInt(0);
			reply.put(mac).put(new byte[2]).putInt(0);
			byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
			reply.put(nameBytes, 0, Math.min(nameBytes.length, 63));
			// the reply goes back to the app on this machine only
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(loopback, replyPort), 1000);
				s.getOutputStream().write(reply.array());
				searches++;
			} catch (IOException e) {
				log("search reply to port " + replyPort + " failed: " + e);
			}
		}
	}

	// ---- session -----------------------------------------------------------------------------

	private void acceptSessions() {
		while (running) {
			final Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			sessions.add(s);
			spawn("pc-session", () -> {
				try {
					session(s);
				} catch (IOException e) {
					log("session ended: " + e);
				} finally {
					try {
						s.close();
					} catch (IOException e) {
						log("close: " + e);
					}
					sessions.remove(s);
				}
			});
		}
	}

	private void session(Socket s) throws IOException {
		sessionCount++;
		s.setSoTimeout(30000);
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();

		// SCD: 44 fixed bytes, then the device name padded to a multiple of 8
		byte[] scd = new byte[44];
		in.readFully(scd);
		ByteBuffer head = ByteBuffer.wrap(scd);
		if (!command(scd).equals("SCD")) {
			throw new IOException("expected SCD, got " + command(scd));
		}
		int nameLength = head.getInt(8);
		byte[] device = new byte[nameLength + pad(nameLength, 8)];
		in.readFully(device);
		String deviceName = new String(device, 0, nameLength, StandardCharsets.UTF_8);
		if (password != null && !Arrays.equals(Arrays.copyOfRange(scd, 28, 44), passwordDigest(password))) {
			log("wrong connection password from " + deviceName);
			out.write(header(16, "ACD", ACD_WRONG_PASSWORD).putInt(0).array());
			return;
		}

		Action first = actions.peekFirst();
		boolean pull = first == Action.MEMOS || first == Action.BINDERS;
		out.write(header(16, "ACD", 0).putInt(pull ? 1 : 0).array());
		log("connected: " + deviceName + (pull ? " (pull)" : ""));
		if (pull) {
			actions.remove(first);
			pull(in, out, first == Action.MEMOS ? 1 : 2);
			// the app ends the session itself once it has applied the response
			waitForClose(s, in, 30000);
			return;
		}

		// mode 0: the app waits for files; the PC sends when its user asks
		while (running) {
			Action action = actions.pollFirst();
			if (action == Action.PUSH) {
				push(in, out);
			} else if (action != null) {
				// a pull needs a session in mode 1: close this one, the app connects again
				actions.addFirst(action);
				return;
			} else if (waitForClose(s, in, 200)) {
				log("disconnected: " + deviceName);
				return;
			}
		}
	}

	/** @return true once the app has closed the session, false after the wait */
	private static boolean waitForClose(Socket s, InputStream in, int millis) throws IOException {
		int old = s.getSoTimeout();
		s.setSoTimeout(millis);
		try {
			while (in.read() >= 0) {
				// the app sends nothing unasked here; a stray byte is dropped
			}
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		} catch (SocketException e) {
			return true;
		} finally {
			if (!s.isClosed()) {
				s.setSoTimeout(old);
			}
		}
	}

	// ---- push (mode 0) -----------------------------------------------------------------------

	private void push(DataInputStream in, OutputStream out) throws IOException {
		List<BinderPackage> binders = binders();
		int first = binderSerial - binders.size() + 1;
		for (int i = 0; i < binders.size(); i++) {
			String fileName = String.format("Binder%03d.zip", first + i);
			byte[] data = binders.get(i).build();
			if (!sendFile(in, out, fileName, data, i == binders.size() - 1)) {
				return;
			}
			sentBinders.add(binders.get(i).getTitle());
			log("sent " + fileName + ": \"" + binders.get(i).getTitle() + "\" (" + data.length + " bytes)");
		}
	}

	/** The images of the folder in name order, cut into binders of pagesPerBinder pages. */
	private List<BinderPackage> binders() throws IOException {
		File[] files = imageDir.listFiles((dir, n) -> n.toLowerCase().matches(".*\\.jpe?g"));
		if (files == null || files.length == 0) {
			throw new IOException("no JPEG images in " + imageDir);
		}
		Arrays.sort(files);
		String encrypted = binderPassword == null ? null : encryptBinderPassword(binderPassword);
		List<BinderPackage> list = new ArrayList<BinderPackage>();
		for (int from = 0; from < files.length; from += pagesPerBinder) {
			binderSerial++;
			List<File> pages = Arrays.asList(files).subList(from, Math.min(files.length, from + pagesPerBinder));
			list.add(new BinderPackage(imageDir.getName() + " " + binderSerial,
					name + "-" + binderSerial + "-" + System.currentTimeMillis(), pages, encrypted, name));
		}
		return list;
	}

	/**
	 * SFN, AFN, the SFD packets, AFD. The last packet of the last file of a batch says so: that is
	 * when the app registers what it got.
	 */
	private boolean sendFile(DataInputStream in, OutputStream out, String fileName, byte[] data, boolean lastOfBatch)
			throws IOException {
		byte[] nameBytes = fileName.getBytes(StandardCharsets.UTF_8);
		out.write(header(20, "SFN", data.length).putInt(nameBytes.length).putInt(0).array());
		out.write(nameBytes);
		int afn = readAck(in, "AFN");
		if (afn != 0 && afn != AFN_DUPLICATE) {
			log("the app refused " + fileName + String.format(": 0x%08X", afn));
			return false;
		}
		for (int off = 0; off < data.length; off += CHUNK) {
			int length = Math.min(CHUNK, data.length - off);
			boolean last = off + length >= data.length;
			int padded = length + (last ? pad(length, 4) : 0);
			ByteBuffer sfd = header(24 + padded, "SFD", 0);
			sfd.putInt(last && lastOfBatch ? 1 : 0).putInt(24 + padded).putInt(data.length);
			sfd.put(data, off, length);
			out.write(sfd.array());
		}
		int afd = readAck(in, "AFD");
		if (afd != 0) {
			log("the app failed to save " + fileName + String.format(": 0x%08X", afd));
			return false;
		}
		return true;
	}

	// ---- pull (mode 1) -----------------------------------------------------------------------

	/** RSD/ASD, RFI/AFI, RFB/AFB, then the response zip that marks what was pulled as sent. */
	private void pull(DataInputStream in, OutputStream out, int division) throws IOException {
		out.write(request(24, "RSD", division, 0).array());
		readAck(in, "ASD");

		ByteBuffer afi;
		while (true) {
			out.write(request(24, "RFI", division, 0).array());
			byte[] raw = new byte[24];
			in.readFully(raw);
			afi = ByteBuffer.wrap(raw);
			int status = afi.getInt(8);
			if (status != AFI_CONFIRMING && status != AFI_PREPARING) {
				break;
			}
			sleep(500);
		}
		int status = afi.getInt(8);
		int fileSize = afi.getInt(12);
		int blocks = afi.getInt(16);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		if (status == 0 && fileSize > 0) {
			for (int block = 1; block <= blocks; block++) {
				out.write(request(24, "RFB", division, block).array());
				file.write(readBlock(in));
			}
		} else {
			// the app still takes one block request, which ends its block phase
			out.write(request(24, "RFB", division, 1).array());
			readBlock(in);
			log(String.format("nothing to pull (0x%08X)", status));
		}

		List<String> ids = new ArrayList<String>();
		if (file.size() > 0) {
			outDir.mkdirs();
			File saved = new File(outDir, (division == 1 ? "memos-" : "binders-") + System.currentTimeMillis() + ".zip");
			Files.write(saved.toPath(), file.toByteArray());
			ids = pulledIds(file.toByteArray(), division);
			log("pulled " + saved + ": " + ids.size() + (division == 1 ? " memo(s)" : " binder(s)"));
		}
		sendFile(in, out, "rk_response.zip", response(ids, division), true);
		(division == 1 ? markedMemoIds : markedBinderIds).addAll(ids);
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		byte[] raw = new byte[24];
		in.readFully(raw);
		if (!command(raw).equals("AFB")) {
			throw new IOException("expected AFB, got " + command(raw));
		}
		int size = ByteBuffer.wrap(raw).getInt(12);
		byte[] data = new byte[size + pad(size, 4)];
		in.readFully(data);
		return ByteBuffer.wrap(raw).getInt(8) == 0 ? Arrays.copyOf(data, size) : new byte[0];
	}

	/** The ids of the memos (memoNNNN/rk_memo.xml) or binders (rk_binderNNNN.xml) in a pulled zip. */
	private static List<String> pulledIds(byte[] zip, int division) throws IOException {
		List<String> ids = new ArrayList<String>();
		try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(zip), StandardCharsets.UTF_8)) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				String entry = e.getName();
				boolean memo = division == 1 && entry.endsWith("rk_memo.xml");
				boolean binder = division == 2 && entry.matches("(.*/)?rk_binder\\d+\\.xml");
				if (!memo && !binder) {
					continue;
				}
				byte[] xml = z.readAllBytes();
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new ByteArrayInputStream(xml));
					NodeList nodes = doc.getElementsByTagName(memo ? "memo" : "bdrinfo");
					for (int i = 0; i < nodes.getLength(); i++) {
						String id = ((Element) nodes.item(i)).getAttribute("id");
						if (!id.isEmpty()) {
							ids.add(id);
						}
					}
				} catch (Exception ex) {
					log("unreadable " + entry + ": " + ex);
				}
			}
		}
		return ids;
	}

	/** rk_response.zip: rk_response.xml marking every pulled memo or binder as sent. */
	private static byte[] response(List<String> ids, int division) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n");
		xml.append(" <dataformat version=\"1\" patch=\"1\"/>\n");
		String list = division == 1 ? "memos" : "binders";
		String item = division == 1 ? "memo" : "binder";
		xml.append(" <").append(list).append(">\n");
		for (String id : ids) {
			xml.append("  <").append(item).append(" id=\"").append(BinderPackage.escape(id))
				.append("\" result=\"success\" action=\"mark\"/>\n");
		}
		xml.append(" </").append(list).append(">\n</root>\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
			BinderPackage.put(zip, "rk_response.xml", xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	// ---- the app's own key and digest, taken at run time ---------------------------------------

	/** The app's connection password digest (net/PasswordManager's scheme), from the app itself. */
	private static byte[] passwordDigest(String text) throws IOException {
		try {
			Method m = Class.forName(PACKAGE_PREFIX + "net.PasswordManager").getDeclaredMethod("getMD5bytesFromString", String.class);
			m.setAccessible(true);
			return (byte[]) m.invoke(null, text);
		} catch (ReflectiveOperationException e) {
			throw new IOException("the app's password digest is not available", e);
		}
	}

	/** <Pswd>: the binder password encrypted with the public part of the app's own key. */
	private static String encryptBinderPassword(String text) {
		String[] p = CommonUtil.getParam();
		return new RSADecrypter(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]).encrypt(text).replaceAll("\\s", "");
	}

	// ---- framing -----------------------------------------------------------------------------

	/** A buffer of the given size holding version, command and status. */
	private static ByteBuffer header(int size, String command, int status) {
		ByteBuffer bb = ByteBuffer.allocate(size);
		bb.putInt(VERSION).put(command.getBytes(StandardCharsets.US_ASCII)).put((byte) 0).putInt(status);
		return bb;
	}

	/** RSD, RFI and RFB: status 0, division code, block number, reserved. */
	private static ByteBuffer request(int size, String command, int division, int block) {
		return header(size, command, 0).putInt(division).putInt(block).putInt(0);
	}

	private static int readAck(DataInputStream in, String expected) throws IOException {
		byte[] raw = new byte[16];
		in.readFully(raw);
		if (!command(raw).equals(expected)) {
			throw new IOException("expected " + expected + ", got " + command(raw));
		}
		return ByteBuffer.wrap(raw).getInt(8);
	}

	private static String command(byte[] packet) {
		return new String(packet, 4, 3, StandardCharsets.US_ASCII);
	}

	private static int pad(int size, int unit) {
		return (unit - size % unit) % unit;
	}

	private void spawn(String threadName, Runnable body) {
		Thread t = new Thread(body, threadName);
		t.setDaemon(true);
		synchronized (threads) {
			threads.add(t);
		}
		t.start();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void log(String text) {
		System.out.println("[PC] " + text);
	}

	// ---- command line ------------------------------------------------------------------------

	/**
	 * Arguments: the image folder, then --name NAME, --password PW (connection), --binder-password
	 * PW, --pages N (pages per binder, default 2), --port N (search port, default 58217), --out DIR
	 * (default target/pc-received), --push (push the binders on the first session). Then reads
	 * commands from the console: push, memos, binders, quit.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: IMAGE_DIR [--name NAME] [--password PW] [--binder-password PW] [--pages N] [--port N] [--out DIR] [--push]");
			System.exit(2);
		}
		String pcName = "STANDIN-PC";
		String pw = null;
		String binderPw = null;
		int pages = 2;
		int port = 58217;
		File out = new File("target/pc-received");
		boolean push = false;
		for (int i = 1; i < args.length; i++) {
			switch (args[i]) {
			case "--name": pcName = args[++i]; break;
			case "--password": pw = args[++i]; break;
			case "--binder-password": binderPw = args[++i]; break;
			case "--pages": pages = Integer.parseInt(args[++i]); break;
			case "--port": port = Integer.parseInt(args[++i]); break;
			case "--out": out = new File(args[++i]); break;
			case "--push": push = true; break;
			default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		StandInPc pc = new StandInPc(new File(args[0]), pcName, pw, binderPw, pages, port, out);
		pc.start();
		if (push) {
			pc.request(Action.PUSH);
		}
		log("commands: push, memos, binders, quit");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			switch (line.trim()) {
			case "push": pc.request(Action.PUSH); break;
			case "memos": pc.request(Action.MEMOS); break;
			case "binders": pc.request(Action.BINDERS); break;
			case "quit": pc.stop(); return;
			case "": break;
			default: log("unknown command: " + line);
			}
		}
		// no console (started in the background): serve until the process is ended
		Thread.currentThread().join();
	}
}
