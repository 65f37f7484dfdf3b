package com.garderen.common.client.bob;

import com.garderen.common.client.util.DictAttr;
import com.garderen.common.client.util.SmartList;
import com.garderen.common.client.util.StringList;
import com.garderen.common.client.util.VDate;

import java.util.Enumeration;

/**
 * Represents a collection of keywords.
 *
 */

public final class Category {

	private static final boolean debug = false;

	// --- Instance data
	//
	private String name;
	private SmartList keyList;
	private int visitCount;
	private VDate lastVisited;
	private boolean visitCountKnown;
	private boolean lastVisitedKnown;

	// --- Instance methods
	//
	/**
	 * Create a Category object.
	 * @param name The category's name
	 * @param dict Its keywords and summaries
	 */

	public Category(String name, DictAttr dict) {
		this.name = name;
		keyList = new SmartList();	// Keyword dict value w/summary attrs
		for (Enumeration e = dict.keys(); e.hasMoreElements();) {
			String keyName = (String)e.nextElement();
			DictAttr summaryDict = dict.getDict(keyName);
			keyList.add(new Keyword(keyName, this, summaryDict));
		}
		visitCountKnown = false;
		lastVisitedKnown = false;
	}

	/**
	 * Create a new Keyword object in this category.
	 * @param name The keyword name
	 */

	void addKeyword(String name) {
		Keyword key = new Keyword(name, this, new DictAttr());
		keyList.add(key);
	}

	/**
	 * Returns the Keyword with the given name.
	 * @param name The name
	 * @return The keyword, or Null if not found
	 */

	public Keyword getKeyword(String name) {
		for (Enumeration e = keywords(); e.hasMoreElements();) {
			Keyword k = (Keyword)e.nextElement();
			if (name.equals(k.getName()))
				return k;
		}
		return null;
	}

	/**
	 * Returns a list of the names of the keywords in this category.
	 * @return The list
	 */

	public StringList getKeywordNames() {
		StringList list = new StringList();
		for (Enumeration e = keywords(); e.hasMoreElements();) {
			Keyword k = (Keyword)e.nextElement();
			list.add(k.getName());
		}
		return list;
	}

	/**
	 * Returns the most recent date any keyword in this category was visited,
	 * or Null if no keyword has a visit date.
	 * @return The date
	 */

	public VDate getLastVisited() {
		if (!lastVisitedKnown) {
			for (Enumeration e = keywords(); e.hasMoreElements();) {
				Keyword key = (Keyword)e.nextElement();
				VDate date = key.getLastVisited();
				if ((lastVisited == null) || ((date != null) && (date.after(lastVisited))))
					lastVisited = date;
			}
			lastVisitedKnown = true;
		}
		return lastVisited;
	}

	/**
	 * Returns the name of this category.
	 * @return The name
	 */

	public String getName() {
		return name;
	}

	/**
	 * Returns the total visit count for all keywords in this category.
	 * @return The count
	 */

	public int getVisitCount() {
		if (!visitCountKnown) {
			visitCount = 0;
			for (Enumeration e = keywords(); e.hasMoreElements();) {
				Keyword key = (Keyword)e.nextElement();
				visitCount += key.getVisitCount();
			}
			visitCountKnown = true;
		}
		return visitCount;
	}

	/**
	 * Returns an Enumeration of Keywords in this category.
	 * @return The Enumeration
	 */

	public Enumeration keywords() {
		return keyList.elements();
	}
}
