/*
 * Sends one hand-built HTTP/1.1 request over a VSocket from the security configuration's socket
 * factory, then parses the status line, the headers and, for a 200 reply, a Content-Length body.
 * Callers set headers and a body, call send, then read the response accessors. send clears the
 * request headers and body after writing them, so each call needs them set again. Response fields
 * stay readable until the next send. The security helper is either passed in or built from local
 * config on the first connect, then kept for later calls.
 */
package com.garderen.common.client.util;

import com.garderen.cds.client.impl.LocalConfigImpl;
import com.garderen.common.client.cfgdata.APISecurityData;
import com.garderen.common.client.cfgdata.ConfigException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HTTPPost 
{
    /**
     * These build the request and header lines; HTTP_HDR_SEP also splits response header lines.
     */
    protected final static String HTTP_VER = "HTTP/1.1";
    protected final static String HTTP_SEP = "\r\n";
    protected final static String HTTP_HDR_SEP = ": ";

    private final static int HTTP_TIMEOUT = 15000;

    /**
     * Adding a header twice with the same key replaces the earlier value. Hashtable enumeration
     * order is unspecified, so headers are not sent in the order they were added.
     */
    protected Hashtable m_headers = new Hashtable();
    protected String m_body = null;
    protected String m_host = "127.0.0.1";
    protected int m_port = 30215;
    protected String m_url = null;

    /**
     * m_responseCode stays 0, and m_response stays "no response", until a reply brings a status
     * line.
     */
    protected int m_responseCode = 0;
    protected String m_response = "no response";
    protected Hashtable m_responseHeaders = new Hashtable();
    protected String m_responseBody = null;

    protected ISecurityConfigHelper m_configHelper = null;

    /**
     * Leaves m_configHelper null, so connect builds one from LocalConfigImpl.
     */
    public HTTPPost(String host, int port, String url)
    {
        m_host = host;
        m_port = port;
        m_url = url;
    }

    public HTTPPost(String host, int port, String url, ISecurityConfigHelper configHelper)
    {
        m_host = host;
        m_port = port;
        m_url = url;
        m_configHelper = configHelper;
    }

    /**
     * Values are URL-encoded with the platform default encoding; keys are sent as given. Pairs are
     * joined with "&&": adding ("a","x y") and then ("b","1") gives "a=x+y&&b=1".
     */
    public void addBodyValuePair(String key, String value)
    {
        if (m_body == null)
            m_body = key + "=" + URLEncoder.encode(value);
        else
            m_body = m_body + "&&" + key + "=" + URLEncoder.encode(value);
    }

    public void addHeader(String key, String value)
    {
        m_headers.put(key, value);
    }

    /**
     * Builds the helper only when none is held and stores it in the field, so later calls reuse
     * it. Throws ConfigException if LocalConfigImpl.getInstance returns null.
     */
    protected VSocket connect()
         throws IOException, ConfigException, VSecurityException
    {
        VSocket s = null;

        if (m_configHelper == null)
        {
            LocalConfigImpl lconfig = LocalConfigImpl.getInstance();
            if (lconfig == null)
                throw new ConfigException("unable to initialize config");
            m_configHelper = new APISecurityData(lconfig.getCacheFile(), lconfig.getCdsId());
            if (m_configHelper == null)
                throw new ConfigException("unable to retrieve security from config");
        }

        SecurityConfig cfg = new SecurityConfig(m_configHelper);
        if (cfg == null)
            throw new ConfigException("unable to create security from config");

        VgnSocketFactory socketFactory = cfg.getSocketFactory();
        s = (VSocket)socketFactory.createSocket(m_host, m_port, VgnSocketFactory.SOCKET_VSOCKET);
        if (s == null)
        {
            throw new IOException("failed to connect to " + m_host + ":" + m_port);
        }

        return s;
    }

    public String getBody()
    {
        return m_responseBody;
    }

    public Hashtable getHeaders()
    {
        return m_responseHeaders;
    }

    public int getResponseCode()
    {
        return m_responseCode;
    }

    public String getResponseMessage()
    {
        return m_response;
    }

    /**
     * Returns the parsed status code, or HTTP_CLIENT_TIMEOUT (408) when no status line with a
     * second token arrives.
     */
    public int send()
        throws IOException, ConfigException, VSecurityException
    {
        int retcode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;

        VSocket s = connect();
        OutputStream os = s.getOutputStream();
        BufferedReader is = new BufferedReader(new InputStreamReader(s.getInputStream()));
        if (os != null && is != null)
        {
            try
            {
                // build the request
                String type = null;
                // The method is chosen only by whether a body has been set.
                if (m_body != null)
                    type = "POST ";
                else
                    type = "GET ";
                String request = type + m_url + " " + HTTP_VER + HTTP_SEP;
                String headers = null;
                Enumeration e = m_headers.keys();
                while (e.hasMoreElements())
                {
                    String key = (String)e.nextElement();
                    String value = (String)m_headers.get(key);
                    if (key != null && value != null)
                    {
                        if (headers == null)
                            headers = key + HTTP_HDR_SEP + value + HTTP_SEP;
                        else
                            headers = headers + key + HTTP_HDR_SEP + value + HTTP_SEP;
                    }
                }
                // The length is m_body.length(), a count of chars, while getBytes below uses the
                // platform charset. The two agree only when every body char encodes to one byte,
                // as URL-encoded pairs do.
                if (m_body != null)
                {
                    if (headers == null)
                        headers = "Content-Length: " + m_body.length() + HTTP_SEP;
                    else
                        headers = headers + "Content-Length: " + m_body.length() + HTTP_SEP;
                }
                if (headers != null)
                    request = request + headers;
                else
                    request = request + HTTP_SEP;
                // With headers present, this CRLF is the blank line that ends the header block
                // before the body.
                request = request + HTTP_SEP;
                if (m_body != null)
                    request = request + m_body;

                os.write(request.getBytes());
                os.flush();

                // clear out the request fields so they don't leak into later calls,
                // and the last call's response
                m_body = null;
                m_headers.clear();
                m_responseBody = null;
                m_responseHeaders.clear();

                // get the response headers
                int numLines = 0;
                String nextLine = null;
                // Reading stops at the first empty line or at end of stream. Only the first line
                // is kept as the status line.
                while ((nextLine = is.readLine()) != null && nextLine.length() != 0)
                {
                    if (numLines == 0)
                    {
                        m_response = nextLine;
					}
                    else
                    {
                        // Only lines containing ": " are stored. The name is the first token when
                        // ':' and ' ' are each delimiters, and the value is everything after the
                        // first ": ". For example, "Content-Length: 42" is stored under
                        // "Content-Length". Keys are case-sensitive, and a repeated name keeps the
                        // last value.
                        int nAt = nextLine.indexOf(HTTP_HDR_SEP);
                        if (nAt != -1)
                        {
                            StringTokenizer hd = new StringTokenizer(nextLine, HTTP_HDR_SEP);
                            if (hd.hasMoreTokens())
                            {
                                String hdrname = null;
                                String hdrvalue = null;
                                hdrname = hd.nextToken();
                                if (hd.hasMoreTokens())
                                {
                                    hdrvalue = nextLine.substring(nAt + HTTP_HDR_SEP.length());
                                    m_responseHeaders.put(hdrname, hdrvalue);
								}
                            }
                        }
                    }
                    numLines++;
                }

                // get the response code, if a status line came with one
                if (numLines > 0)
                {
                    String version = null;
                    String ret = null;
                    // For "HTTP/1.1 200 OK" the second token is "200", so the result is 200. A
                    // non-numeric token throws NumberFormatException after the finally block
                    // closes the socket.
                    StringTokenizer rc = new StringTokenizer(m_response, " ");
                    if (rc.hasMoreTokens())
                        version = rc.nextToken();
                    if (rc.hasMoreTokens())
                        ret = rc.nextToken();
					
                    if (ret != null)
                    {
                        Integer nret = new Integer(ret);
                        m_responseCode = nret.intValue();
                        retcode = m_responseCode;
                    }
                }

                // if ok, get the body
                if (retcode == HttpURLConnection.HTTP_OK)
                {
                    String sLength = (String)m_responseHeaders.get("Content-Length");
                    if (sLength != null)
                    {
                        Integer nLength = new Integer(sLength);
                        int length = nLength.intValue();
                        if (length < 0)
                            throw new IOException("invalid Content-Length: " + sLength);
						
                        StringBuffer body = new StringBuffer();
                        // Reads in chunks of at most 4096 chars until the declared length or end
                        // of stream. Length 10000 reads up to 4096, 4096 and then 1808; length 0
                        // yields "".
                        char[] buff = new char[Math.min(length, 4096)];
						
                        int readsofar = 0;
                        while (readsofar < length)
                        {
                            int thispass = is.read(buff, 0, Math.min(buff.length, length - readsofar));
                            if (thispass == -1)
                                break;
                            body.append(buff, 0, thispass);
                            readsofar += thispass;
                        }
                        m_responseBody = body.toString();
                    }
                }
            }
            finally
            {
                // Runs on success and on any exception, so the socket is never left open by send.
                os.close();
                is.close();
                s.close();
            }
        }
        else
            throw new IOException("failed to connect to " + m_host + ":" + m_port);

        return retcode;
    }

    /**
     * Replaces any pairs added so far; a later addBodyValuePair appends to this text.
     */
    public void setBody(String body)
    {
        m_body = body;
    }
}
