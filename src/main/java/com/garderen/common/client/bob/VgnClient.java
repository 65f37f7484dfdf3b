/*
 * Base for clients that send list-shaped requests to a server and parse the replies. The socket
 * work (connect, handshake, line reads and writes, disposal) is delegated to the TcpClientImpl
 * built in the constructor. The convenience sendRequest overloads feed sendRequest(ListAttr),
 * which wraps the request with the shared HTTP handle for HTTP connection types. That in turn
 * calls sendRequest(String), which does one synchronized write-and-read and turns error replies
 * into BobException. Subclasses supply the server type string and map I/O failures and timeouts to
 * exceptions. The HTTP handle is static, so all instances share the value set by getHttpHandle.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.BobTalk2;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.Pr;
import com.garderen.common.client.util.VKeyPair;
import com.garderen.common.client.util.VSecurityException;
import com.garderen.common.client.util.VgnSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Enumeration;

/*****************************************************************************
**
** Implementation of common IP transactions
**
=============================================================================*/
public abstract
class VgnClient
{
private static final boolean debug = false;
private static final boolean debug2 = false;

/**
 * Defaults are kept in both seconds and milliseconds; setDefaultTimeoutInterval keeps the two in
 * step, as in 300 s and 300000 ms here.
 */
private static int defaultTimeoutSecs  = 300;    // Default # of SECONDS
private static int defaultTimeoutMsecs = 300000; // Default # of MILLISECONDS

/**
 * Copied from the defaults at construction, so later changes to the defaults do not affect
 * existing clients.
 */
private int timeoutSecs;                         // timeout interval in SECS
private int timeoutMsecs;                        // timeout interval in MSECS
/**
 * Static, so one negotiated value serves every instance; -1 until getHttpHandle sets it, and again
 * after clearHttpHandle.
 */
protected static int httpHandle = -1;            // We'll negotiate a session 

protected BobConnection cxn;
protected String host;
protected VgnClientImpl impl;
protected int port;
protected ConnectionType type;

/*----------------------------------------------------------------------------
** Constructor
**
** Throws: BobException
------------------------------------------------------------------------------*/
public
VgnClient(
    BobConnection cxn, String host, int port, ConnectionType type)
throws BobException
{
    this.cxn = cxn;
    this.host = host; 
    this.port = port;

    this.type = type;
    this.timeoutSecs = defaultTimeoutSecs;
    this.timeoutMsecs = defaultTimeoutMsecs;
    // The implementation receives a back-reference to this client; connect, dispose, handshake,
    // streams and line I/O all forward to it.
    this.impl = new TcpClientImpl(this);
}

/*----------------------------------------------------------------------------
** clearHttpHandle()
------------------------------------------------------------------------------*/
static
final void clearHttpHandle()
{
    // Until getHttpHandle runs again, HTTP requests carry -1 as their handle.
    httpHandle = -1;
}

/*----------------------------------------------------------------------------
** Connect to IP address specified in 'host'.
**
** Throws: BobException
------------------------------------------------------------------------------*/
protected void 
connect() throws BobException
{
    impl.connect();
}

/*----------------------------------------------------------------------------
** Creates a new socket using the VgnSocketFactory.
**
** Returns: Connected socket.
------------------------------------------------------------------------------*/
protected Socket
createSocket() throws VSecurityException, IOException
{
    VgnSocketFactory fty = cxn.getSocketFactory();

    // Host and port come from the constructor; the socket kind requested is always SOCKET_VSOCKET.
    return fty.createSocket(host, port, VgnSocketFactory.SOCKET_VSOCKET);
}

/*----------------------------------------------------------------------------
** Disconnect and cleanup sockets.
------------------------------------------------------------------------------*/
public void 
dispose()
{
    impl.dispose();
}

/*----------------------------------------------------------------------------
** encryption handshaking with the server
**
** Throws: VSecurityException
------------------------------------------------------------------------------*/
protected void
doHandshake(VKeyPair keyPair)
throws VSecurityException
{
    impl.doHandshake(keyPair);
}

/*----------------------------------------------------------------------------
** getDefaultTimeoutInterval()
------------------------------------------------------------------------------*/
public static int 
getDefaultTimeoutInterval()
{
    return defaultTimeoutSecs;
}

/*----------------------------------------------------------------------------
** getDefaultTimeoutMsec()
------------------------------------------------------------------------------*/
public static int 
getDefaultTimeoutMsec()
{
    return defaultTimeoutMsecs;
}

/*----------------------------------------------------------------------------
** getHttpHandle()
**
** get the http handle once per connection.
**
** Throws: BobException
------------------------------------------------------------------------------*/
protected void
getHttpHandle() throws BobException
{
    ListAttr sayHiRequest = new ListAttr();

    sayHiRequest.add(BobStrings.HELLO);
    cxn.trace("Hey " + impl.serverName(), sayHiRequest);
    // Sent through the string overload, so the hello is never wrapped with the HTTP handle, even
    // on HTTP connections.
    ListAttr savedResponse = sendRequest(sayHiRequest.toString());

    // The handle is taken from element 2 only when the reply has at least three elements and that
    // element is an IntAttr; otherwise httpHandle keeps its previous value.
    if ((savedResponse != null) && (savedResponse.size() > 2))
    {
        BobAttr ba = savedResponse.elementAt(2);
        if (ba instanceof IntAttr)
        {
            IntAttr ha = (IntAttr) ba;
            httpHandle = ha.getValue();
        }
    }
}

/*----------------------------------------------------------------------------
** getInputStream()
------------------------------------------------------------------------------*/
public InputStream
getInputStream() throws IOException
{
    return impl.getInputStream();
}

/*----------------------------------------------------------------------------
** getOutputStream()
------------------------------------------------------------------------------*/
public OutputStream
getOutputStream() throws IOException
{
    return this.impl.getOutputStream();
}

/*----------------------------------------------------------------------------
** getTimeoutInterval()
------------------------------------------------------------------------------*/
public int 
getTimeoutInterval()
{
    return timeoutSecs;
}

/*----------------------------------------------------------------------------
** getTimeoutMsec()
------------------------------------------------------------------------------*/
public int 
getTimeoutMsec()
{
    return timeoutMsecs;
}

/*----------------------------------------------------------------------------
** ioException()
**
** Find out if IOException was due to timeout vs. other reason
** and return the appropriate BobException.
------------------------------------------------------------------------------*/
abstract protected BobException 
ioException(String msg);

/*----------------------------------------------------------------------------
** ioException()
**
** Find out if IOException was due to timeout vs. other reason
** and return the appropriate BobException.
------------------------------------------------------------------------------*/
abstract protected BobException 
ioException(Throwable t);

/*----------------------------------------------------------------------------
** isConnected()
------------------------------------------------------------------------------*/
public boolean 
isConnected()
{
    return impl.isConnected();
}

/*----------------------------------------------------------------------------
** isEncrypted()
------------------------------------------------------------------------------*/
public boolean 
isEncrypted()
{
    return impl.isEncrypted();
}

/*----------------------------------------------------------------------------
** print()
------------------------------------------------------------------------------*/
protected static void 
print(String msg)
{
    Pr.outn(msg);
}

/*----------------------------------------------------------------------------
** readLine()
------------------------------------------------------------------------------*/
synchronized public byte[] 
readLine() throws BobException
{
    // Synchronized on the same monitor as writeAndRead, so this read cannot fall between another
    // thread's write and its matching read.
    return impl.readLine();
}

/*----------------------------------------------------------------------------
** sendRequest()
------------------------------------------------------------------------------*/
public ListAttr 
sendRequest(ListAttr request) throws BobException 
{
    // HTTP requests become [handle, serverType, original request]; for example, with handle 7 a
    // request [a, b] goes out as [7, type, [a, b]].
    if (type.isHttp())
    {
        ListAttr httpRequest = new ListAttr();
        httpRequest.add(httpHandle);
        httpRequest.add(this.serverType());
        httpRequest.add(request);

        request = httpRequest;
    }

    cxn.trace("Hey " + impl.serverName(), request);

    // Serialized with toString(true), unlike the hello request, which uses plain toString.
    String reqString = request.toString(true);
    return sendRequest (reqString);
}

/*----------------------------------------------------------------------------
** sendRequest()
------------------------------------------------------------------------------*/
protected ListAttr 
sendRequest(String reqString) throws BobException 
{
    byte [] resBytes = this.writeAndRead(reqString);
    
    // No reply bytes yields an empty list rather than an exception.
    if (resBytes == null)
        return new ListAttr();

    BobAttr response = null;

    try
    {
        response = BobTalk2.parseResponse(resBytes);
        cxn.trace(impl.serverName()+" sez", response);
    }
    // got exception or other error while parsing reply
    //
    catch (Exception e)
    {
        // Any exception raised while parsing becomes a BOB_SYNTAX error that carries the raw reply
        // text.
        throw new BobException(ErrorAttr.BOB_SYNTAX,
                "Error (" + e + ") parsing reply:" + new String (resBytes));
    }

    // A parse that yields null is treated like no reply at all.
    if (response == null)
        return new ListAttr();

    // if the whole response was just an error, toss it
    //
    if (response instanceof ErrorAttr)
    {
        throw new BobException(reqString + ": ", (ErrorAttr)response);
    }

    // Any reply that is not a bare error is taken to be a list from here on.
    ListAttr responseList = (ListAttr)response;

    // if the response is a list whose second element is an error, toss it
    //
    if (responseList.size() > 1)
    {
        // Only element 1 is checked; errors further along, such as the one URObject reads at
        // element 2, are left to callers.
        response = responseList.elementAt(1);
        if (response instanceof ErrorAttr)
        {
            throw new BobException(reqString + ": ", (ErrorAttr)response);
        }
    }

    return responseList;
}

/*----------------------------------------------------------------------------
** sendRequest()
------------------------------------------------------------------------------*/
public ListAttr 
sendRequest(String cmd, BobAttr arg) throws BobException
{
    ListAttr request = new ListAttr();
    request.add(cmd);
    request.add(arg);
    
    // arg is nested as a single element, giving [cmd, arg].
    return this.sendRequest(request);
}

/*----------------------------------------------------------------------------
** sendRequest()
------------------------------------------------------------------------------*/
public ListAttr 
sendRequest(String cmd, ListAttr arg) throws BobException
{
    ListAttr request = new ListAttr();
    request.add(cmd);

    if (arg != null)
    {   
        for (Enumeration e = arg.elements(); e.hasMoreElements(); /* => */)
        {
            // Elements are appended one by one, so an arg of [x, y] gives [cmd, x, y], whereas the
            // BobAttr overload would nest it as [cmd, [x, y]]; a null arg gives just [cmd].
            request.add((BobAttr)e.nextElement());
        }       
    }
    
    return this.sendRequest(request);
}

/*----------------------------------------------------------------------------
** sendRequest()
------------------------------------------------------------------------------*/
public ListAttr 
sendRequest(String cmd, String arg) throws BobException
{
    ListAttr request = new ListAttr();
    request.add(cmd);
    request.add(arg);

    return this.sendRequest(request);
}

/*----------------------------------------------------------------------------
** serverType()
------------------------------------------------------------------------------*/
abstract protected String 
serverType();

/*----------------------------------------------------------------------------
** setDefaultTimeoutInterval()
**
** Sets the default timeout interval (in seconds).
------------------------------------------------------------------------------*/
public static void 
setDefaultTimeoutInterval(int secs)
{
    // Affects only clients constructed afterwards; for example, 30 gives 30000 ms. The int product
    // overflows for values above 2147483 seconds.
    defaultTimeoutSecs = secs;
    defaultTimeoutMsecs = 1000 * secs;

}

/*----------------------------------------------------------------------------
** setTimeoutInterval()
**
** Sets the timeout interval (in seconds).
------------------------------------------------------------------------------*/
public void 
setTimeoutInterval(int secs)
{
    // Changes this client only; the same seconds-to-milliseconds product as the default setter
    // applies.
    this.timeoutSecs = secs;
    this.timeoutMsecs = 1000 * secs;
}

/*----------------------------------------------------------------------------
** timeoutException()
------------------------------------------------------------------------------*/
abstract protected BobException 
timeoutException();

/*----------------------------------------------------------------------------
** writeAndRead()
------------------------------------------------------------------------------*/
synchronized public byte[] 
writeAndRead(String s) throws BobException
{
    // Synchronized so one thread's write and its matching read happen as a pair; without this, two
    // threads could read each other's replies.
    this.impl.writeLine(s);
    return this.impl.readLine();
}

}  //end class VgnClient
