package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DateAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ExpAttr;
import com.garderen.common.client.util.IntAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.Pr;
import com.garderen.common.client.util.StringAttr;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.StringUtil;
import com.garderen.common.client.util.VDate;
import com.garderen.common.client.util.VKeyPair;
import com.garderen.common.client.util.VSecurityException;

import java.util.Enumeration;
import java.util.Locale;

/**
 * Composition BOB client.
 * 
 * @see BobConnection
 */
final public class BobClient extends VgnClient
{
/**
 * @param type Connection type
 * @throws BobException
 */
   public BobClient( BobConnection cxn , String host , int port , ConnectionType type ) throws BobException
   {
      super( cxn , host , port , type );
   }

/**
 *
 * @param oid
 * @param attr
 * @param val
 * @param modcount
 * @throws BobException
 */
   protected void appendAttrX( String oid , String attr , BobAttr val , int modcount ) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.APPEND_ATTR );
      req.add( oid );
      req.add( attr );
      req.add( val );

      // Wrapped in LockX with lock and unlock around it. resp is the sub-request reply, so its
      // result is at index 2.
      ListAttr resp = sendRequestX( oid , modcount , req );
      BobAttr reply = resp.elementAt(2);
      if (reply instanceof ErrorAttr)
      {
         throw new BobException("AppendAttrX " + oid + " " + attr + " " + val + ": ", (ErrorAttr)reply);
      }
   }

/**
 * @param type Object type
 * @return Object dict holding type, oid.
 * @throws BobException
 */
   public DictAttr createObj( String type ) throws BobException
   {
      return createObj(type, null);
   }

/**
 * @param type  Object type
 * @param dict Object dict
 * @return Object dict holding type, oid.
 * @throws BobException
 */
   public DictAttr createObj( String type , DictAttr dict ) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.CREATE_OBJ );
      req.add( type );
      // Without a dict the request is just [CREATE_OBJ, type].
      if( dict != null )
         req.add( dict );

      ListAttr resp = sendRequest( req );
      BobAttr val = resp.elementAt(2);

      if ( val instanceof ErrorAttr ) {
         throw new BobException( "CreateObj " + type + ": " , (ErrorAttr) val );
      }
      // Slot 2 holds the new oid and slot 3 the new object's dict. The oid is added to that dict
      // under OID. The dict returned is the server's, not the one the caller passed in.
      String oid = ( (StringAttr) val ).getValue();
      dict = resp.dictAt(3);
      dict.put( BobStrings.OID , oid );
      return dict;
   }

/**
 * @param oid oid of the object to delete
 * @throws BobException
 */
   public void deleteObj(String oid) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add(BobStrings.DELETE_OBJ);
      req.add(oid);
      ListAttr resp = sendRequest(req);
      BobAttr val = resp.elementAt(2);
      if (val instanceof ErrorAttr) {
         throw new BobException("DeleteObj " + oid + ": ", (ErrorAttr)val);
      }
   }

/**
 *
 * Gets one attribute from several objects in a single request.
 * @param oids
 * @param attr
 * @return DictAttr
 * @throws BobException
 */
   public DictAttr getAttr( StringList oids, String attr ) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.GET_ATTR );
      req.add( oids.toListAttr() );
      req.add( attr );
      ListAttr resp = sendRequest( req );
      BobAttr val = resp.elementAt(2);
      if ( val instanceof ErrorAttr ) {
         throw new BobException( "GetAttrs (" + oids + ") (" + attr + "): ", (ErrorAttr) val );
      }
      return ((DictAttr)val);
   }

/**
 * @param oid The object's ID
 * @param attr The name of the attribute to get
 * @return value of specified attribute, or null if it didn't exist
 * @throws BobException
 */
   public BobAttr getAttr(String oid, String attr) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add(BobStrings.GET_ATTR);
      req.add(oid);
      req.add(attr);
      try
      {
         req = sendRequest(req);
      } catch (BobException e)
      {
         // BOB_NOATTR yields null whether it arrives as an exception or as an error reply. Every
         // other error is thrown.
         if (e.code == ErrorAttr.BOB_NOATTR)
            return null;
         throw e;
      }
      BobAttr val = req.elementAt(2);
      if (val instanceof ErrorAttr) {
         ErrorAttr em = (ErrorAttr)val;
         if (em.code != ErrorAttr.BOB_NOATTR)
            throw new BobException("GetAttr " + oid + " " + attr + ": ", em);
         return null;
      }
      return val;
   }

/**
 * @param oids The object IDs
 * @param attrs The names of the attributes to get
 * @return DictAttr containing the values of the specified attributes
 * @throws BobException
 */
   public DictAttr getAttrs( StringList oids , StringList attrs ) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.GET_ATTR );
      req.add( oids.toListAttr() );
      req.add( attrs );
      ListAttr resp = sendRequest( req );
      BobAttr val = resp.elementAt(2);
      if ( val instanceof ErrorAttr ) {
         throw new BobException( "GetAttrs (" + oids + ") (" + attrs + "): " , (ErrorAttr) val );
      }
      DictAttr resD = (DictAttr) val;
      // With one attribute the server replies oid -> value rather than oid -> {attr=value}. For
      // example, oids [a, b] with attrs [title] and reply {a=X, b=Y} becomes {a={title=X},
      // b={title=Y}}.
      if( attrs.size() == 1 )
      {
         // With only one attribute we need to complete the structure of the
         // reply to match with what we asked for. For all ids, we need a
         // dict of {attr=val}. We want a return value for every oid we specify.
         String attr = attrs.stringAt( 0 );
         // This walks the requested oids, not the reply's keys. Each requested oid gets an entry,
         // holding whatever get returns for an oid missing from the reply.
         for( Enumeration e = oids.elements() ; e.hasMoreElements() ; )
         {
            String id = (String) e.nextElement();
            BobAttr out = resD.get( id );
            DictAttr objD = new DictAttr();
            objD.put( attr , out );
            resD.put( id , objD );
         }
      }
      return resD;
   }

/**
 * @param oid The object's ID
 * @param attrs the attribute names to get
 * @return DictAttr containing the values of the specified attributes
 * @throws BobException
 */
   public DictAttr getAttrs(String oid, StringList attrs)
      throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.GET_ATTR );
      req.add( oid );
      req.add( attrs );
      try {
         req = sendRequest(req);
      } catch (BobException e) {
         if (e.code == ErrorAttr.BOB_NOATTR)
            return null;
         throw e;
      }
      // A missing attribute can come back as a thrown BOB_NOATTR, which yields null. It can also
      // come back as an in-band error, which yields a dict mapping the first requested attribute
      // to nil.
      BobAttr val = req.elementAt(2);
      DictAttr res;
      if ( val instanceof ErrorAttr ) {
         ErrorAttr ea = (ErrorAttr)val;
         if (ea.code != ErrorAttr.BOB_NOATTR)
            throw new BobException("GetAttr " + oid + " " + attrs + ": ", ea);
         res = new DictAttr();
         res.put(attrs.stringAt(0), NilAttr.nil);
      } else if( attrs.size() == 1 ) {
         res = new DictAttr();
         res.put( attrs.stringAt(0), val );
      }
      else
      {
         // Several attributes come back as a dict. Per-attribute errors in it are turned into nil
         // rather than thrown.
         res = (DictAttr) val;
         res.setErrorsToNil();
      }
      return res;
   }

/**
 * Gets the attributes of an object and subscribes to changes of the
 * given attributes in one request.
 * Returns a dict with the values of the specified attributes.
 * Sends a Multi to satisfy getAttr () and subscribe ().
 */
   public DictAttr getAttrsAndSubscribe( String oid,
                                         StringList getAttrs,
                                         StringList subscribeAttrs)
      throws BobException
   {
      // Build and send a Multi with [GetAttr] and [NotifyAdd] in it.
      //
      ListAttr getAttrReq = new ListAttr();
      getAttrReq.add( BobStrings.GET_ATTR );
      getAttrReq.add( oid );
      getAttrReq.add( getAttrs );

      ListAttr notifyAddReq = new ListAttr();
      notifyAddReq.add( BobStrings.NOTIFY_ADD_FOR);
      // The subscription is made for the connection's informer id.
      notifyAddReq.add( cxn.getInformerId());
      notifyAddReq.add( oid );
      // Use an empty list rather than nil.
      notifyAddReq.add( subscribeAttrs.toListAttr() );

      // Sends [MULTI, getAttrReq, notifyAddReq]. Slot 2 of the reply is the GetAttr reply and slot
      // 3 the NotifyAdd reply, each a full reply list.
      ListAttr multiReq = new ListAttr();
      multiReq.add( BobStrings.MULTI);
      multiReq.add( getAttrReq );
      multiReq.add( notifyAddReq );

      // Send the multi to satisfy getAttr and subscribe on one object.
      ListAttr resp;
      try
      {
         resp = sendRequest( multiReq );
      }
      catch (BobException e)
      {
         throw e;
      }

      BobAttr getAttrResp = resp.elementAt(2);
      // A GetAttr failure throws before the NotifyAdd reply is looked at.
      if ( getAttrResp instanceof ErrorAttr ) {
         throw new BobException(
            getAttrReq + ": ",
            (ErrorAttr)getAttrResp );
      }

      BobAttr notifyAddResp = resp.elementAt(3);

      DictAttr rc;
      // this block is copied from regular GetAttr
      {
	 // The value sits at index 2 of the GetAttr sub-reply, as in a direct GetAttr.
	 ListAttr getAttrL = (ListAttr)getAttrResp;
         BobAttr val = getAttrL.elementAt(2);
	 if ( val instanceof ErrorAttr ) {
            ErrorAttr ea = (ErrorAttr)val;
            if (ea.code != ErrorAttr.BOB_NOATTR)
               throw new BobException("GetAttr " + oid + " " + getAttrs + ": ", ea);
            rc = new DictAttr();
            rc.put(getAttrs.stringAt(0), NilAttr.nil);
         } else if( getAttrs.size() == 1 ) {
            rc = new DictAttr();
            rc.put( getAttrs.stringAt(0), val );
         }
         else
         {
            rc = (DictAttr) val;
            rc.setErrorsToNil();
         }
      }

      if( notifyAddResp instanceof ErrorAttr )
      {
         ErrorAttr ea = (ErrorAttr) notifyAddResp;
	 // Only code -1 with the exact message "Unknown Request" takes the fallback. In that case the
	 // values are still returned and the subscription goes through oldNotifySet instead. Any other
	 // error throws, and the values already read are discarded.
	 if( ea.code == -1 && ea.msg.equals( "Unknown Request" ) )
	 {
	    // Couldn't handle the subscribe.
	    String em = "Server does not support %{REQUEST}";
	    em = StringUtil.replace( em, "%{REQUEST}", notifyAddReq.stringAt(0) );
	    Pr.errn(em);
	    Pr.errn( "Please use a newer server or an older client.");
	    // we fix this by using the old notify code
	    cxn.oldNotifySet( oid, subscribeAttrs, true);
	 }
	 else
	 {
	    throw new BobException( notifyAddReq + ": ", ea );
         }
      }

      return rc;
   }

/**
 * @param campOID The object ID of the campaign to get.
 * @return ListAttr containing the values of the specified attributes.
 * @throws BobException
 */
   public ListAttr getCampaignFeedback( String campOID ) throws BobException
   {
      // A null oid returns null without sending a request.
      if( campOID == null )
         return null;

      ListAttr req = new ListAttr();
      req.add( BobStrings.GET_CAMPAIGN_FEEDBACK );
      req.add( campOID );
      req = sendRequest( req );
      BobAttr val = req.elementAt(2);
      if ( val instanceof ErrorAttr ) {
         throw new BobException("GetCampaignFeedback: " , (ErrorAttr)val );
      }
      return (ListAttr)val;
   }

/**
 * @param node The node of the configuration tree to get.
 * @return ListAttr
 * @throws BobException
 */
   public ListAttr getConfigNodes( String node ) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.GET_CONFIG_NODES );
      req.add( node );
      req = sendRequest( req );
      BobAttr val = req.elementAt(2);
      if ( val instanceof ErrorAttr ) {
         throw new BobException("GetConfigNodes: " , (ErrorAttr)val );
      }
      return (ListAttr)val;
   }

/**
 * @param vars The variables to get
 * @return ListAttr display strings of values
 * @throws BobException
 */
   public ListAttr getConfigVars( ListAttr vars ) throws BobException {
      return getConfigVars(vars, true) ;
   }

   public ListAttr getConfigVars( ListAttr vars, boolean doLookup ) throws BobException {
	      ListAttr req = new ListAttr();
        // doLookup picks between the two command variants. The reply is read the same way for
        // both.
        if (doLookup)
            req.add( BobStrings.GET_CONFIG_VARS ); 
        else
            req.add( BobStrings.GET_CONFIG_VARS_NOLOOKUP);     
        req.add( vars );
        req = sendRequest( req );
        BobAttr val = req.elementAt(2);
        if ( val instanceof ErrorAttr ) {
            throw new BobException("GetConfigVars: " , (ErrorAttr)val );
        }
        return (ListAttr)val;
    }


/**
 * @param node The node whose children's variables you want
 * @return ListAttr Node's children display strings of values
 * @throws BobException
 */
   public ListAttr getConfigVarsNode( String node ) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.GET_CONFIG_VARS_NODE );
      req.add( node );
      req = sendRequest( req );
      BobAttr val = req.elementAt(2);
      if ( val instanceof ErrorAttr ) {
         throw new BobException("GetConfigVarsNode: " , (ErrorAttr)val );
      }
      return (ListAttr)val;
   }

/**
 *
 * @return VDate CMS's current time
 * @throws BobException
 */
   public VDate getCurrentTime() throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.CURRENT_TIME );

      req = sendRequest( req );
      BobAttr res = req.elementAt(2);
      if ( res instanceof ErrorAttr )
         throw new BobException("CurrentTime: ", (ErrorAttr)res);
      // The time can come back either as a list or as a DateAttr. Both are turned into a VDate.
      if ( res instanceof ListAttr)
         return new VDate( (ListAttr)res );
      else
         return ((DateAttr)res).getDate();
   }

/**
 * @param oids Object IDs
 * @return DictAttr giving data on the specified objects.
 */
   public DictAttr getObj( ListAttr oids ) throws BobException
   {
      DictAttr d = new DictAttr();
      // Zero oids return an empty dict without a request. One oid uses the single form, keyed by
      // that oid.
      if( oids.size() == 1 )
      {
         String oid = oids.stringAt(0);
         d.add( oid, getObj(oid) );
         return d;
      }
      else if( oids.size() < 1 )
         return d;

      // else it's 2 or more, so do the list form
      ListAttr req = new ListAttr();
      req.add( BobStrings.GET_OBJ );

      // Oids are sent as separate arguments after GET_OBJ, not as a nested list.
      for( int i=0 ; i<oids.size() ; i++ )
         req.add( oids.elementAt(i) );

      req = sendRequest( req );
      d = req.dictAt(2);

      // A failure for any one oid throws for the whole call.
      for( Enumeration e=d.keys() ; e.hasMoreElements() ; )
      {
         String k = (String) e.nextElement();
         BobAttr val = d.get(k);
         if ( val instanceof ErrorAttr )
            throw new BobException(BobStrings.GET_OBJ + " " + k + ": ", (ErrorAttr)val);
      }

      return d;
   }

/**
 * @param oid The object's ID
 * @return DictAttr giving data on the object.
 * @throws BobException
 */
   public DictAttr getObj( String oid ) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.GET_OBJ );
      req.add( oid );

      req = sendRequest( req );

      BobAttr val = req.elementAt(2);
      if ( val instanceof ErrorAttr )
         throw new BobException("GetObj " + oid + ": ", (ErrorAttr)val);
      return (DictAttr) val;
   }

   protected BobException ioException(String msg)
   {
      // The code BOB_IO sets communication failures apart from timeouts, which use BOB_TIMEOUT.
      return new BobException(ErrorAttr.BOB_IO, "Cannot communicate with CMS:\n" + msg);
   }

   protected BobException ioException(Throwable t)
   {
      return new BobException(ErrorAttr.BOB_IO, "Cannot communicate with CMS:\n", t);
   }

   /**
    * Label an object as a projectspace version.
    * @param oid the object to label
    * @param info the DictAttr to label it with
    * @return the given DictAttr
    */
   public DictAttr labelObjVersion( String oid, DictAttr info )
         throws BobException {

      ListAttr req = new ListAttr();
      req.add( BobStrings.LABEL_OBJ_VERSION );
      req.add( oid );
      if ( info != null )
         req.add( info );

      // Passes -1 as modCount. The reply's new modcount must still be non-negative, since
      // ignoreNegativeModCount stays false.
      req = sendRequestX( oid, -1, req );

      BobAttr val = req.elementAt(2);
      if ( val instanceof ErrorAttr ) {
         throw new BobException( "LabelObjVersion : " , (ErrorAttr)val );
      }

      // Returns the caller's dict as given, which may be null.
      return info;
   }

/**
 * @param oid Object ID
 * @param filter Dict of matching attributes of the results
 * @param sortKey The name of the attribute to sort on, or bob_oid
 * @param ciAttrs The names of the desired ContainedIn, UmList, BobLink
 *      TreeKid, and TreeParent attributes
 * @param tkAttrs The names of the desired TaskKid and TreeKid
 *      attributes
 * @return ListAttr: [total sublist] where total is the number of items
 *   found and sublist, if present, is the list of results.
 * @throws BobException
 */
   public ListAttr listProject( String oid, DictAttr filter, String sortKey,
           ListAttr ciAttrs, ListAttr tkAttrs ) throws BobException
   {
      // A null sort key is sent as an empty string. OID is mapped to the bobdb__objid column, and
      // LOCKED_BY sorts by NAME instead.
      if( sortKey == null )
         sortKey = "";
      if ( sortKey.equals( BobStrings.OID ) )
         sortKey = "bobdb__objid";
      else if ( sortKey.equals( BobStrings.LOCKED_BY ) )
        sortKey = BobStrings.NAME;

      ListAttr req = new ListAttr();
      req.add(BobStrings.LIST_PROJECT);
      req.add(oid);
      req.add(filter);
      req.add(sortKey);
      req.add(ciAttrs);
      req.add(tkAttrs);
      req.add(0);     // want the count
      req.add(-1);    // want them all

      req = sendRequest(req);
      BobAttr val = req.elementAt(2);
      if (val instanceof ErrorAttr)
         throw new BobException("ListProject: ", (ErrorAttr)val);
      if (!(val instanceof IntAttr))
         throw new BobException(-1, "Unknown ListProject reply: " + val.toString());

      // The result is always two entries: [count, list or nil].
      ListAttr resp = new ListAttr();
      resp.add(val);

      val = req.elementAt(3);
      if (val instanceof ListAttr || val instanceof NilAttr)
         resp.add(val);
      else if ( val instanceof ErrorAttr )
         throw new BobException("ListProject: ", (ErrorAttr)val);
      else if (!(val instanceof NilAttr))
         throw new BobException(-1, "Unknown ListProject reply: " + val.toString());

      return resp;
   }

/**
 *
 * @param filter Dict with matching attributes of the task instances
 * @param attrs The names of the desired TaskInst attributes
 * @return ListAttr A ListAttr of DictAttr for the attrs
 * @throws BobException
 */

   public ListAttr listTasks(DictAttr filter, ListAttr attrs)
      throws BobException {

       ListAttr req = new ListAttr();
        req.add(BobStrings.LIST_TASKS);
        req.add(filter);
        req.add(attrs);

        req = sendRequest(req);
        BobAttr val = req.elementAt(2);
        if (val instanceof ErrorAttr)
            throw new BobException("ListTasks: ", (ErrorAttr)val);
        return (ListAttr)val;
   }

/**
 *
 * @param filter Dict with matching attributes of the templates
 * @param sortKey The name of the attribute to sort with, or bob_oid
 * @param attrs The desired attributes.
 * @return ListAttr: [N [[atributes]...]] where N is the total number of
 * templates found and attributes is the set requested.
 * @throws BobException
 */
   public ListAttr listTemplates( DictAttr filter, String sortKey,
         ListAttr attrs ) throws BobException {

      if( sortKey != null )
      {
         if ( sortKey.equals( BobStrings.OID ) )
            sortKey = "bobdb__objid";
         else if ( sortKey.equals( BobStrings.LOCKED_BY ) )
           sortKey = BobStrings.NAME;
      }

      ListAttr req = new ListAttr();
        req.add(BobStrings.LIST_TEMPLATES);
        req.add(filter);

        // Unlike listProject, a null sort key is sent as nil here.
        if (sortKey == null)
            req.add(NilAttr.nil);
        else
            req.add(sortKey);
        req.add(attrs);

        req.add(0);     // want the count
        req.add(-1);    // want them all

        req = sendRequest(req);
        BobAttr val = req.elementAt(2);
        if (val instanceof ErrorAttr)
            throw new BobException("ListTemplates: ", (ErrorAttr)val);
        if (!(val instanceof IntAttr))
            throw new BobException(-1, "Unknown ListTemplates reply: " + val.toString());

        ListAttr resp = new ListAttr();
        resp.add(val);

        // A nil list is not appended, so the result is [count] alone when the server sends no
        // list.
        val = req.elementAt(3);
        if (val instanceof ListAttr)
            resp.add(val);
        else if ( val instanceof ErrorAttr )
            throw new BobException("ListProject: ", (ErrorAttr)val);
        else if (!(val instanceof NilAttr))
            throw new BobException(-1, "Unknown ListTemplates reply: " + val.toString());

      return resp;
   }

   /**
    * Values for the lock slot of sendRequestX.
    */
   public static int LOCKX_NOLOCK = -1;
   public static int LOCKX_LOCK = 0;
   public static int LOCKX_FORCELOCK = 1;

   /**
    * Values for the unlock slot. Here 0 means keep the lock, unlike 0 in the lock slot.
    */
   public static int LOCKX_LEAVELOCK = 0;
   public static int LOCKX_UNLOCK = 1;

/**
 * @param oid
 * @param modCount
 * @param force
 * @exception BobException
 */
   protected void lockX( String oid , int modCount , boolean force )
         throws BobException {
      // A nil request with LEAVELOCK takes the lock, or forces it, and keeps it after the reply.
      sendRequestX( oid , modCount , NilAttr.nil ,
            force ? LOCKX_FORCELOCK : LOCKX_LOCK , LOCKX_LEAVELOCK );
   }

/**
 *
 * @param keypair VKeyPair
 * @return null
 * @throws BobException
 */
   public String login( VKeyPair keypair )
           throws VSecurityException, BobException {
      ListAttr req = new ListAttr();

      // notify the Bob we are using a cert.
      req.add( BobStrings.AUTHN_LOGIN_CERT );

      // The reply to the certificate notice is not read. Authentication is carried on by
      // doHandshake with the key pair.
      req = sendRequest( req );

      doHandshake( keypair );

      // Always returns null, unlike the password login.
      return null;
   }

/**
 *
 * @param username
 * @param password
 * @return The welcome message.
 */
   public String login( String username, String password)
      throws BobException
   {
      return login( username, password, null);
   }

/**
 * This is the real code for both login() and updatePassword.
 * If newPassword is null then this is just the normal
 * login() with no third parameter. If (newPassword != null) then
 * we do a password update.
 *
 * @param username
 * @param password
 * @return The welcome message.
 */
   public String login( String username, String password,
                        String newPassword ) throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.AUTHN_LOGIN );
      req.add( username );
      // A null password is sent as a blank one.
      req.add(password == null ? "" : password );
      // A fourth element turns the login into a password change.
      if( newPassword != null )
         req.add( newPassword );

      req = sendRequest( req );

      BobAttr val = req.elementAt(2);
      if ( val instanceof ErrorAttr ) {
             throw new BobException("Login " + username + ": ",
                                    (ErrorAttr)val);
      }

      // Returns the welcome text, or null when the reply is not a string.
      return val instanceof StringAttr ? ((StringAttr) val).getValue() : null;
   }

/**
 * @return A notification that someone else has changed some object.
 * @throws BobException
 */
   public BobAttr nextNotification()
       throws BobException
   {
       return impl.nextNotification();
   }

/**
 *
 * @param oid
 * @param modCount
 */
   protected void persistentLockX(String oid, int modCount)
      throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.LOCK_PERSISTENT );
      req.add( oid );

      // Wrapped in LockX like the attribute setters, so the modcount is checked and the new one
      // recorded.
      ListAttr resp = sendRequestX(oid, modCount, req );
      BobAttr val = resp.elementAt(2);
      if (val instanceof ErrorAttr) {
         throw new BobException(BobStrings.LOCK_PERSISTENT + " " + oid + ": ", (ErrorAttr)val);
      }
   }

/**
 *
 * @param oid
 * @param modCount
 */
   protected void persistentUnlockX(String oid, int modCount)
      throws BobException
   {
      ListAttr req = new ListAttr();
      req.add(BobStrings.UNLOCK_PERSISTENT);
      req.add(oid);
      ListAttr resp = sendRequestX(oid, modCount, req);
      BobAttr val = resp.elementAt(2);
      if (val instanceof ErrorAttr) {
         throw new BobException(BobStrings.UNLOCK_PERSISTENT + " " + oid + ": ", (ErrorAttr)val);
      }
   }

/**
 * @param typeName
 * @param query
 * @return list of matching objects
 * @throws BobException
 */
   public ListAttr query(String typeName, ExpAttr query)
      throws BobException
   {
      ListAttr req = new ListAttr();
      req.add(BobStrings.QUERY);
      req.add(typeName);
      req.add(query);

      req = sendRequest(req);
      // The two leading entries are stripped so only the matches remain.
      if (req != null) {
         req.removeAt(0);  // command name
         req.removeAt(0);  // type
      }
      return req;
   }

/**
 * @param type
 * @param q
 * @exception BobException
 * @return ListAttr
 */
   public ListAttr query(String type, String q)
         throws BobException {

      ExpAttr e = new ExpAttr(q);
      return query(type, e);
   }

/**
 *
 * @param oid
 * @param attr
 */
   protected void removeAttr(String oid, String attr)
      throws BobException
   {
      ListAttr req = new ListAttr();
      req.add(BobStrings.REM_ATTR);
      req.add(oid);
      req.add(attr);

      // Sent directly, not through LockX, so no lock is taken and no modcount is checked or
      // recorded.
      req = sendRequest(req);
      BobAttr val = req.elementAt(2);
      if (val instanceof ErrorAttr)
         throw new BobException("RemoveAttr " + oid + " " + attr + ": ", (ErrorAttr)val);
   }

/**
 * @param oid Object ID
 * @param modCount Previous modCount
 * @param request New request to send to Bob
 * @return ListAttr Response from doing it
 * @throws BobException
 */
   protected ListAttr sendRequestX(String oid, int modCount, BobAttr request)
      throws BobException
   {
      return sendRequestX(oid, modCount, request, false);
   }

/**
 * @param oid
 * @param modCount
 * @param request
 * @param lock
 * @param unlock
 * @return ListAttr
 * @exception BobException
 */
   protected ListAttr sendRequestX( String oid, int modCount, BobAttr request,
                                    int lock, int unlock) throws BobException {
     return sendRequestX(oid, modCount, request, lock, unlock, false);
    }

/**
 * @param oid
 * @param modCount
 * @param request
 * @param lock
 * @param unlock
 * @param ignoreNegativeModCount
 * @return ListAttr
 * @exception BobException
 */
    protected ListAttr sendRequestX( String oid, int modCount, BobAttr request,
                                     int lock, int unlock,
                                     boolean ignoreNegativeModCount) throws BobException {

      // Builds a LockX wrapper: [LOCKX, oid, modCount, lock, request or nil, unlock]. The lock and
      // unlock flags are read by position, so LOCKX_LOCK and LOCKX_LEAVELOCK can share the value 0
      // without clashing.
      ListAttr req = new ListAttr();

      req.add( BobStrings.LOCKX );
      req.add( oid );
      req.add(new IntAttr( modCount));
      req.add( new IntAttr( lock ));
      req.add( request == null ? NilAttr.nil : request );
      req.add( new IntAttr( unlock ));

      ListAttr resp = sendRequest( req );

      // The reply must reach index 7. Anything shorter is rejected before any slot is read.
      if( resp.size() < 8 )
         throw new BobException( ErrorAttr.API_LOCKX_BAD_RESPONSE , "sendRequestX: wrong number of response parameters" );

      // Apart from [5] (sub-request response) and [7] (new modcount),
      // every response parameter is expected to be nil
      for( int i=2 ; i<7 ; i++ )
      {
         // Slots 2, 3, 4 and 6 should be nil. An error in any of them aborts the call. Any other
         // non-nil value is only traced.
         if( i == 5 )
            continue; // a subrequest's response which we'll handle later
         BobAttr attr = resp.elementAt(i);
         if( attr instanceof ErrorAttr )
            throw new BobException( "sendRequestX " + oid + ", " + request + ":\n" , (ErrorAttr)attr );
         else if( !(attr instanceof NilAttr) )
            cxn.trace( "sendRequestX: Nil response parameter not found at index " + i );
      }

      // Slot 7 carries the object's new modcount. It must be an IntAttr, and negative values are
      // refused unless ignoreNegativeModCount is set.
      BobAttr ba = resp.elementAt(7);
      boolean error = true;
      if( ba instanceof IntAttr )
      {
         // only accept non-negative numbers for the modcount unless told otherwise
         int modcount = ((IntAttr)ba).getValue();
         if (modcount >= 0 || ignoreNegativeModCount)
            error = false;
      }
      if( error )
         throw new BobException( ErrorAttr.API_LOCKX_BAD_MODCOUNT, "sendRequestX: unexpected modCount" );

      // The connection is told only the new modcount, tagged with this session's id. This happens
      // before slot 5 is checked, so the modcount is recorded even when the sub-request reply is
      // rejected below.
      DictAttr personalCopy = new DictAttr();
      personalCopy.put( BobStrings.MOD_COUNT, ba );
      cxn.objectChanged( oid, personalCopy, cxn.getSessionId());

      // A nil request means a bare lock or unlock. There is no sub-request reply, so an empty list
      // is returned.
      if( request == null || request instanceof NilAttr )
         return new ListAttr();
      // Slot 5 is the wrapped request's own reply. Callers read its result at index 2, as with an
      // unwrapped request.
      BobAttr r = resp.elementAt(5);
      if( !(r instanceof ListAttr) )
         throw new BobException( ErrorAttr.API_LOCKX_BAD_RESPONSE, "sendRequestX: sub-request response not ListAttr" );
      return (ListAttr) r;
   }

/**
 * @param oid
 * @param modCount
 * @param request
 * @param ignoreNegativeModCount
 * @return ListAttr
 * @exception BobException
 */
   protected ListAttr sendRequestX(String oid, int modCount,
                                   BobAttr request,
                                   boolean ignoreNegativeModCount )
      throws BobException
   {
      // The default wrapper takes and releases the lock around the one request, all in a single
      // round trip.
      return sendRequestX(oid, modCount, request,
			  LOCKX_LOCK, LOCKX_UNLOCK,
			  ignoreNegativeModCount );
   }

/**
 *
 * @return the server type name
 */
   protected final String serverType()
   {
      return "BOB";
   }

/**
 * @param oid
 * @param attr
 * @param val
 * @param modCount
 * @throws BobException
 */
   protected void setAttrX( String oid, String attr, BobAttr val,
                            int modCount) throws BobException
   {
     setAttrX(oid, attr, val, modCount, false);
   }

/**
 * @param oid
 * @param attr
 * @param val
 * @param modCount
 * @param ignoreNegativeModCount
 * @throws BobException
 */
   protected void setAttrX( String oid, String attr, BobAttr val,
                            int modCount, boolean ignoreNegativeModCount)
      throws BobException
   {
      ListAttr req = new ListAttr();
      req.add( BobStrings.SET_ATTR );
      req.add( oid );
      req.add( attr );
      req.add( val );

      // The flag passes through so callers can accept a negative new modcount.
      ListAttr resp = sendRequestX( oid , modCount , req,
				    ignoreNegativeModCount );
      BobAttr reply = resp.elementAt(2);
      if (reply instanceof ErrorAttr)
      {
         throw new BobException("SetAttr " + oid + " " + attr + " " + val + ": ", (ErrorAttr)reply);
      }
   }

/**
 *
 * @param oid
 * @param dict
 */
   protected void setAttrsX(String oid, DictAttr dict, int modCount)
      throws BobException
   {
      ListAttr req = new ListAttr();
      req.add(BobStrings.SET_ATTR);
      req.add(oid);

      // Pairs are flattened after the oid: {a=1, b=2} gives [SET_ATTR, oid, a, 1, b, 2], in the
      // dict's enumeration order.
      for( Enumeration e = dict.keys() ; e.hasMoreElements() ; )
      {
         String attr = (String)e.nextElement();
         BobAttr val = dict.get(attr);
         req.add(attr);
         req.add(val);
      }
      // Sent through LockX, so it is locked, applied and unlocked in one round trip and checked
      // against modCount.
      ListAttr resp = sendRequestX( oid, modCount, req );

      BobAttr val = resp.elementAt(2);
      if ( val instanceof ErrorAttr ) {
         throw new BobException( "SetAttrs " + oid + ", " + dict + ":\n" , (ErrorAttr)val );
      }
   }

/**
 * Lets the server know the current locale of the client
 * @throws BobException
 */
   public void setClientLocale() throws BobException
   {
      ListAttr req = new ListAttr();
      req.add(BobStrings.SET_CLIENT_LOCALE);
      // Language and country are joined by an underscore, so en and US give "en_US". A locale with
      // no country gives "en_".
      String locale =  Locale.getDefault().getLanguage() +
         "_" + Locale.getDefault().getCountry();
      req.add(locale);
      req = sendRequest(req);
      BobAttr val = req.elementAt(2);
      if ( val instanceof ErrorAttr ) {
         throw new BobException( "setLocale " + locale,  (ErrorAttr)val );
      }
   }

/**
 *
 * @param what
 * @param type
 */
   public int setIdentity(String what, String type)
      throws BobException
   {
      // Capabilities sent along with the Identity request.
      ListAttr caps = new ListAttr();
      // These are the capabilities the client announces. NotifyAdd is the subscribe request used
      // by getAttrsAndSubscribe.
      caps.add( "IntDates");
      caps.add( "EPass" );
     caps.add("NotifyAdd"); // But not NOTIFYSET!

      ListAttr identityReq = new ListAttr();
      identityReq.add( BobStrings.IDENTITY );
      identityReq.add( what );
      identityReq.add( type );
      identityReq.add( caps );

      ListAttr req = sendRequest(identityReq );
      BobAttr val = req.elementAt(2);

      // Stay compatible with older servers.
      if( val instanceof ErrorAttr)
      {
	    // An error here likely means that we're talking to an older
	    // CMS that doesn't understand the capabilities param.
	    // We'll just strip the arg from the request and resend it.
	    identityReq.removeAt( 3 ); // wipe any caps
	    // Any error triggers this retry, not only an unknown capabilities argument. identityReq
	    // has already lost its caps, so a second error message shows the request without them.
	    req = sendRequest(identityReq );
	    val = req.elementAt(2);
	    if( val instanceof ErrorAttr   )
				 // if there still is an error then let's bail.
	    {
	       throw new BobException( identityReq + ": " , (ErrorAttr)val );
            }
      }
      // The identity comes back as an integer in slot 2.
      IntAttr identity = (IntAttr) val;
      return identity.getValue();
   }

/**
 * @return BobException
 */
   protected BobException timeoutException()
   {
      return new BobException( ErrorAttr.BOB_TIMEOUT , "CMS not responding." );
   }

/**
 * @param oid
 * @param modCount
 * @exception BobException
 */
   protected void unlockX( String oid, int modCount ) throws BobException {
      // NOLOCK with UNLOCK only releases the lock and sends no sub-request.
      sendRequestX( oid , modCount , NilAttr.nil , LOCKX_NOLOCK , LOCKX_UNLOCK);
   }

   /**
    * These are public and not final, so any code can change these defaults.
    */
   public static int BOB_PORT = 30210;
   public static String BOB_HOST = "localhost";

   private static final boolean debug = false;
   private static final boolean debug2 = false;

/**
 * The maximum number of items it lists at a time.
 */
   static final int LIST_CHUNK_SIZE = 100;

   private int id = -1;
}
