/*
 * Tests call start() before any app network code, then read what the server recorded through the
 * static accessors. Each accessor casts one slot of the Object[] that start() stores. The order
 * accounts, log, posts, photos must therefore match the indexes passed to state(int).
 */
package net.brasarel.brasarel;

import java.net.Socket;
import java.util.List;
import java.util.Map;

import net.brasarel.backend.BackendServer;

/**
 * Test support: starts the backend replacement (stubs/net/brasarel/backend) once per JVM and points
 * the app's http:// URLs at it through the JVM proxy settings. Robolectric may load this class
 * again in another class loader, so the running server's port and its stored state (plain JDK
 * maps and lists) are kept in the System properties, which every loader shares.
 */
public class Backend {
	private static final String PORT = "brasarel.backend.port";
	private static final String STATE = "brasarel.backend.state";

	/** Starts the server unless one already answers, and sets http.proxyHost / http.proxyPort to it. */
	public static synchronized void start() {
		String port = System.getProperty(PORT);
		// A stored port that no longer accepts connections, for example from a server that has
		// stopped, leads to a fresh start. Otherwise the running server is reused and only the
		// proxy settings are written again.
		if (port == null || !answers(Integer.parseInt(port))) {
			try {
				// Port 0 lets the system pick a free port, which server.port() then reports.
				BackendServer server = BackendServer.start(0);
				port = String.valueOf(server.port());
				// put is used because setProperty takes only strings. The server's own collections
				// are stored, so later reads see what it records afterwards.
				System.getProperties().put(STATE, new Object[] { server.accounts, server.log, server.posts, server.photos });
				System.setProperty(PORT, port);
			} catch (java.io.IOException ex) {
				throw new IllegalStateException("Backend did not start", ex);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("http.nonProxyHosts", "");
	}

	private static boolean answers(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (java.io.IOException ex) {
			return false;
		}
	}

	private static Object state(int i) {
		// Throws NullPointerException if start() has never run in this JVM, because the state
		// property is then missing.
		return ((Object[]) System.getProperties().get(STATE))[i];
	}

	/**
	 * The stored account of this e-mail, or null: upper-case keys are the profile rows a register
	 * reply returns (GN, GE, HT, N0 …, UI), lower-case keys the server's own (pwd, ai, code, verified,
	 * phone, ap, causes); photo() gives the uploaded photo.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> account(String email) {
		// The address is lower-cased before the lookup, so a mixed-case address finds the entry
		// stored under its lower-case form.
		return ((Map<String, Map<String, String>>) state(0)).get(email.toLowerCase());
	}

	/** The confirmation code last "mailed" to this address (it is written to the server's log). */
	public static String mailedCode(String email) {
		Map<String, String> acct = account(email);
		return acct == null ? null : acct.get("code");
	}

	/** The server's log: requests, and every "mail to …" line. */
	@SuppressWarnings("unchecked")
	public static List<String> log() {
		return (List<String>) state(1);
	}

	/** Records the server received, by kind ("tip", "donate", "token" …), each the request's parameters; empty list if none. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> posts(String kind) {
		Map<String, List<Map<String, String>>> posts = (Map<String, List<Map<String, String>>>) state(2);
		// For an unknown kind the shared empty list comes back; it is immutable, so callers must
		// not add to it.
		return posts.getOrDefault(kind, java.util.Collections.emptyList());
	}

	/** The photo last uploaded for this account, or null. */
	@SuppressWarnings("unchecked")
	public static byte[] photo(String email) {
		Map<String, String> acct = account(email);
		// Photos are keyed by the account's ai value, not by the e-mail.
		return acct == null ? null : ((Map<String, byte[]>) state(3)).get(acct.get("ai"));
	}

	/** The last record of this kind, or null. */
	public static Map<String, String> last(String kind) {
		List<Map<String, String>> list = posts(kind);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
