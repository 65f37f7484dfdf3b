/*
 * Carries a client's traffic over one TCP socket. Outgoing messages are sent as an int length
 * followed by the text, and file or byte uploads go as keyword=value lines around a counted data
 * block. Replies are read as an int length plus that many bytes, polling until data shows up or
 * the client's timeout passes. The socket, its two streams, the connected flag and the
 * missed-reply count are shared by every method, and any I/O failure goes through handleException,
 * which drops them all so the next writeLine reconnects.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.BobTalk2;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IOUtil;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.Pr;
import com.garderen.common.client.util.VFile;
import com.garderen.common.client.util.VKeyPair;
import com.garderen.common.client.util.VSecurityException;
import com.garderen.common.client.util.VSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/** TcpClientImpl is the TCP implementation of bob, using the
 *  VSP protocol.
 */
public final class TcpClientImpl implements VgnClientImpl {
  private static final boolean debug = false;
  private static final boolean debug2 = false;
  private Socket s;
  private DataInputStream si;
  private DataOutputStream so;

  /**
   * Set only after connect has built both streams; writeLine checks this flag, not s, to decide
   * whether to reconnect.
   */
  private boolean connected;            // connection to server

  private VgnClient client;                    // the client that created this

  // A reply may be missed (e.g. after a timeout), so missedReads keeps
  // track of the number of missed messages which have not yet been read
  // from the input stream.
  private int missedReads;

  public TcpClientImpl(VgnClient _client) {
    client = _client;
    missedReads = 0;
  }

  private void cleanupSocket() {
    connected = false;
    s = null;
    si = null;
    so = null;
  }

  public void connect() throws BobException {
    // An existing socket is reused even if connected is false, so callers wanting a fresh
    // connection must dispose first.
    if (s != null) {
      return;
    }
    try {
      s = client.createSocket(); 
      client.cxn.trace("Connected to "+client.host+":"+client.port);
      // Disables Nagle batching so each flushed request reaches the server without delay.
      s.setTcpNoDelay(true);
      si = new DataInputStream(new BufferedInputStream(s
          .getInputStream()));
      so = new DataOutputStream(new BufferedOutputStream(s
          .getOutputStream()));
      missedReads = 0;  // missed replies belong to the socket they were sent on
      connected = true;
    } catch (VSecurityException e) {
      // Each failure path clears the half-built state so a later connect starts again from s ==
      // null.
      cleanupSocket();
      throw new BobException(ErrorAttr.SEC_ERROR, e);
    } catch (UnknownHostException e) {
      cleanupSocket();
      throw new BobException(ErrorAttr.UNKNOWN_HOST, e);
    } catch (SocketException e) {
      cleanupSocket();
      throw new BobException(ErrorAttr.CONNECT_ERROR, e);
    } catch (IOException e) {
      cleanupSocket();
      throw client.ioException(e);
    }
  }

  /**
   * Frames a block as "data=<len>" followed by exactly len raw bytes, e.g. 5 bytes give data=<5>
   * then the five bytes; len must match what the stream can supply.
   */
  private void copyDataFrom(int len, InputStream in)
      throws IOException {
    client.cxn.trace("sending "+len+" bytes");
    so.writeBytes("data=<");
    so.writeBytes(String.valueOf(len));
    so.writeBytes(">");
    IOUtil.copyByteArray(in, so, len);
    // print a little demarcation line after the data
    so.writeBytes("\n==========\n");
    so.flush();
  }
  
  private void copyDataFrom(VFile file) throws BobException, IOException {
    if (!file.exists()) {
      throw new BobException(ErrorAttr.VHS_IO,"File "+file+" does not exist");
    }
    if (!file.canRead()) {
      throw new BobException(ErrorAttr.VHS_IO,"File "+file+" is not readable");
    }
    // The length is cast to int, so the count written in the data header comes from this value.
    int len = (int) file.length();
    FileInputStream in = new FileInputStream(file);
    copyDataFrom(len, in);
    in.close(); 
  }

  private void copyDataFrom(byte[] bytes)
      throws BobException, IOException {
    if (bytes == null || bytes.length == 0) {
      throw new BobException(ErrorAttr.VHS_IO,"Bytes is null or empty");
    }
    int len = bytes.length;
    ByteArrayInputStream in = new ByteArrayInputStream(bytes);
    copyDataFrom(len, in);
    in.close(); 
  }

  private boolean dataAvailable() throws BobException {
    if (s == null) {
      throw client.ioException(
          "Not connected to server: " + client.host);
    }
    boolean avail = false;
    try {
      avail = (si.available() > 0);
    } catch (IOException e) {
      handleException(e);
    }
    // SSL sockets don't support a non-blocking i/o check, so on them
    // we blindly attempt a read, which may block waiting for a response.
    if (!avail && (s instanceof VSocket)) {
      if (((VSocket) s).isSSLSocket()) {
        // Reporting data as present makes readOneLine leave its polling loop at once, so readInt
        // waits on the server without the client timeout.
        avail = true;
      }
    }
    return avail;
  }

  public void dispose() {
    try {
      if (s != null) {
        s.close();
      }
    } catch (IOException e) {
      // ignore errors on close
    } finally {
      // Cleared in finally so the object is reset whether or not close succeeds, which also makes
      // repeated calls harmless.
      s = null;
      si = null;
      so = null;
      connected = false;
    }
  }

  public final void doHandshake(VKeyPair keyPair)
  throws VSecurityException {
    if (s instanceof VSocket) {
      ((VSocket)s).doHandshake(keyPair);
    } else {
      throw new VSecurityException("Not an SSL exception");
    }
  }

  private void finishSend()
      throws BobException, IOException {
    // One reply ends a send. It fails if the reply is an ErrorAttr itself or a ListAttr whose
    // element at index 1 is an ErrorAttr.
    byte[] response = readLine();
    BobAttr attr = BobTalk2.parseResponse(response);
    client.cxn.trace(serverName() + " sez", attr);
    if (attr instanceof ErrorAttr) {
      throw new BobException("VSP error: ", (ErrorAttr)attr);
    }
    if (attr instanceof ListAttr) {
      ListAttr list = (ListAttr)attr;
      attr = list.elementAt(1);
      if (attr instanceof ErrorAttr) {
        throw new BobException("VSP error: ", (ErrorAttr)attr);
      }
    }
  }

  public InputStream getInputStream() throws IOException {
    return si;
  }

  public OutputStream getOutputStream() throws IOException {
    return so;
  }

  /**
   * Never returns normally: it always throws, either the given BobException or one built by the
   * client from the I/O error.
   */
  public void handleException(Exception e)
      throws BobException {
    s = null;
    si = null;
    so = null;
    connected = false;
    if (client instanceof BobClient) {
      // Only a BobClient tells its connection the system is down; other clients just lose the
      // socket.
      client.cxn.systemDown();
    }
    if (e instanceof BobException) {
        throw (BobException)e;
    } else {
      throw client.ioException(e);
    }
  }

  public final boolean isConnected() {
    return connected;
  }

  public final boolean isEncrypted() {
    if (s instanceof VSocket) {
      return ((VSocket)s).isEncrypted();
    } else {
        return false;
    }
  }

  /** Catches any notifications from the bob server. */
  public BobAttr nextNotification() throws BobException {
    BobAttr attr = null;
    // Returns null when nothing is waiting or when the line fails to parse, so callers can poll
    // this repeatedly.
    if (dataAvailable()) {
      byte[] bytes = readLine(); // throws BobException
      try {
        attr = BobTalk2.parseResponse(bytes);
        client.cxn.trace(serverName() + " sez", attr);
      } catch (Exception e) {
        BobException ee = new BobException(ErrorAttr.BOB_SYNTAX, "Error (" + e
            + ") parsing notification:" + new String(bytes));
        // parse errors are reported but not thrown
        ee.printStackTrace();
      }
    }
    return attr;
  }

  protected static void print(String msg) {
    Pr.outn(msg);
  }

  public byte[] readLine() throws BobException {
    // Replies to requests that timed out still arrive in order on the same stream, so they are
    // read and thrown away first; otherwise the caller would receive an older reply.
    if (missedReads > 0) {
      client.cxn.trace("   clearing out " + missedReads + " missed replies");
      while (missedReads > 0) {
        readOneLine();
        missedReads--;
        client.cxn.trace("   cleared 1 missed reply");
      }
    }
    return readOneLine();
  }

  private byte[] readOneLine() throws BobException {
    byte[] bytes = null;
    try {
      if (s == null) {
        throw new BobException(ErrorAttr.CONNECT_ERROR,
            "Not connected to server: " + client.host);
      }
      // With a timeout of 3000 ms and 100 ms sleeps, about 30 polls run before the timeout
      // exception.
      long start = System.currentTimeMillis();
      // get the timeout...
      int timeoutMsecs = client.getTimeoutMsec();
      while (!dataAvailable()) {
        long now = System.currentTimeMillis();
        if ((now - start) > timeoutMsecs) {
          // Counted before throwing so the late reply is skipped by the next readLine.
          missedReads++;
          throw client.timeoutException();
        }
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          // don't care, loop!
        }
      }
      int len = si.readInt();
      // check to see if we're actually talking to
      // a webserver running on the port ("HTTP" read as an int)
      if (len == 1213486160) {
        dispose();
        throw client.ioException("There appears to be a webserver running at "
            + client.host + ':' + client.port);
      }
      // A negative length cannot be a valid reply size, so the stream is closed rather than left
      // out of step.
      if (len < 0) {
        dispose();
        throw client.ioException("Invalid reply length " + len + " from "
            + client.host + ':' + client.port);
      }
      bytes = readReplyBytes(len);
      client.cxn.trace(serverName() + " sez: " + new String(bytes));
    } catch (IOException e) {
      handleException(e);
    } catch (BobException e) {
      handleException(e);
    }
    return bytes;
  }

  private byte[] readReplyBytes(int len) throws IOException {
    // Capping the buffer at 8192 avoids allocating a huge array from a bad length; a length of 0
    // gives an empty array without reading.
    int chunkSize = Math.min(len, 8192);
    ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = len;
    while (remaining > 0) {
      // read may return fewer bytes than asked, so the loop keeps going until the full length
      // arrives, e.g. 20000 bytes take at least three reads.
      int n = si.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) {
        throw new EOFException();
      }
      buf.write(chunk, 0, n);
      remaining -= n;
    }
    return buf.toByteArray();
  }

  /**
   * The order is fixed: name line, data block, EOF line, then one reply. The reply check in
   * finishSend only works in that order.
   */
  public void sendBytes(String oid, byte[] bytes) 
  throws BobException, IOException {
    // send the name
    writeVsp("name", oid);
    // now copy over the byteArray
    copyDataFrom(bytes);
    
    // finish the send
    writeVsp("EOF", "EOF");
    finishSend();
  }

  public void sendFile(String oid, VFile file) 
  throws BobException, IOException {
    // send the name
    writeVsp("name", oid);
    // now copy over the file
    copyDataFrom(file);

    // finish the send
    writeVsp("EOF", "EOF");
    finishSend();
  }

  public String serverName() {
    // Uses -1 as the port when there is no socket, so it is safe to call in traces after a
    // failure.
    return client.serverType() + "("
        + (s == null ? -1 : s.getLocalPort()) + ")";
  }

  public void writeLine(String line) throws BobException {
    try {
      if (!connected) {
        connect();
      }
      if (s == null) {
        throw new BobException(ErrorAttr.CONNECT_ERROR,
            "Not connected to server: " + client.host);
      }
      client.cxn.trace("Hey " + serverName() + ": " + line);
      // writeBytes writes one byte per char (dropping the high byte), so line.length() equals the
      // number of bytes sent.
      so.writeInt(line.length());
      so.writeBytes(line);
      so.flush();
    } catch (IOException e) {
      handleException(e);
    } catch (BobException e) {
      handleException(e);
    }
  }

  /**
   * Writes a single "keyword=value" line with no length prefix, unlike writeLine, and flushes so
   * the server sees it before the data block.
   */
  private void writeVsp(String keyword, String value)  throws IOException {
    client.cxn.trace("keyword: "+keyword);
    client.cxn.trace("  value: "+value);
    so.writeBytes(keyword);
    so.writeBytes("=");
    so.writeBytes(value);
    so.writeBytes("\n");
    so.flush();
  }
}
