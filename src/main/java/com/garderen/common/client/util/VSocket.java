package com.garderen.common.client.util;

import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.ssl.SSLParams;
import com.rsa.ssl.SSLSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 *  This Class implements Vignette Cryptographic services on top of Sun's generic
 *  networking Socket class. It wraps a normal socket and optionally an SSL socket
 *  and delegates all calls to whichever of the two is currently in use.
 */
public class VSocket extends Socket
{
  /**
   * creates a VSocket from a Socket object
   * @param s the socket object to be wrapped
   */
  public VSocket(Socket s)
  {
    _currentSocket=s;
    _normalSocket=s;
    _sslSocket=null;
  }

  /**
   * creates a VSocket from a Socket and an SSL socket object
   * @param s the socket object to be wrapped
   * @param sslSocket the ssl socket object
   * @param params the ssl protocol parameters
   */
  public VSocket(Socket s,SSLSocket sslSocket,SSLParams params)
  {
    _sslSocket=sslSocket;
    _currentSocket=_sslSocket;
    _normalSocket=s;
    _sslParams=params;
  }

  /**
   * closes the socket
   */
  public void close() throws IOException
  {
    _currentSocket.close();
  }

  /**
   * makes the normal Socket the current socket
   */
  public void useNormalSocket()
  {
    _currentSocket=_normalSocket;
  }
  /**
   * makes the SSL socket the current socket
   * @exception VSecurityException when no SSL socket exists
   */
  public void useSSLSocket() throws VSecurityException
  {
    if (_currentSocket==_sslSocket)
    {
      return;
    }
    if (_sslSocket==null)
    {
        throw new VSecurityException("No SSL Socket exists");
    }
      _currentSocket=_sslSocket;
  }

  /** returns the Internet Address of the socket connection
   */
  public InetAddress getInetAddress()
  {
    return _currentSocket.getInetAddress();
  }
  /**
   * returns the input stream of the socket connection 
   */
  public InputStream getInputStream() throws IOException
  {
    return _currentSocket.getInputStream();
  }
  /**
   * returns the local address of the socket connection
   */
  public InetAddress getLocalAddress()
  {
    return _currentSocket.getLocalAddress();
  }
  /**
   * returns the local port of the socket conenction
   */
  public int getLocalPort()
  {
    return _currentSocket.getLocalPort();
  }
  /**
   * returns the output stream of the socket connection
   */
  public OutputStream getOutputStream() throws IOException
  {
    return _currentSocket.getOutputStream();
  }

  /**
   * returns the port of the socket connection
   */
  public int getPort()
  {
    return _currentSocket.getPort();
  }
  /**
   * returns the receive buffer size of the socket connection
   */
  public int getReceiveBufferSize() throws SocketException
  {
    return _currentSocket.getReceiveBufferSize();
  }

  /**
   * returns the send buffer size of the socket connection
   */
  public int getSendBufferSize() throws SocketException
  {
    return _currentSocket.getSendBufferSize();
  }
  /**
   * returns the soLinger value of the socket for this connection
   */
  public int getSoLinger() throws SocketException
  {
    return _currentSocket.getSoLinger();
  }
  /**
   * returns the value of the soTimeout
   */
  public int getSoTimeout() throws SocketException
  {
    return _currentSocket.getSoTimeout();
  }
  /**
   * returns the whether Nagle's algorithm is turned off
   */
  public boolean getTcpNoDelay() throws SocketException
  {
    return _currentSocket.getTcpNoDelay();
  }
  /**
   * sets the socket receive buffer size
   */
  public void setReceiveBufferSize(int size) throws SocketException
  {
    _currentSocket.setReceiveBufferSize(size);
  }
  /**
   * sets the socket send buffer size
   */
  public void setSendBufferSize(int size) throws SocketException
  {
    _currentSocket.setSendBufferSize(size);
  }
  /**
   * sets the socket soLinger option
   */
  public void setSoLinger(boolean on,int linger) throws SocketException
  {
    _currentSocket.setSoLinger(on,linger);
  }
  /**
   * sets the timeout value associated with the socket connection
   */
  public void setSoTimeout(int timeout) throws SocketException
  {
    _currentSocket.setSoTimeout(timeout);
  }
  /**
   * sets Nagle's algorithm
   @param on if true then disables Nagle's algorithm
   */
  public void setTcpNoDelay(boolean on) throws SocketException
  {
    _currentSocket.setTcpNoDelay(on);
  }

  /**
   * returns a string representing the socket connection
   */
  public String toString()
  {
    return _currentSocket.toString();
  }


  /**
   * returns if this is using SSL sockets. Note that this method is
   * used to check if SSL sockets are enabled and not if the current
   * socket in use is encrypted
   * @return true if SSL is being used
   */
  public boolean isSSLSocket()
  {
    if (_sslSocket!=null)
      return true;
    return false;
  }

  /**
   * returns the number of bytes currently available for reading in the inputstream
   * 
   * @return the number of bytes that can be read without blocking
   * @exception IOException if an I/O error occurred
   */
  public int inputStreamAvailable() throws IOException
  {
    //always read from the normal socket
    InputStream is=_normalSocket.getInputStream();
    return is.available();
  }

  /**
   * checks if the current socket is encrypted
   *
   * @return true if the current socket is encrypted
   */
  public boolean isEncrypted()
  {
    if (_sslSocket!=null && _currentSocket==_sslSocket)
      return true;
    return false;
  }

  /**
   * returns the server certificate of the SSL session
   * @return the server certificate or null if no SSL socket exists or the peer sent no certificate
   */
  public VCertificate getServerCert() throws IOException
  {
    if (!isSSLSocket()) return null;

    if (_serverCert!=null) return _serverCert;

    X509Certificate[] certs=_sslSocket.getPeerCertificateChain();
    if (certs==null || certs.length==0) return null;
    int i=0;
    X509Certificate cert=certs[i];
    int derLen=cert.getDERLen(0);
    byte[] encoding=new byte[derLen];
    try
    {
      cert.getDEREncoding(encoding,0,0);
    }
    catch (CertificateException ce)
    {
      throw new IOException("Certificate Exception");
    }
    _serverCert=new VCertificate(encoding);
    return _serverCert;
  }

  /**
   * adds the certificate chain and key of the given key pair to the SSL
   * parameters and renegotiates the SSL session
   * @exception VSecurityException when no SSL socket exists or renegotiation fails
   */
  public void doHandshake(VKeyPair keyPair) throws VSecurityException
  {
    if (_sslSocket==null)
      throw new VSecurityException("No sslSocket exists");
    try
    {
      JSAFE_PrivateKey pkey=keyPair.getKey().getJSAFEKey(null);
      X509Certificate[] certs=keyPair.getCertificateChain().getRSACerts();
      _sslParams.addCertificateChainAndKey(certs,pkey);
      _sslSocket.renegotiate(_sslParams);
    }
    catch (Exception e)
    {
      throw new VSecurityException(e.getMessage());
    }
  }

  // PRIVATE DATA MEMBERS

  private Socket _currentSocket;  // this is the socket that is presently in use, i.e either normal or SSL
  private Socket _normalSocket; // normal sockets have always access to this
  private SSLSocket _sslSocket; // SSL sockets have access to this, might be null
  private VCertificate _serverCert; // server certificate, cache it in case its called twice
  private SSLParams _sslParams;
}
