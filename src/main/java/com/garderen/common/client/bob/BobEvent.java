package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.ErrorAttr;
import com.garderen.common.client.util.ListAttr;
import com.garderen.common.client.util.NilAttr;
import com.garderen.common.client.util.SmartList;
import com.garderen.common.client.util.StringAttr;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An event from the BOB engine (object created, deleted or changed, or a listing reply).
 * Events are queued and dispatched one at a time on the AWT thread.
 */

public final class BobEvent {
	
	private static final boolean debug = false;

	public static final int	CREATE = 1;
	public static final int	DELETE = 2;
	public static final int	CHANGE = 3;
	public static final int LIST_DATA = 4;
	public static final int LIST_DONE = 5;
	public static final int LIST_CANCEL = 6;
	public static final int LIST_ERROR = 7;

	// --- Static data for event processing
	//
	private static Hashtable listingDict = new Hashtable(4,4f);		// Tracks object listing
	private static Hashtable observerDict = new Hashtable(4,4f);	// Tracks (one pending) listing per observer
	private static SmartList bobQueue = new SmartList();			// List of BobEvents
	private static TokenEvent token = null;							// Token for queueing
	private static final int TOKEN_EVENT = 52201;					// Token event id
	private static SmartList eventListeners =
			new SmartList();										// Attached event listeners

	// --- Instance data
	//
	private BobConnection cxn;
	private int id;
	private String oid;
	private DictAttr attrs;
	private long time;
	private int session;
	private String reqID;
	private BobAttr listReply;

	/**
	 * Create a new Event object.
	 * @param connection The connection
	 * @param event The event
	 * @param sessionID The session ID
	 */
		
	private BobEvent(BobConnection connection, ListAttr event, int sessionID) {
		// One TokenEvent is created lazily by the first event and reused for every later post, so
		// at most one token sits in the AWT queue at a time.
		if (token == null)
			token = new TokenEvent(this, new TokenComponent(this));
		cxn = connection;
		oid = event.stringAt(2);
		time = System.currentTimeMillis();
		session = sessionID;		// Sesion that generated this event
		// The event list is read by position: 1 is the tag, 2 the OID, 3 the attributes or the
		// request id, and 4 the listing reply. An unknown tag leaves id at 0, which process()
		// ignores.
		String tag = event.stringAt(1);
		if (tag.equals(BobStrings.CREATE)) {
			id = CREATE;
			attrs = event.dictAt(3);
		} else if (tag.equals(BobStrings.DELETE)) {
			id = DELETE;
			attrs = null;		// No attributes for deleted objects
		} else if (tag.equals(BobStrings.SET)) {
			id = CHANGE;
			attrs = event.dictAt(3);
		} else if (tag.equals(BobStrings.REPLY)) {
			reqID = event.intAt(3).toString();
			listReply = event.elementAt(4);
			// The reply's type decides the kind: nil means the listing is done, a string means it
			// was cancelled, a list carries data, and anything else is an error.
			if (listReply instanceof NilAttr)
				id = LIST_DONE;
			else if (listReply instanceof StringAttr)
				id = LIST_CANCEL;
			else if (listReply instanceof ListAttr)
				id = LIST_DATA;
			else
				id = LIST_ERROR;
		}
	}

	/**
	 * Add an event listener.
	 * @param listener The listener
	 */

	public static void addEventListener(BobEventListener listener) {
		if (!eventListeners.contains(listener))
			eventListeners.add(listener);
	}

	/**
	 * Add an event to the list of pending events.
	 * @param cxn The connection
	 * @param event The event
	 * @param session The session ID
	 */

	static void addEvent(BobConnection cxn, ListAttr event, int session) {
		BobEvent be = new BobEvent(cxn, event, session);
		// A cancel is acted on at once rather than queued, so later data for that request is
		// dropped by postListData.
		if (be.isListCancel())
			cancelListRequest(cxn, be.reqID);
		else {
			// The object is marked deleted before the event is queued, so lookups made before
			// dispatch already see the deletion.
			if (be.isDelete()) {
				// Get the busobject and set object deleted
				BobObject bob = cxn.findObject(be.oid);
				if (bob != null)
					bob.setDeleted();
			}
			postEvent(be);
		}
	}


	/**
	 * Add the listed content items and tasks to the listing observer.
	 * @param attrs List of attribute dicts, one per object.
	 */

	private void addListing(ListAttr attrs, ListingInfo listingInfo) {
	
		// A null list returns before startChunk, so the observer never sees an empty chunk.
		if (attrs == null)
			return;
	
		BobObject bo = null;
		listingInfo.eye.startChunk();
		for (Enumeration e = attrs.elements(); e.hasMoreElements();) {
			// Each element must be a dict. Only OIDs with the content or task prefix reach the
			// observer, and all others are skipped.
			DictAttr d = (DictAttr)e.nextElement();
			String oid = d.getString(BobStrings.OID);
			if (oid.startsWith(BobStrings.CI_PREFIX)) {
				bo = cxn.getContent(oid, d);
				bo.summaryComplete();
			} else if (oid.startsWith(BobStrings.TK_PREFIX)) {
				bo = cxn.getTask(oid, d);
				bo.summaryComplete();
				// Project listings still load recurring tasks and tasks with a content item into
				// the cache, but do not pass them to the observer.
				if (listingInfo.isListProject) {
					Task task = (Task)bo;
					if ((task.isRecurring()) || (task.hasContentItem()))
						bo = null;
				}
 			} else
 				bo = null;

			if (bo != null)
				listingInfo.eye.objectAdded(bo);
		}
		listingInfo.eye.endChunk();
	}

	/**
	 * Cancel the listing waiting for the given VList request.
	 * @param cxn The connection
	 * @param reqID The request ID
	 */

	static void cancelListRequest(BobConnection cxn, String reqID) {
		// The lock on listingDict guards both listingDict and observerDict, which are always
		// updated together so each request maps to exactly one observer.
		synchronized (listingDict) {
			ListingInfo listingInfo = (ListingInfo)listingDict.get(reqID);
			if (listingInfo != null) {
				listingInfo.eye.listingCancelled();
				listingDict.remove(reqID);
				observerDict.remove(listingInfo.eye);
				cxn.sweepCache();
			}
		}
	}

	/**
	 * Cancel any listing for which the observer is interested.
	 * @param cxn The connection
	 * @param eye The listing observer
	 */

	static void cancelRequest(BobConnection cxn, ListingObserver eye) {
		synchronized (listingDict) {
			// Unlike cancelListRequest, this drops the listing without calling the observer.
			ListingInfo listingInfo = (ListingInfo)observerDict.get(eye);
			if (listingInfo != null) {
				listingDict.remove(listingInfo.reqID);
				observerDict.remove(eye);
				cxn.sweepCache();
			}
		}
	}

	/**
	 * Notify the observer of a VList request that it has completed.
	 * @param cxn The connection
	 * @param reqID The request ID
	 */

	static void completeListRequest(BobConnection cxn, String reqID) {
		synchronized (listingDict) {
			ListingInfo listingInfo = (ListingInfo)listingDict.get(reqID);
			if (listingInfo != null) {
				listingInfo.eye.listingComplete();
				listingDict.remove(reqID);
				observerDict.remove(listingInfo.eye);
				cxn.sweepCache();
			}
		}
	}

	/**
	 * Notify all event listeners of a BOB set, create or delete notification.
	 */
		
	static void dispatchEvent(BobConnection cxn, ListAttr event) {

		// Parse the BOB event notification
		String tag = event.stringAt(1);
		// Set and create carry the session at index 4, but delete carries it at index 3.
		String oid = event.stringAt(2);
		if (tag.equals(BobStrings.SET)) {
			int session;
			DictAttr changes = event.dictAt(3);
			session = event.integerAt(4);
			// The connection's cache is updated before listeners are called, so listeners see the
			// new state.
			cxn.objectChanged(oid, changes, session);
			for (Enumeration e = eventListeners.elements(); e.hasMoreElements();) {
				BobEventListener bel = (BobEventListener)e.nextElement();
				bel.objectChanged(oid, changes, session);
			}
		} else if (tag.equals(BobStrings.CREATE)) {
			int session;
			DictAttr attrs = event.dictAt(3);
			session = event.integerAt(4);
			cxn.objectCreated(oid, attrs, session);
			for (Enumeration e = eventListeners.elements(); e.hasMoreElements();) {
				BobEventListener bel = (BobEventListener)e.nextElement();
				bel.objectCreated(oid, attrs, session);
			}

		} else if (tag.equals(BobStrings.DELETE)) {
			// Get the busobject and set object deleted
			BobObject bob = cxn.findObject(oid);
			if (bob != null)
				bob.setDeleted();
			int session = event.integerAt(3);
			cxn.objectDeleted(oid, session);
			for (Enumeration e = eventListeners.elements(); e.hasMoreElements();) {
				BobEventListener bel = (BobEventListener)e.nextElement();
				bel.objectDeleted(oid, session);
			}
		}

	}

	/**
	 * Dispatch the first event in the queue.
	 * This method is called from the AWT thread.
	 */

	static void dispatchNext() {
		BobEvent evt = null;
		synchronized (bobQueue) {
			int elements = bobQueue.size();
			// Only one event is taken per token. The token is posted again while the lock is still
			// held, and only if events remain.
			if(elements>0) {
				evt = (BobEvent)bobQueue.elementAt(0);
				bobQueue.removeElementAt(0);
				elements--;
			}
			if (elements > 0)
				token.post();	// Tells the AWT thread to process one more
		}
		// The event is processed outside the lock, so listeners may queue new events without
		// blocking.
		if(evt!=null) {
			evt.process();
		}
	}

	/**
	 * Returns the attributes of this event.
	 * @return The dict
	 */

	public DictAttr getAttrs() {
		return attrs;
	}

	/**
	 * Returns the OID of this event's object.
	 * @return The OID
	 */
	 
	public String getOID() {
		return oid;
	}
	
	/**
	 * Indicate whether this is a change event.
	 * @return True if it is, False otherwise
	 */
	 
	public boolean isChange() {
		return id == CHANGE;
	}

	/**
	 * Indicate whether this is a create event.
	 * @return True if it is, False otherwise
	 */
	 
	public boolean isCreate() {
		return id == CREATE;
	}
	
	/**
	 * Indicate whether this is a delete event.
	 * @return True if it is, False otherwise
	 */
	 
	public boolean isDelete() {
		return id == DELETE;
	}

	/**
	 * Indicate whether this is a listing cancel event.
	 * @return True if it is, False otherwise
	 */
	 
	public boolean isListCancel() {
		return id == LIST_CANCEL;
	}
	
	/**
	 * Indicate whether this is a listing reply event.
	 * @return True if it is, False otherwise
	 */
	 
	public boolean isListData() {
		return id == LIST_DATA;
	}
	
	/**
	 * Indicate whether this is a listing complete event.
	 * @return True if it is, False otherwise
	 */
	 
	public boolean isListDone() {
		return id == LIST_DONE;
	}

	/**
	 * Indicate whether this is a listing error event.
	 * @return True if it is, False otherwise
	 */
	 
	public boolean isListError() {
		return id == LIST_ERROR;
	}

	/**
	 * Notify the observer of this listing that it has been cancelled.
	 * This method is called from the event dispatching thread.
	 */

	private void listingCancelled() {
		cancelListRequest(cxn, reqID);
	}

	/**
	 * Notify the observer of this listing that it has completed.
	 * This method is called from the event dispatching thread.
	 */

	private void listingComplete() {
		completeListRequest(cxn, reqID);
	}

	/**
	 * Notify the observer of this listing that it has failed.
	 * This method is called from the event dispatching thread.
	 */

	private void listingError() {
		synchronized (listingDict) {
			ListingInfo listingInfo = (ListingInfo)listingDict.get(reqID);
			if (listingInfo != null) {
				listingInfo.eye.listingError((ErrorAttr)listReply);
				listingDict.remove(reqID);
				observerDict.remove(listingInfo.eye);
				cxn.sweepCache();
			}
		}
	}

	/**
	 * Pass the listing results of this event to the listing observer.
	 * This method is called from the event dispatching thread.
	 */

	private void listingResults() {
		synchronized (listingDict) {
			ListingInfo listingInfo = (ListingInfo)listingDict.get(reqID);
			if (listingInfo != null)
				addListing((ListAttr)listReply, listingInfo);
		}
	}

	/**
	 * Performs cleanup when the connection goes down.
	 */

	public static void onDisconnect() {
		// Listeners are dropped as well as queued events, so they must register again after
		// reconnecting.
		while (bobQueue.size() > 0)
			bobQueue.removeElementAt(0);
		while (eventListeners.size() > 0)
			eventListeners.removeElementAt(0);
	}

	/**
	 * Posts the given event to the event queue (also posting a Java event
	 * to dispatch the first Bob event).
	 */

	static void postEvent(BobEvent br) {
		synchronized (bobQueue) {
			bobQueue.add(br);
		}
		token.post();
	}

	/**
	 * Posts the given listing event.  If the request has been cancelled
	 * or no longer has an observer, the event is not posted.
	 */

	static void postListData(BobEvent le) {
		synchronized (listingDict) {
			ListingInfo listingInfo = (ListingInfo)listingDict.get(le.reqID);
			// Events for requests no longer tracked, whether cancelled or replaced, are dropped
			// here.
			if (listingInfo != null)
				postEvent(le);
		}
	}

	/**
	 * Dispatch this event to the event listeners or the listing observer.
	 * This method is called from the event dispatching thread.
	 */

	void process() {
		// This path only notifies listeners. Cache updates for these events are done by
		// dispatchEvent, not here.
		if (this.id == CHANGE) {
			for (Enumeration e = eventListeners.elements(); e.hasMoreElements();) {
				BobEventListener bel = (BobEventListener)e.nextElement();
				bel.objectChanged(oid, attrs, session);
			}
		} else if (this.id == CREATE) {
			for (Enumeration e = eventListeners.elements(); e.hasMoreElements();) {
				BobEventListener bel = (BobEventListener)e.nextElement();
				bel.objectCreated(oid, attrs, session);
			}
		} else if (this.id == DELETE) {
			for (Enumeration e = eventListeners.elements(); e.hasMoreElements();) {
				BobEventListener bel = (BobEventListener)e.nextElement();
				bel.objectDeleted(oid, session);
			}

		} else if (this.id == LIST_DATA)
			listingResults();
		else if (this.id == LIST_DONE)
			listingComplete();
		else if (this.id == LIST_CANCEL)
			listingCancelled();
		else if (this.id == LIST_ERROR)
			listingError();
	}

	/**
	 * Remove an event listener.
	 * @param listener The listener
	 */

	public static void removeEventListener(BobEventListener listener) {
		eventListeners.remove(listener);
	}

	/**
	 * Start waiting for a VList request from this connection.
	 * @param reqID The request ID
	 */

	static void startRequest(BobConnection cxn, String reqID, ListingObserver eye, boolean isListProject) {
		synchronized (listingDict) {
			// Each observer has at most one pending listing. An older one is cancelled, with
			// notice to the observer, and its ListingInfo is reused under the new request id.
			ListingInfo listingInfo = (ListingInfo)observerDict.get(eye);
			if (listingInfo != null)
				cancelListRequest(cxn, listingInfo.reqID);
			else
				listingInfo = new ListingInfo();

			listingInfo.reqID = reqID;
			listingInfo.eye = eye;
			listingInfo.isListProject = isListProject;
			listingDict.put(reqID, listingInfo);
			observerDict.put(eye, listingInfo);
		}
	}

	/**
	 * Returns a string representation of this object.
	 * @return A string
	 */

	public String toString() {
		StringBuffer b = new StringBuffer();
		if (oid != null)
			b.append(oid);
		// Listing errors and unknown kinds add nothing after the OID.
		if (this.id == DELETE)
			b.append(" deleted");
		else if (this.id == CREATE)
			b.append(" created");
		else if (this.id == CHANGE)
			b.append(" changed");
		else if (this.id == LIST_DATA)
			b.append(" listing results");
		else if (this.id == LIST_DONE)
			b.append(" listing complete");
		else if (this.id == LIST_CANCEL)
			b.append(" listing cancelled");
		return b.toString();
	}

	// --- Nested classes
	//
	static class TokenEvent extends AWTEvent {
		private final BobEvent	owner;
		private boolean			queued;
		private EventQueue		awtQueue;

		public TokenEvent(BobEvent br, TokenComponent owner) {
			// TOKEN_EVENT lies above AWTEvent.RESERVED_ID_MAX, so it cannot clash with AWT's own
			// event ids.
			super(owner, TOKEN_EVENT);
			this.owner = br;
			queued = false;
			awtQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		}

		public synchronized boolean isQueued() {
			return queued;
		}

		public void post() {
			// A post is skipped while the token is still in the AWT queue, and the event it
			// already holds will drain the queue.
			if (isQueued())
				return;
	
			setQueued(true);
			awtQueue.postEvent(this);
		}

		public synchronized void setQueued(boolean val) {
			queued = val;
		}
	}

	private static class TokenComponent extends Component {
		private final BobEvent owner;

		public TokenComponent(BobEvent br) {
			owner = br;
			enableEvents(0);
		}

		protected void processEvent(AWTEvent event) {
			if (event instanceof TokenEvent) {
				TokenEvent te = (TokenEvent)event;
				// The flag is cleared before dispatching, so any post made during dispatch queues
				// the token again.
				te.setQueued(false);
				BobEvent.dispatchNext();
			} else {
				super.processEvent(event);
			}
		}
	}

}
