// Stand-in for the BOB content-management server and its file process (VHS), which can't be had:
// speaks the client's wire protocol (../shared/PROTOCOL.md) on two loopback ports, keeps objects and users in memory.
package bobstub;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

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
		AuthnVerbs.register(this);
		KeywordVerbs.register(this);
		ProjectVerbs.register(this);
		NotifyVerbs.register(this);
		VhsVerbs.register(this);
		ConfigVerbs.register(this);
		TaskVerbs.register(this);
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

	/** The secure setting (see secure): null while sockets stay plain. */
	private volatile SSLContext ssl;
	private boolean encrypt;
	/** The certificate chain the client showed in the last SSL handshake (null: none). */
	public volatile Certificate[] clientChain;
	/** Keeps an authentication-only session's SSL socket reachable while its thread runs:
	    collected, it would be finalized and closed under the plain socket. */
	private static final ThreadLocal authOnly = new ThreadLocal();

	/**
	 * The secure setting: from now on the handshake asks for encryption (the session
	 * runs over SSL) or for authentication only (an SSL handshake, then the plain socket),
	 * with this server's key (PKCS#8 PEM) and certificate chain (PEM), and the CA
	 * certificates (PEM) that a client's certificate is checked against.
	 */
	public void secure(boolean encrypt, String keyFile, String certFile, String caFile)
		throws IOException, GeneralSecurityException
	{
		char[] pass = "bobstub".toCharArray(); // the key store lives in memory only
		Certificate[] chain = (Certificate[]) pem(certFile).toArray(new Certificate[0]);
		String key = new String(Files.readAllBytes(Paths.get(keyFile)), "US-ASCII").replaceAll("-----[^-]+-----", "");
		KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
		keys.load(null, null);
		keys.setKeyEntry("server", KeyFactory.getInstance(chain[0].getPublicKey().getAlgorithm())
			.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key))), pass, chain);
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		for (Iterator i = pem(caFile).iterator(); i.hasNext();)
			trusted.setCertificateEntry("ca" + trusted.size(), (Certificate) i.next());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		this.encrypt = encrypt;
		ssl = ctx;
	}

	private static Collection pem(String file) throws IOException, GeneralSecurityException
	{
		return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(Files.readAllBytes(Paths.get(file))));
	}

	/**
	 * The handshake before the protocol: reads the client's 8 bytes
	 * (SYN, version, wantAuth, wantEnc, canAuth, canEnc, SYN) and answers this
	 * server's version and what it asks for (the secure setting; plain: neither).
	 * Asking for authentication it then does the server side of SSL on the socket
	 * (TLSv1.2, the client speaks first) and wants the client's certificate.
	 * Returns the socket the protocol goes on over.
	 */
	Socket handshake(Socket sock) throws IOException
	{
		byte[] hello = new byte[8];
		new DataInputStream(sock.getInputStream()).readFully(hello);
		if (hello[0] != SYN || hello[7] != SYN)
			throw new IOException("not a client handshake");
		SSLContext ctx = ssl;
		boolean enc = ctx != null && encrypt;
		OutputStream out = sock.getOutputStream();
		out.write(new byte[] { SYN, '1', '0', (byte) (ctx == null ? '0' : '1'), (byte) (enc ? '1' : '0'), SYN });
		out.flush();
		if (ctx == null)
			return sock;
		SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(sock, sock.getInetAddress().getHostAddress(), sock.getPort(), true);
		s.setUseClientMode(false);
		s.setWantClientAuth(true);
		s.setEnabledProtocols(new String[] { "TLSv1.2" });
		s.startHandshake();
		try {
			clientChain = s.getSession().getPeerCertificates();
		} catch (SSLPeerUnverifiedException e) {
			clientChain = null;
		}
		if (enc)
			return s;
		// authentication only: the protocol goes on in the clear, as on the client
		authOnly.set(s);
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

	/** <code>BobServer bobPort vhsPort adminName adminPassword [-encrypt|-authonly keyFile certFile caFile]</code> */
	public static void main(String[] args) throws IOException, GeneralSecurityException
	{
		if (args.length != 4 && !(args.length == 8 && (args[4].equals("-encrypt") || args[4].equals("-authonly")))) {
			System.err.println("usage: bobstub.BobServer <bobPort> <vhsPort> <adminName> <adminPassword> [-encrypt|-authonly <keyFile> <certFile> <caFile>]");
			System.exit(2);
		}
		BobServer srv = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
		if (args.length == 8)
			srv.secure(args[4].equals("-encrypt"), args[5], args[6], args[7]);
		System.out.println("bobstub: BOB on port " + srv.getPort() + ", VHS on port " + srv.getVhsPort());
	}
}
