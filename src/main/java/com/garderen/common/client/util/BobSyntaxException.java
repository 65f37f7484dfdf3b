/*
 * Builds parse-error exceptions whose message is a header giving the position (and the unexpected
 * character, when known), followed by the source text with begin and end marks inserted at the
 * error. The byte[] and char[] factories convert to a String and delegate; byte arrays are decoded
 * with the platform default charset.
 */
package com.garderen.common.client.util;

public class BobSyntaxException extends RuntimeException {

	public BobSyntaxException(String msg) {
		super(msg);
	}

	private static String buildMessage(String source, char invalidChar, int position) {
		String snippet = source.substring(Math.max(0, position - 250), Math.min(source.length(), position + 250));
		// Sources under 1000 chars are shown whole, and longer ones show up to 250 chars on either
		// side of the error. For position 900 in a 2000-char source, the snippet is 650..1150 and
		// the position becomes 250, which the header then reports.
		if (source.length() < 1000) {
			snippet = source;
		} else if (position > 250) {
			position = 250;
		}
		StringBuffer msg = new StringBuffer(snippet.length() + 50);
		msg.append("Unexpected character <");
		msg.append(invalidChar);
		msg.append("> in position ");
		msg.append(position);
		msg.append("");
		// Adding the header length turns the snippet offset into an index in the whole message,
		// where highlight inserts the marks.
		position += msg.length();
		msg.append(snippet);
		return highlight(msg, position);
	}

	private static String buildMessage(String source, int position) {
		StringBuffer msg = new StringBuffer(source.length() + 50);
		msg.append("Invalid BOB syntax in position ");
		msg.append(position);
		msg.append("");
		position += msg.length();
		msg.append(source);
		return highlight(msg, position);
	}

	public static BobSyntaxException create(String source, char invalidChar, int position) {
		return new BobSyntaxException(buildMessage(source, invalidChar, position));
	}

	public static BobSyntaxException create(String source, int position) {
		return new BobSyntaxException(buildMessage(source, position));
	}

	public static BobSyntaxException create(byte[] source, char invalidChar, int position) {
		return create(new String(source), invalidChar, position);
	}

	public static BobSyntaxException create(byte[] source, int position) {
		return create(new String(source), position);
	}

	public static BobSyntaxException create(char[] source, char invalidChar, int position) {
		return create(new String(source), invalidChar, position);
	}

	public static BobSyntaxException create(char[] source, int position) {
		return create(new String(source), position);
	}

	private static String highlight(StringBuffer msg, int position) {
		String bgnMark = "";
		String endMark = "";
		msg.insert(position, bgnMark);
		position += bgnMark.length();
		msg.insert(position, endMark);
		return msg.toString();
	}

}
