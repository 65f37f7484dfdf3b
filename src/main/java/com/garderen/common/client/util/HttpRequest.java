/*
 * Sends one HTTP GET through a socket from the given factory and keeps the raw reply and its
 * status code. The constructor picks the target: with a proxy host it connects to the proxy and
 * puts the full absolute URL in the request line, otherwise it connects directly and sends the
 * relative path. Call connect before getResponse or getResponseCode, which otherwise return null
 * and zero.
 */
package com.garderen.common.client.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * This class makes HTTP requests based on the location given and delimiters
 * provided.
 */
public class HttpRequest {

	private static final boolean debug = false;
	private static final int DEFAULT_TIMEOUT = 15000;
	
	private String _host;
	private int _port;
	private String _url;
	private int _responseCode;
	private String _response;
	private int _socketType;
	private String _version;
	private String _header;
	private String _delimiter;

	public HttpRequest(String host, int port, String relativeURL) {
		this(host, port, null, 0, VgnSocketFactory.SOCKET_VSOCKET, relativeURL, "1.0", "", "\n");
	}

	public HttpRequest(	
		final String host,
		final int port,
		final String proxyHost,
		final int proxyPort,
		final int vgnSocketType,
		final String relativeURL,
		final String httpVersion,
		final String headers,
		final String delimiter)
	{
		// With a proxy the socket type is forced to normal, whatever type was passed.
		if (proxyHost != null) {
			_host = proxyHost;
			_port = proxyPort;
			_url = "http://" + host + ":" + port + relativeURL;
			_socketType = VgnSocketFactory.SOCKET_NORMAL;
		} else {
			_host = host;
			_port = port;
			_socketType = vgnSocketType;
			_url = relativeURL;
		}
		_version = httpVersion;
		_header = headers;
		_delimiter = delimiter;
	}

	public void connect(VgnSocketFactory socketFactory) throws IOException, VSecurityException {
		// Open socket connection
		VSocket s = (VSocket)socketFactory.createSocket(_host, _port, _socketType);
	
		// Create the request string
		String request = "GET " + _url + " HTTP/" + _version;
		if (_header.length() > 0)
			request = request + _delimiter + _header;
		// Two delimiters end the header block; with the default newline the request reads GET /x
		// HTTP/1.0 followed by a blank line.
		request = request + _delimiter + _delimiter;
		
		// Send the request
		OutputStream os = s.getOutputStream();
		os.write(request.getBytes());
		os.flush();

		// Get the response
		InputStream is = s.getInputStream();
		long timeout = DEFAULT_TIMEOUT;
		int avail;
		long start = System.currentTimeMillis();
		// Polls every 100 ms until bytes are available, failing once more than 15000 ms pass; an
		// interrupt is ignored and polling goes on.
		while ((avail = s.inputStreamAvailable()) == 0) {
			long now = System.currentTimeMillis();
			if (now - start > timeout)
				throw new IOException("Timeout waiting for response");
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}

		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The buffer is sized by the first available count, so each later read takes at most that
		// many bytes.
		final byte[] buf = new byte[avail];
		for (int n; (n = is.read(buf)) != -1;) // the whole response: the server closes after it
			data.write(buf, 0, n);
		final String response = data.toString();
		
		// Parse the response
		String protocol = null;
		String statusString = null;
		int status = 0;
		StringTokenizer st = new StringTokenizer(response, " ");
		if (st.hasMoreTokens())
			protocol = st.nextToken();
		if (st.hasMoreTokens())
			statusString = st.nextToken();
		// The second space-separated token is the status, e.g. 200 from HTTP/1.0 200 OK.
		status = Integer.parseInt(statusString);
		
		// Save the response and code
		_responseCode = status;
		_response = response;
		
		// Clean up
		os.close();
		is.close();
		s.close();
	}

	public String getResponse() {
		return _response;
	}

	public int getResponseCode() {
		return _responseCode;
	}

}
