/*
 * Holds an X.509 certificate as its DER bytes, which are the only state that survives
 * serialization, and builds the RSA library certificate and the standard Java certificate from
 * those bytes on first use. The stream and file constructors parse through the standard X.509
 * CertificateFactory and keep its DER encoding. The byte-array and Java-certificate constructors
 * only store bytes. Failures from either library are rethrown as VSecurityException carrying just
 * the message.
 */
package com.garderen.common.client.util;

import com.rsa.certj.cert.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.util.Date;

/**
 * This class is a wrapper around the JSafe
 * <code>com.rsa.certj.cert.X509Certificate</code>
 * class, but it has been tailored to simplify its API for use by the framework.
 */
public class VCertificate implements Serializable {
	static final long serialVersionUID = -1664332641588816297L;

	public final static String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
	public final static String END_CERT   = "-----END CERTIFICATE-----";

	/**
	 * Both parsed forms are caches rebuilt from _certDERBytes, so they are transient and null
	 * again after deserialization.
	 */
	private transient X509Certificate _rsaCert;
	private transient java.security.cert.X509Certificate _javaCert;
	private byte[] _certDERBytes;

	public VCertificate(InputStream inStream) throws VSecurityException {
		super();
		readCertData(inStream);
	}

	public VCertificate(String fileName) throws VSecurityException, FileNotFoundException, IOException {
		super();
		importFromFile(fileName);
	}

	public VCertificate(java.security.cert.X509Certificate cert) throws CertificateEncodingException {
		super();
		_certDERBytes = cert.getEncoded();
	}

	/**
	 * Stores the caller's array itself without parsing it; bad bytes only show up when getRSACert
	 * or getJavaCert runs.
	 */
	public VCertificate(byte[] certDERBytes) {
		super();
		_certDERBytes = certDERBytes;
	}

	/**
	 * Compares two byte arrays element by element.
	 */
	private boolean byteArraysEqual (byte[] one, byte[] two) {
		if (one.length != two.length) return false;
		for (int i = 0; i < one.length; i++) {
			if (one[i] != two[i]) return false;
		}
		return true;
	}

	/**
	 * Overloads rather than overrides Object.equals. Certificates match when their serial number
	 * bytes and issuer names agree. Any failure, including a null argument or unparsable bytes,
	 * gives false.
	 */
	public boolean equals(VCertificate cert) {
		try {
			byte[] otherSerial = cert.getRSACert().getSerialNumber();
			if (!byteArraysEqual(getRSACert().getSerialNumber(),otherSerial)) return false;

			try {
				return cert.getRSACert().getIssuerName().equals(getRSACert().getIssuerName());
			}
			catch (Exception e) {
				return false;
			}
		}
		catch (Exception e) {
			return false;
		}
	}

	public void exportToFile(String fileName) throws IOException {
		// The writer uses the platform default charset.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fileName));
		String certText;
		try {
			// A conversion failure becomes an IOException carrying only the original message.
			certText = VBase64Util.fromDERToBase64(_certDERBytes, BEGIN_CERT, END_CERT);
		}
		catch (Exception e) {
			throw new IOException (e.getMessage());
		}
		writer.write(certText, 0, certText.length());
		writer.flush();
		writer.close();
	}

	/**
	 * Unlike exportToFile, this never throws; a conversion failure returns a fixed error message
	 * in place of the text.
	 */
	public String getCertText() {
		String certText = "";
		try {
			certText = VBase64Util.fromDERToBase64(_certDERBytes, BEGIN_CERT, END_CERT);
		}
		catch (Exception e) {
			certText = "Error reading certificate data.";
		}
		return certText;
	}

	public byte[] getEncoded() {
		return _certDERBytes;
	}

	public VDistName getIssuerName() throws VSecurityException {
		VDistName name = null;
		try {
			name = new VDistName(getRSACert().getIssuerName());
		} catch (Exception e) {
			throw new VSecurityException(e.getMessage());
		}
		return name;
	}

	public java.security.cert.X509Certificate getJavaCert() throws VSecurityException {
		if (_javaCert == null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(_certDERBytes);
			// Parsing also replaces _certDERBytes with the factory's encoding of the same
			// certificate.
			readCertData(bais);
		}
		return _javaCert;
	}

	public X509Certificate getRSACert() throws VSecurityException {
		try {
			// Parses the whole DER array once and reuses the result on later calls.
			if (_rsaCert == null) _rsaCert = new X509Certificate(_certDERBytes, 0, _certDERBytes.length);
		}
		catch (Exception e) {
			throw new VSecurityException(e.getMessage());
		}
		return _rsaCert;
	}

	public VDistName getSubjectName() throws VSecurityException {
		VDistName name = null;
		try {
			name = new VDistName(getRSACert().getSubjectName());
		} catch (Exception e) {
			throw new VSecurityException(e.getMessage());
		}
		return name;
	}

	public void importFromFile(String fileName) throws VSecurityException, FileNotFoundException, IOException {
		FileInputStream inStream = new FileInputStream(fileName);
		readCertData(inStream);
		inStream.close();
	}

	/**
	 * Checks the current time against the certificate's validity dates; any failure, including
	 * unparsable bytes, reports false.
	 */
	public boolean isValid() {
		boolean rc = false;
		try {
			rc = getRSACert().checkValidityDate(new Date());
		} catch(Exception e) {
		}
		return rc;
	}

	/**
	 * Sets _javaCert first and then _certDERBytes from it. The stream is read but not closed here;
	 * importFromFile closes its own stream.
	 */
	private void readCertData(InputStream inStream) throws VSecurityException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			_javaCert =
				(java.security.cert.X509Certificate)cf.generateCertificate(inStream);
			_certDERBytes = _javaCert.getEncoded();
		} catch (Exception e) {
			throw new VSecurityException (e.getMessage());
		}
	}
}
