// Stand-in for RSA Cert-J's com.rsa.certj.cert.AttributeValueAssertion: one "type=value" part of a
// distinguished name. Types as the callers number them: 0 CN, 1 C, 2 L, 3 ST, 4 O, 5 OU.
package com.rsa.certj.cert;

public class AttributeValueAssertion
{
	// contents of the X.520 object identifiers 2.5.4.3, .6, .8, .7, .10, .11
	public final static byte[] COMMON_NAME_OID = { 0x55, 0x04, 0x03 };
	public final static byte[] COUNTRY_NAME_OID = { 0x55, 0x04, 0x06 };
	public final static byte[] STATE_NAME_OID = { 0x55, 0x04, 0x08 };
	public final static byte[] LOCALITY_NAME_OID = { 0x55, 0x04, 0x07 };
	public final static byte[] ORGANIZATION_NAME_OID = { 0x55, 0x04, 0x0A };
	public final static byte[] ORGANIZATIONAL_UNIT_NAME_OID = { 0x55, 0x04, 0x0B };

	// RFC 2253 keywords of the types above, by type number
	final static String[] KEYWORDS = { "CN", "C", "L", "ST", "O", "OU" };

	private int _type;
	private String _keyword;
	private String _value;

	public AttributeValueAssertion(int type, byte[] oid, int valueTag, String value) throws NameException
	{
		if (value == null)
			throw new NameException("No value for the attribute");
		_type = type;
		_keyword = dottedOID(oid);
		_value = value;
	}

	// a part read from a name: keyword as RFC 2253 writes it (CN, ... or a dotted OID)
	AttributeValueAssertion(String keyword, String value)
	{
		_type = -1;
		for (int i = 0; i < KEYWORDS.length; i++)
			if (KEYWORDS[i].equalsIgnoreCase(keyword))
				_type = i;
		_keyword = keyword;
		_value = value;
	}

	int getType()
	{
		return _type;
	}

	public String getStringAttribute()
	{
		return _value;
	}

	// "keyword=value" in RFC 2253 form
	public String toString()
	{
		return _keyword + "=" + javax.naming.ldap.Rdn.escapeValue(_value);
	}

	private static String dottedOID(byte[] oid)
	{
		StringBuffer s = new StringBuffer();
		s.append(oid[0] / 40).append('.').append(oid[0] % 40);
		long n = 0;
		for (int i = 1; i < oid.length; i++)
		{
			n = (n << 7) | (oid[i] & 0x7F);
			if ((oid[i] & 0x80) == 0)
			{
				s.append('.').append(n);
				n = 0;
			}
		}
		return s.toString();
	}
}
