package com.garderen.common.client.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is a simple wrapper for a <code>java.util.Vector</code> containing
 * a list of <code>VCertificate</code> objects without duplicates.
 */
public class VCertificateList {
    
	private Vector _list = new Vector();

	public VCertificateList() {
		super();
	}

	public void addCertificate(VCertificate cert) {
		if (_list == null) _list = new Vector(2);

		Enumeration e = _list.elements();
		while (e.hasMoreElements()) {
			VCertificate vCert = (VCertificate)e.nextElement();
			if (cert.equals(vCert)) return;
		}
		_list.addElement(cert);
	}

	public Vector getCertificates() {
		return _list;
	}

	public void removeAll() {
		if (_list != null) _list.removeAllElements();
	}

	public void setCertificates(Vector list) {
		_list = list;
	}
}
