/*
 * Converts between PEM-style text, with Base64 data between a "-----BEGIN ...-----" line and a
 * "-----END" marker, and raw DER bytes, using the JSAFE "Base64-76" recoder in both directions.
 * Decoding first finds the body by scanning for the begin line and end marker, then sizes a
 * buffer, runs decodeUpdate and decodeFinal and trims the result to its real length; encoding runs
 * the same three steps and wraps the text in caller-given tags.
 */
package com.garderen.common.client.util;

import com.rsa.jsafe.JSAFE_Recode;

/**
 * Utility used to convert between Base64 and DER formats.
 */
public class VBase64Util {
	public static byte[] fromBase64ToDER(String text) throws VSecurityException {
		byte[] derBytes = null;
	
		int startIndex = 0;
		int endIndex = 0;
		int curIndex = 0;
	
		// The loop runs until a line starting with BEGIN_TAG also ends with BEGIN_LINE_END; the
		// body then starts after that line's newline. If no begin line is found, startIndex stays
		// 0 and the whole text is decoded.
		while (startIndex == 0 && curIndex >= 0) {
			curIndex = text.indexOf(BEGIN_TAG, curIndex);
			if (curIndex >= 0) {
				int lineEnd = text.indexOf('\n', curIndex);
				String line = text.substring(curIndex, lineEnd);
	
				if (line.trim().endsWith(BEGIN_LINE_END)) {
					startIndex = lineEnd + 1;
				}
				else {
					// Moving past this non-matching line keeps the next indexOf from finding the
					// same tag again.
					curIndex += line.length();
				}
			}
		}
	
		endIndex = text.indexOf(END_TAG);
	
		// An END marker that is missing, or found at index 0, means the body runs to the end of
		// the text; for example "-----BEGIN X-----\nAAAA\n-----END X-----" gives "AAAA\n".
		if (endIndex <= 0) {
			endIndex = text.length();
		}
	
		String dataString = text.substring(startIndex, endIndex);
	
		byte[] dataToDecode;
		byte[] decodedData;
		int    outLen, finalLen, totLen;
		JSAFE_Recode base64decoder;
	
		try {
			dataToDecode = dataString.getBytes();
			base64decoder = JSAFE_Recode.getInstance("Base64-76", "Java");
			base64decoder.decodeInit();
			outLen = base64decoder.getOutputBufferSize(dataToDecode.length);
			decodedData = new byte[outLen];
	
			outLen = base64decoder.decodeUpdate(dataToDecode, 0, dataToDecode.length, decodedData, 0);
			finalLen = base64decoder.decodeFinal(decodedData, outLen);
			totLen = outLen + finalLen;
			// getOutputBufferSize only bounds the output, so the returned length is the exact
			// count from update plus final.
			derBytes = new byte[totLen];
			System.arraycopy(decodedData, 0, derBytes, 0, totLen);
		}
		catch (Exception e) {
			throw new VSecurityException(e.getMessage());
		}
	
		return derBytes;
	}

	public static byte[] fromBase64ToDER(byte[] b64Data) throws VSecurityException {
		char[] charArray = new char[b64Data.length];
		for (int i = 0; i < b64Data.length; i++) 
		 charArray[i] = (char) b64Data[i];
		String dataStr = new String(charArray);
		return fromBase64ToDER(dataStr);
	}

	public static String fromDERToBase64(byte[] derBytes, String beginTag, String endTag) throws VSecurityException {
		String retval = null;
	
		try {
			byte[] dataToEncode;
			byte[] encodedData;
			int    outLen, finalLen, totLen;
			JSAFE_Recode base64encoder;
			char[] charArray;
	
			dataToEncode = derBytes;
			base64encoder = JSAFE_Recode.getInstance("Base64-76", "Java");
			base64encoder.encodeInit();
			outLen = base64encoder.getOutputBufferSize(dataToEncode.length);
			encodedData = new byte[outLen];
	
			outLen = base64encoder.encodeUpdate(dataToEncode, 0, dataToEncode.length, encodedData, 0);
			finalLen = base64encoder.encodeFinal(encodedData, outLen);
			totLen = outLen + finalLen;
			charArray = new char[totLen];
			for (int i = 0; i < totLen; i++) 
			 charArray[i] = (char) encodedData[i];
			retval = new String(charArray);
		}
		catch (Exception e) {
			throw new VSecurityException(e.getMessage());
		}
	
		String str = beginTag;
		str += "\n";
		// Trimming strips whitespace around the encoded text so each tag sits on its own line.
		str += retval.trim();
		str += "\n";
		str += endTag;
		str += "\n";
	
		return str;
	}

	public final static String BEGIN_TAG      = "-----BEGIN";
	public final static String BEGIN_LINE_END = "-----";
	public final static String END_TAG        = "-----END";
}
