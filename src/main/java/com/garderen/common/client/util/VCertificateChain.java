/*
 * Keeps the certificates of a chain in a SmartList of VCertificate objects, filled through the
 * constructors or addCertificate and read back as encoded byte arrays, JSAFE X509Certificate
 * objects, a first element or concatenated text.
 */
package com.garderen.common.client.util;

import com.rsa.certj.cert.X509Certificate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * This class is a simple wrapper for a <code>SmartList</code> containing
 * the <code>VCertificate</code> objects of a certificate chain.
 */
public class VCertificateChain implements Serializable {
	static final long serialVersionUID = -5228584129595082689L;

	public VCertificateChain() {
		super();
		_vCerts = new SmartList(1);	   
	}

	public VCertificateChain(VCertificate cert) {
		super();
		_vCerts = new SmartList(2);
		_vCerts.add(cert);
	}

	public VCertificateChain(String fileName) throws IOException, CertificateException, VSecurityException {
		super();
		_vCerts = new SmartList(1);
		FileInputStream fis = new FileInputStream(fileName);
		// The standard X.509 factory parses every certificate in the stream, and each one is
		// wrapped as a VCertificate in the order returned.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");

		// all the file's certificates in one parse, trailing blank lines included
		for (Iterator it = cf.generateCertificates(fis).iterator(); it.hasNext();) {
			VCertificate cert = new VCertificate((java.security.cert.X509Certificate)it.next());
			addCertificate(cert);
		}

		fis.close();
	}

	public void addCertificate(VCertificate cert) {
		_vCerts.add(cert);
	}

	public byte[][] getByteArrays() throws VSecurityException {
		// Entry i of the result holds the encoding of list element i; an empty chain gives a
		// zero-length array.
		byte[][] certData = new byte[_vCerts.size()][];
		for (int i = 0; i < certData.length; i++) {
			VCertificate cert = (VCertificate) _vCerts.elementAt(i);
			certData[i] = cert.getEncoded();
		}
		return certData;
	}

	public VCertificate getFirstCertificate() {
		VCertificate cert = null;
		// Returns null rather than throwing when the chain is empty.
		if (_vCerts != null && _vCerts.size() > 0) {
			cert = (VCertificate) _vCerts.elementAt(0);
		}
		return cert;
	}

	public X509Certificate[] getRSACerts() throws VSecurityException {
		int size = _vCerts.size();
		X509Certificate[] certs = new X509Certificate[size];
		for (int i = 0; i < size; i++) {
			VCertificate cert = (VCertificate)_vCerts.elementAt(i);
			certs[i] = cert.getRSACert();
		}
		return certs;
	}

	public String getString() throws VSecurityException {
		// Each certificate's text is followed by a newline; an empty chain yields the empty
		// string.
		String s = new String();
		for (Enumeration e = _vCerts.elements(); e.hasMoreElements();) {
			VCertificate vcert = (VCertificate)e.nextElement();
			s += vcert.getCertText() + "\n";
		}
		return s;
	}

	/**
	 * Backing list, read by index through elementAt and size, and by Enumeration in getString.
	 */
	SmartList _vCerts;
}
