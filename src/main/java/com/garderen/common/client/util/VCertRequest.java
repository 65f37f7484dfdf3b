/*
 * Holds a PKCS#10 certificate request as DER bytes, which are the only state serialized, plus a
 * transient parsed PKCS10CertRequest that getPKCSRequest rebuilds on demand. A request comes
 * either from an existing object, whose DER encoding is taken at construction, or from a Base64
 * file read by importFromFile. getText and exportToFile turn the DER back into text between the
 * NEW CERTIFICATE REQUEST tags.
 */
package com.garderen.common.client.util;

import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.PKCS10CertRequest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

/**
 * This class provides a simple way of handling PKCS#10 certificate requests.
 */
public class VCertRequest implements Serializable {
	static final long serialVersionUID = -374907811030146375L;

	public static final String BEGIN_REQUEST = "-----BEGIN NEW CERTIFICATE REQUEST-----";
	public static final String END_REQUEST = "-----END NEW CERTIFICATE REQUEST-----";

	public VCertRequest(PKCS10CertRequest certRequest) throws VSecurityException {
		_pkcsCertRequest = certRequest;
		try {
			// getDERLen gives the exact size, so the array holds only the encoding that
			// getDEREncoding writes at offset 0.
			_certRequestDER = new byte[_pkcsCertRequest.getDERLen(0)];
			_pkcsCertRequest.getDEREncoding(_certRequestDER, 0, 0);
		} catch (Exception ex) {
			throw new VSecurityException (ex.getMessage());
		}
	}

	public VCertRequest(String fileName) throws IOException, VSecurityException {
		// The DER must be loaded first, because getPKCSRequest parses it when no object is held.
		importFromFile(fileName);
		try {
			_pkcsCertRequest = getPKCSRequest();
		} catch (Exception e) {
			throw new VSecurityException (e.getMessage());
		}
	}

	public void exportToFile(String fileName) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(fileName));
		String certText;
		try {
			certText = getText();
		} catch (VSecurityException e) {
			throw new IOException (e.getMessage());
		}
		writer.write(certText, 0, certText.length());
		writer.flush();
		writer.close();
	}

	private PKCS10CertRequest getPKCSRequest() throws CertificateException {
		// After deserialization the transient field is null, so the request is parsed again from
		// _certRequestDER and cached.
		if (_pkcsCertRequest == null)
			_pkcsCertRequest = new PKCS10CertRequest(_certRequestDER, 0, 0);
		return _pkcsCertRequest;
	}

	public VDistName getSubjectName() throws VSecurityException {
		VDistName name = null;
		try {
			name = new VDistName(getPKCSRequest().getSubjectName());
		} catch (Exception e) {
			throw new VSecurityException(e.getMessage());
		}
		return name;
	}

	public String getText() throws VSecurityException {
		String request = null;
		try {
			request = VBase64Util.fromDERToBase64(_certRequestDER,
						BEGIN_REQUEST,
						END_REQUEST);
		}
		catch (Exception e) {
			throw new VSecurityException(e.getMessage());
		}
		return request;
	}

	public void importFromFile(String fileName) throws IOException, VSecurityException {
		FileInputStream fis = new FileInputStream(fileName);

		try {
			// available() is taken as the whole file size, and the bytes are read one at a time
			// into the buffer before decoding.
			int size = fis.available();
			byte[] base64Data = new byte[size];
			for (int i = 0; i < size; i++) base64Data[i] = (byte)fis.read();
			_certRequestDER = VBase64Util.fromBase64ToDER(base64Data);
		} finally {
			fis.close();
		}
	}

	/**
	 * Only the DER array is restored; the parsed request stays null until getPKCSRequest is next
	 * called.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		_certRequestDER = (byte[])in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(_certRequestDER);
	}

	byte[] _certRequestDER;
	transient PKCS10CertRequest _pkcsCertRequest;
}
