// Stand-in for the BOB content-management server and its file process (VHS), which can't be had:
// speaks the client's wire protocol (../shared/PROTOCOL.md) on two loopback ports, keeps objects and users in memory.
package bobstub;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The server: accepts sockets on the BOB port and the VHS port, runs a {@link Session}
 * for each, and hands each request to the {@link Verb} registered under its name.
 * Verbs are added by small classes of this package, each with a static
 * <code>register(BobServer)</code> called from the constructor.
 */
public class BobServer
{
	/** The version this server reports to VERSION. */
	public static final String VERSION = "6.0";

	private static final byte SYN = 22;

	/** Handles one request <code>[VERB, args...]</code> and returns the reply,
	    or null when it has written its reply itself. */
	public interface Verb
	{
		ListAttr run(Session s, ListAttr req) throws IOException;
	}

	public final Store store;
	/** Sockets that said IDENTITY "Notification": NOTIFY frames go to them. */
	public final Vector informers = new Vector();
	/** Logins by their creds. */
	public final Hashtable logins = new Hashtable();

	private final Hashtable verbs = new Hashtable();
	private final Vector sessions = new Vector();
	private ServerSocket bob, vhs;
	private int lastId;

	private BobServer(String adminName, String adminPassword)
	{
		store = new Store(adminName, adminPassword);
		SessionVerbs.register(this);
		ObjectVerbs.register(this);
		ProjectVerbs.register(this);
	}

	public void register(String verb, Verb v)
	{
		verbs.put(verb, v);
	}

	/** Starts a server on the given ports of the loopback address (0: any free port). */
	public static BobServer start(int bobPort, int vhsPort, String adminName, String adminPassword)
		throws IOException
	{
		BobServer srv = new BobServer(adminName, adminPassword);
		InetAddress lo = InetAddress.getLoopbackAddress();
		srv.bob = new ServerSocket(bobPort, 50, lo);
		srv.vhs = new ServerSocket(vhsPort, 50, lo);
		srv.accept(srv.bob);
		srv.accept(srv.vhs);
		return srv;
	}

	public int getPort() { return bob.getLocalPort(); }

	public int getVhsPort() { return vhs.getLocalPort(); }

	/** Closes both ports and every open socket. */
	public void stop() throws IOException
	{
		bob.close();
		vhs.close();
		Object[] open = sessions.toArray();
		for (int i = 0; i < open.length; i++)
			((Session) open[i]).close();
	}

	private void accept(final ServerSocket ss)
	{
		new Thread("bobstub accept " + ss.getLocalPort()) {
			public void run() {
				while (!ss.isClosed()) {
					try {
						Session s = new Session(BobServer.this, ss.accept());
						sessions.add(s);
						s.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}.start();
	}

	void ended(Session s)
	{
		sessions.remove(s);
		informers.remove(s);
	}

	public synchronized int nextId()
	{
		return ++lastId;
	}

	/**
	 * The handshake before the protocol: reads the client's 8 bytes
	 * (SYN, version, wantAuth, wantEnc, canAuth, canEnc, SYN) and answers this
	 * server's version and what it asks for: no authentication, no encryption.
	 * Returns the socket the protocol goes on over.
	 */
	Socket handshake(Socket sock) throws IOException
	{
		byte[] hello = new byte[8];
		new DataInputStream(sock.getInputStream()).readFully(hello);
		if (hello[0] != SYN || hello[7] != SYN)
			throw new IOException("not a client handshake");
		OutputStream out = sock.getOutputStream();
		out.write(new byte[] { SYN, '1', '0', '0', '0', SYN });
		out.flush();
		return sock;
	}

	/** Runs one request through its verb. */
	public ListAttr dispatch(Session s, ListAttr req) throws IOException
	{
		String name = req.stringAt(0);
		Verb v = name == null ? null : (Verb) verbs.get(name);
		if (v == null) {
			System.err.println("bobstub: unknown request " + req);
			return error(req, -1, "Unknown Request");
		}
		try {
			return v.run(s, req);
		} catch (RuntimeException e) {
			return error(req, ErrorAttr.BOB_SYSTEM, name + ": " + e);
		}
	}

	/** The reply <code>[VERB, Nil, results...]</code>. */
	public static ListAttr reply(ListAttr req, BobAttr... results)
	{
		ListAttr r = new ListAttr();
		r.add(req.elementAt(0));
		r.add(NilAttr.nil);
		for (int i = 0; i < results.length; i++)
			r.add(results[i]);
		return r;
	}

	/** The failure <code>[VERB, Error]</code>. */
	public static ListAttr error(ListAttr req, ErrorAttr err)
	{
		ListAttr r = new ListAttr();
		r.add(req.elementAt(0));
		r.add(err);
		return r;
	}

	public static ListAttr error(ListAttr req, int code, String msg)
	{
		return error(req, new ErrorAttr(msg, code));
	}

	/** <code>BobServer bobPort vhsPort adminName adminPassword</code> */
	public static void main(String[] args) throws IOException
	{
		if (args.length != 4) {
			System.err.println("usage: bobstub.BobServer <bobPort> <vhsPort> <adminName> <adminPassword>");
			System.exit(2);
		}
		BobServer srv = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
		System.out.println("bobstub: BOB on port " + srv.getPort() + ", VHS on port " + srv.getVhsPort());
	}
}
