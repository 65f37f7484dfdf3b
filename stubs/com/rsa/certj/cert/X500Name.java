// Stand-in for RSA Cert-J's com.rsa.certj.cert.X500Name: a distinguished name, handing on to
// javax.security.auth.x500.X500Principal for the DER encoding and to javax.naming.ldap.LdapName to read it.
package com.rsa.certj.cert;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Vector;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class X500Name implements Cloneable
{
	private Vector _rdns = new Vector(); // in DER order, most significant first

	public X500Name()
	{
	}

	public X500Name(byte[] der, int offset, int special) throws NameException
	{
		try
		{
			X500Principal p = new X500Principal(new ByteArrayInputStream(der, offset, der.length - offset));
			List rdns = new LdapName(p.getName(X500Principal.RFC2253)).getRdns(); // index 0 is the most significant
			for (int i = 0; i < rdns.size(); i++)
			{
				RDN rdn = new RDN();
				for (NamingEnumeration e = ((Rdn)rdns.get(i)).toAttributes().getAll(); e.hasMore();)
				{
					Attribute a = (Attribute)e.next();
					Object value = a.get();
					rdn.addNameAVA(new AttributeValueAssertion(a.getID(), value instanceof String ? (String)value : Rdn.escapeValue(value)));
				}
				addRDN(rdn);
			}
		}
		catch (Exception e)
		{
			throw new NameException("Not a DER encoded name: " + e.getMessage());
		}
	}

	public void addRDN(RDN rdn)
	{
		_rdns.addElement(rdn);
	}

	public AttributeValueAssertion getAttribute(int type) throws NameException
	{
		for (int i = 0; i < _rdns.size(); i++)
		{
			Vector avas = ((RDN)_rdns.elementAt(i))._avas;
			for (int j = 0; j < avas.size(); j++)
				if (((AttributeValueAssertion)avas.elementAt(j)).getType() == type)
					return (AttributeValueAssertion)avas.elementAt(j);
		}
		throw new NameException("No attribute of type " + type + " in the name");
	}

	public int getDERLen(int special) throws NameException
	{
		return toPrincipal().getEncoded().length;
	}

	public void getDEREncoding(byte[] out, int offset, int special) throws NameException
	{
		byte[] der = toPrincipal().getEncoded();
		System.arraycopy(der, 0, out, offset, der.length);
	}

	public Object clone()
	{
		X500Name name = new X500Name();
		name._rdns = (Vector)_rdns.clone();
		return name;
	}

	public boolean equals(Object obj)
	{
		try
		{
			return (obj instanceof X500Name) && toPrincipal().equals(((X500Name)obj).toPrincipal());
		}
		catch (NameException e)
		{
			return false;
		}
	}

	public int hashCode()
	{
		return _rdns.size(); // equal names have as many RDNs
	}

	// RFC 2253 form: least significant RDN first
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		for (int i = _rdns.size() - 1; i >= 0; i--)
		{
			s.append(_rdns.elementAt(i));
			if (i > 0)
				s.append(',');
		}
		return s.toString();
	}

	private X500Principal toPrincipal() throws NameException
	{
		try
		{
			return new X500Principal(toString());
		}
		catch (IllegalArgumentException e)
		{
			throw new NameException(e.getMessage());
		}
	}
}
