// Stand-in for RSA Cert-J's com.rsa.certj.cert.RDN: one relative distinguished name, one or more
// attribute value assertions.
package com.rsa.certj.cert;

import java.util.Vector;

public class RDN
{
	Vector _avas = new Vector();

	public void addNameAVA(AttributeValueAssertion ava)
	{
		_avas.addElement(ava);
	}

	// RFC 2253 form, several parts joined by "+"
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < _avas.size(); i++)
		{
			if (i > 0)
				s.append('+');
			s.append(_avas.elementAt(i));
		}
		return s.toString();
	}
}
