package com.garderen.common.client.util;

import com.rsa.certj.cert.AttributeValueAssertion;
import com.rsa.certj.cert.NameException;
import com.rsa.certj.cert.RDN;
import com.rsa.certj.cert.X500Name;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *  This class is used to serialize an X500 DistinguishedName. It also
 *  provides a small subset of the X500Name methods. The name is serialized
 *  as DER encoded bytes.
 */
public class VDistName implements Serializable
{
  /**
   * Streams written earlier can only be read while this value stays the same.
   */
  static final long serialVersionUID = 3443873672596940810L;
  public final static String COMMON_NAME_CODE = "CN";
  public final static String COUNTRY_CODE = "C";
  public final static String STATE_CODE = "ST";
  public final static String LOCALITY_CODE = "L";
  public final static String ORGANIZATION_CODE = "O";
  public final static String ORGANIZATIONAL_UNIT_CODE = "OU";
  public final static String[] FIELD_CODES = { COMMON_NAME_CODE,
                                               COUNTRY_CODE,
                                               STATE_CODE,
                                               LOCALITY_CODE,
                                               ORGANIZATION_CODE,
                                               ORGANIZATIONAL_UNIT_CODE };
  /**
   * Filled only while writing or reading a stream. Nothing else keeps it in step with _dn.
   */
  byte[] _nameDERBytes;
  X500Name _dn;

  /**
   * The constructor
   */
  public VDistName()
  {
    _dn = new X500Name();
  }

  /**
   * The constructor
   *
   * @param dn The X500Name to use.
   */
  public VDistName( X500Name dn )
  {
    _dn = dn;
  }

  /**
   * Add a value for the field with the given code.
   *
   * @param code The code of the field whose value will be added.
   * @param value The new value of the field.
   */
  public void addValue( String code, String value ) throws VSecurityException
  {
    try
    {
      // code must not be null. An unknown code is ignored and nothing is added. Each call appends
      // an RDN; nothing here removes an earlier one for the same field.
      if( code.equals( this.COMMON_NAME_CODE ))
      {
        _dn.addRDN( createRDN( 0, AttributeValueAssertion.COMMON_NAME_OID, value ));
      }
      else if( code.equals( this.COUNTRY_CODE ))
      {
        _dn.addRDN( createRDN( 1, AttributeValueAssertion.COUNTRY_NAME_OID, value ));
      }
      else if( code.equals( this.STATE_CODE ))
      {
        // The type numbers here must match the ones in getValue(). State is 3 and locality is 2,
        // not in the FIELD_CODES order.
        _dn.addRDN( createRDN( 3, AttributeValueAssertion.STATE_NAME_OID, value ));
      }
      else if( code.equals( this.LOCALITY_CODE ))
      {
        _dn.addRDN( createRDN( 2, AttributeValueAssertion.LOCALITY_NAME_OID, value ));
      }
      else if( code.equals( this.ORGANIZATION_CODE ))
      {
        _dn.addRDN( createRDN( 4, AttributeValueAssertion.ORGANIZATION_NAME_OID, value ));
      }
      else if( code.equals( this.ORGANIZATIONAL_UNIT_CODE ))
      {
        _dn.addRDN( createRDN( 5, AttributeValueAssertion.ORGANIZATIONAL_UNIT_NAME_OID, value ));
      }
    }
    catch( NameException ex )
    {
      throw new VSecurityException( ex.getMessage() );
    }
  }

  /**
   *  Returns a cloned VDistName.
   *
   * @return Object.
   * @throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException
  {
    X500Name xn = _dn;
    // The new VDistName holds a clone of the X500Name, so adding values to the copy does not touch
    // this name.
    xn = (X500Name) _dn.clone();
    VDistName newName = new VDistName( xn );
    return newName;
  }

  /**
   * A helper method to create a RDN .
   *
   * @param type The X500Name attribute type.
   * @param oid The byte[] providing the oid.
   * @param value The attribute value.
   * @return RDN
   */
  private RDN createRDN( int type, byte[] oid, String value ) throws NameException
  {
    AttributeValueAssertion ava = new AttributeValueAssertion(type, oid, 4864, value);
    RDN rdn = new RDN();
    rdn.addNameAVA(ava);
    return(rdn);
  }

  /**
   * Compare this VDistName with the given argument.
   *
   * @param obj The Object this VDistName is being compared with.
   * @return boolean
   */
  public boolean equals( Object obj )
  {
    if(!( obj instanceof VDistName ))
    {
      return false;
    }
    
    VDistName other = (VDistName) obj;
    // Equality is decided entirely by the X500Name.
    boolean rc = getX500Name().equals( other.getX500Name() );

    return rc;
  }

  /**
   * Get the value of the field called "CN".
   *
   * @return String
   */
  public String getCN()
  {
    return getValue( this.COMMON_NAME_CODE );
  }

  /**
   * Get the value of the field called "C".
   *
   * @return String
   */
  public String getCountry()
  {
    return getValue( this.COUNTRY_CODE );
  }

  /**
   * Return the DER encoding of the DN.
   *
   * @return Byte[]
   */
  private byte[] getDERBytes()
  {
    byte[] nameBytes = null;
    try
    {
      // Any exception is swallowed. If getDERLen throws, null is returned and writeObject writes
      // null.
      nameBytes = new byte[ _dn.getDERLen( 0 ) ];
      _dn.getDEREncoding( nameBytes, 0, 0 );
    }
    catch( Exception e )
    {
    }
    return nameBytes;
  }

  /**
   * Get the value of the field called "L".
   *
   * @return String
   */
  public String getLocality()
  {
    return getValue( LOCALITY_CODE );
  }

  /**
   * The method returns the fields of the VDistName that have non-null values,
   * separated by ", ". For example, the string returned may read: "CN=Ted, C=US".
   *
   * @return String
   */
  public String getNonEmptyFields()
  {
    String s = new String("" );

    if( getCN() != null )
    {
      s += "CN=" + getCN() + ", ";
    }

    if( getCountry() != null )
    {
      s += "C=" + getCountry() + ", ";
    }

    if( getState() != null )
    {
      s += "ST=" + getState() + ", ";
    }

    if( getLocality() != null )
    {
      s += "L=" + getLocality() + ", ";
    }

    if( getOrganization() != null )
    {
      s += "O=" + getOrganization() + ", ";
    }

    if( getOrganizationalUnit() != null )
    {
      s += "OU=" + getOrganizationalUnit() + ", ";
    }

    // Drops the trailing ", " after the last field. For example, "CN=Ted, C=US, " becomes "CN=Ted,
    // C=US". With no fields set, the result is "".
    if( s.length() > 2 )
    {
      s = s.substring( 0, s.length() - 2 );
    }

    return s;
  }

  /**
   * Get the value of the field called "O".
   *
   * @return String
   */
  public String getOrganization()
  {
    return getValue( ORGANIZATION_CODE );
  }

  /**
   * Get the value of the field called "OU".
   *
   * @return String
   */
  public String getOrganizationalUnit()
  {
    return getValue( ORGANIZATIONAL_UNIT_CODE );
  }
 
    /**
   * The method returns the fields of the VDistName value in a comma delimited 
   * format. 
   *
   * @return String
   */
  public String getSingleLineString()
  {
    // A missing field appears as the text "null", so every result has exactly five commas.
    String s = getCN() + "," + 
               getCountry() + "," + 
               getState() + "," +
               getLocality() + "," +
               getOrganization() + "," +
               getOrganizationalUnit();

    return s;
  }

  /**
   * Get the value of the field called "ST".
   *
   * @return String
   */
  public String getState()
  {
    return getValue( STATE_CODE );
  }

  /**
   * Used by getValue(String)
   *
   * @param type The X500Name attribute type.
   * @return String
   */
  private String getStringAttribute( int type ) throws NameException
  {
    AttributeValueAssertion ava = _dn.getAttribute( type );
    return ava.getStringAttribute();
  }

  /**
   * Used by methods to get the value of the field.
   *
   * @param code The code of the field.
   * @return String, or null if the code is unknown or the value can't be read.
   */
  public String getValue( String code )
  {
    // Stays null for an unknown code or when the library throws NameException. A
    // NullPointerException is not caught here.
    String value = null;

    try
    {
      if( code.equals( this.COMMON_NAME_CODE ))
      {
        value = getStringAttribute( 0 );
      }
      else if( code.equals( this.COUNTRY_CODE ))
      {
        value = getStringAttribute( 1 );
      }
      else if( code.equals( this.STATE_CODE ))
      {
        value = getStringAttribute( 3 );
      }
      else if( code.equals( this.LOCALITY_CODE ))
      {
        value = getStringAttribute( 2 );
      }
      else if( code.equals( this.ORGANIZATION_CODE ))
      {
        value = getStringAttribute( 4 );
      }
      else if( code.equals( this.ORGANIZATIONAL_UNIT_CODE ))
      {
        value = getStringAttribute( 5 );
      }
    }
    catch( NameException e )
    {
    }

    return value;
  }

  /**
   * Return the java representation of this VDistName.
   *
   * @return X500Name.
   */
  public X500Name getX500Name()
  {
    return _dn;
  }

  /**
   * Initialize the name from its DER encoding.
   *
   * @param nameDERBytes the bytes that make up this VDistName.
   */
  private void init( byte[] nameDERBytes ) throws VSecurityException
  {
    try
    {
      _dn = new X500Name( nameDERBytes, 0, 0 );
    }
    catch( Exception e )
    {
      throw new VSecurityException( e.getMessage() );
    }
  }

  /**
   * This method returns true only if all of the fields in this VDistName with
   * non-null values equal the corresponding fields in the given VDistName.
   * The fields compared are CN, C, ST, L, O & OU.
   *
   * @param other The VDistName to compare with.
   * @return boolean
   */
  public boolean matchesNonEmptyFields( VDistName other )
  {
    // A field that is null here acts as a wildcard. Because of this, a.matchesNonEmptyFields(b)
    // can be true while b.matchesNonEmptyFields(a) is false.
    if(( getCountry() != null ) &&
       (( other.getCountry() == null ) ||
        (!getCountry().equals( other.getCountry()))))
    {
      return false;
    }

    if(( getState() != null ) &&
       (( other.getState() == null ) ||
        (!getState().equals( other.getState()))))
    {
      return false;
    }

    if(( getLocality() != null ) &&
       (( other.getLocality() == null ) ||
        (!getLocality().equals( other.getLocality()))))
    {
      return false;
    }

    if(( getOrganization() != null ) &&
       (( other.getOrganization() == null ) ||
        (!getOrganization().equals( other.getOrganization()))))
    {
      return false;
    }

    if((getOrganizationalUnit() != null ) &&
       (( other.getOrganizationalUnit() == null ) ||
        (!getOrganizationalUnit().equals( other.getOrganizationalUnit()))))
    {
      return false;
    }

    // Common names are compared with spaces removed.
    if( getCN() != null )
    {
      if( other.getCN() == null )
      {
        return false;
      }

      // Only space characters are removed, so "Ted Smith" matches "TedSmith". Case still matters.
      String myNameNoSpaces = StringUtil.replace( getCN(), " ", "" );
      String otherNameNoSpaces = StringUtil.replace( other.getCN(), " ", "" );

      if( !myNameNoSpaces.equals( otherNameNoSpaces ))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * The readObject() method is responsible for reading from the stream and
   * restoring the classes fields.
   *
   * @param in The stream to read from.
   */
  private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
  {
    // Reads exactly the single object that writeObject writes. The two methods must stay paired.
    _nameDERBytes = (byte[]) in.readObject();

    try
    {
      init( _nameDERBytes );
    }
    catch( VSecurityException e )
    {
      // Rethrown as IOException so that a bad encoding fails deserialization instead of leaving
      // _dn unset.
      throw new IOException( e.getMessage() );
    }
  }

  /**
   * The method returns the values of the fields CN, C, ST, L, O and OU,
   * separated by "\n".
   *
   * @return String
   */
  public String toString()
  {
    // Missing fields print as "null", so there are always six lines.
    String s =
        getCN() + "\n" +
        getCountry() + "\n" +
        getState() + "\n" +
        getLocality() + "\n" +
        getOrganization() + "\n" +
        getOrganizationalUnit();

    return s;
  }

  /**
   * The writeObject() method is responsible for writing the state of the object
   * for its particular class so that the corresponding readObject() method can
   * restore it.
   *
   * @param out The stream to write to.
   */
  private void writeObject( ObjectOutputStream out ) throws IOException
  {
    // Only the DER bytes are written, not the default field data. readObject rebuilds _dn from
    // them.
    _nameDERBytes = getDERBytes();
    out.writeObject( _nameDERBytes );
  }

}
