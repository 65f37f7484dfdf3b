// Part of the BOB server stand-in (see BobServer): one client socket, its framing and its session state.
package bobstub;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.BobTalk2;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ListAttr;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * A thread per socket: the handshake, then frames (a 4-byte big-endian length and that
 * many bytes) both ways, one reply a request. The session state is public for the verbs.
 */
public class Session extends Thread
{
	public final BobServer server;
	private Socket sock;
	/** The raw streams, for transfers outside the frames. */
	public DataInputStream in;
	public DataOutputStream out;

	/** The IDENTITY id; for an informer socket, its informer id. */
	public int id;
	/** The socket's login (null before AUTHN_LOGIN or AUTHN_CREDS). */
	public Login login;
	/** Of an informer socket: what it asked to hear (NOTIFY_SET_FOR). */
	public DictAttr subscription = new DictAttr();

	/** A login: its user, its creds and its session id. */
	public static class Login
	{
		public final String user, creds;
		public final int sessionId;

		Login(String user, String creds, int sessionId)
		{
			this.user = user;
			this.creds = creds;
			this.sessionId = sessionId;
		}
	}

	Session(BobServer server, Socket sock)
	{
		super("bobstub session");
		setDaemon(true);
		this.server = server;
		this.sock = sock;
	}

	public void run()
	{
		try {
			sock = server.handshake(sock);
			in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
			while (true) {
				ListAttr reply = server.dispatch(this, (ListAttr) BobTalk2.parseResponse(readFrame()));
				if (reply != null)
					send(reply);
			}
		} catch (EOFException e) {
			// the client closed the socket
		} catch (Exception e) {
			if (!sock.isClosed())
				System.err.println("bobstub: " + e);
		} finally {
			close();
		}
	}

	private byte[] readFrame() throws IOException
	{
		int len = in.readInt();
		if (len < 0)
			throw new IOException("bad frame length " + len);
		byte[] bytes = new byte[len];
		in.readFully(bytes);
		return bytes;
	}

	/** Writes one frame. The wire text holds one byte a char (UTF-8 strings travel as bytes). */
	public synchronized void send(BobAttr a) throws IOException
	{
		String s = a.toString(true);
		out.writeInt(s.length());
		out.writeBytes(s);
		out.flush();
	}

	/** Whether the protocol goes over SSL on this socket. */
	public boolean encrypted()
	{
		return sock instanceof javax.net.ssl.SSLSocket;
	}

	void close()
	{
		server.ended(this);
		try {
			sock.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
