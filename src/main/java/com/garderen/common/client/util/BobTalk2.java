/*
 * Parses a text message format into BobAttr trees: quoted strings, length-prefixed strings,
 * parenthesised expressions, numbers, dates, errors, nil, lists and dictionaries. A fresh instance
 * is made for each parse through parseResponse or parseFile, and all parse methods share one
 * cursor, msgPos, over msgBuf up to msgLen. parseUnknown looks at the first non-space byte and
 * hands off to a type parser, which starts with msgPos on its leading byte and returns with msgPos
 * just past the value. That contract lets lists, dictionaries and pairs recurse through
 * parseUnknown and then call skipComma. Bytes are cast to char one for one, so only the
 * length-prefixed form decodes UTF-8.
 */
package com.garderen.common.client.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

final public class BobTalk2
{
    private final static boolean debug = false;
    private final static boolean debug2 = false;
    private final static boolean debug3 = false;
    private final static boolean debug4 = false;
    private final static boolean debug5 = false;

    /**
     * The message being parsed, the cursor into it and its length; parse sets them and every parse
     * method advances msgPos.
     */
    private byte msgBuf[];
    private int msgPos;
    private int msgLen;

    private BobTalk2() {
    }

    /**
     * Scans from msgPos for the closing unescaped quote without moving msgPos, and a backslash
     * skips the byte after it. For the bytes a, backslash, quote, b, quote with msgPos at 0, it
     * visits 0 and 1, skips 2, reaches 3 and returns 4. Running off the end throws
     * BobSyntaxException.
     */
    private int findNextQuote() {
        int curPos = msgPos;
        if (curPos >= msgLen) {
            throw BobSyntaxException.create(msgBuf, msgPos - 1);
        }
        char c = (char)msgBuf[curPos];
        while (true) {
            if (c == '"') {
                break;
            }
            if (c == '\\') {
                // skip over the escaped char
                curPos++;
            }
            if (++curPos >= msgLen) {
                throw BobSyntaxException.create(msgBuf, msgPos);
            }
            c = (char)msgBuf[curPos];
        }
        return curPos;
    }

    /**
     * Resets the cursor for msg and parses exactly one value. A null or all-whitespace message
     * returns null, and anything but whitespace after the value throws BobSyntaxException at its
     * position.
     */
    private BobAttr parse(byte msg[]) {
        BobAttr attr = null;
        if (msg != null) {
            msgPos = 0;
            msgBuf = msg;
            msgLen = msg.length;
            skipSpace();
            if (msgPos < msgLen) {
                attr = parseUnknown();
                skipSpace();
                if (msgPos < msgLen) {
                    throw BobSyntaxException.create(msgBuf, msgPos);
                }
            }
        }
        return attr;
    }
    
    /**
     * Reads the run of digits after 'D' as seconds since 1901 and hands them to DateAttr with
     * BASE_BOB, so D100 yields 100 such seconds. With no digits the string is empty and
     * Long.parseLong throws NumberFormatException.
     */
    private DateAttr parseDate() {
        // skip over 'D'
        msgPos++;
        int startPos = msgPos;
        char c = (char)msgBuf[msgPos];
        boolean done = false;
        while (!done && Character.isDigit(c)) {
            if (++msgPos >= msgLen) {
                done = true;
            } else {
                c = (char)msgBuf[msgPos];
            }
        }
        String numStr = StringUtil.create(msgBuf,startPos,msgPos-startPos);
        return new DateAttr(Long.parseLong(numStr),DateAttr.BASE_BOB);
        
    }
    /**
     * A dictionary is '{', then any number of '[key, value]' pairs with optional commas between
     * them (skipComma), then '}'. Any other byte where a pair should start throws
     * BobSyntaxException.
     */
    private DictAttr parseDict() {
        msgPos++;
        skipSpace();
        DictAttr dict = new DictAttr();
        char c = (char)msgBuf[msgPos];
        while (true) {
            if (c == '}') {
                msgPos++;
                // end of dictionary
                break;
            }
            switch (c) {
                case '[':
                    parsePair(dict);
                    skipComma();
                    c = (char)msgBuf[msgPos];
                    break;
                default:
                    throw BobSyntaxException.create(msgBuf, c, msgPos);
            }
        }
        return dict;
    }

    /**
     * Matches the literal Error one byte at a time, and each mismatch reports the position of the
     * 'E', because the subtracted offset grows with each step. Optional whitespace and then a
     * dictionary must follow, and that dictionary becomes the ErrorAttr's content.
     */
    private ErrorAttr parseError() {
        // skip over 'E'
        char c = (char)msgBuf[++msgPos];
        if (c != 'r')
            throw BobSyntaxException.create(msgBuf, msgPos-1);
        c = (char)msgBuf[++msgPos];
        if (c != 'r')
            throw BobSyntaxException.create(msgBuf, msgPos-2);
        c = (char)msgBuf[++msgPos];
        if (c != 'o')
            throw BobSyntaxException.create(msgBuf, msgPos-3);
        c = (char)msgBuf[++msgPos];
        if (c != 'r')
            throw BobSyntaxException.create(msgBuf, msgPos-4);
        msgPos++;
        skipSpace();
        c = (char)msgBuf[msgPos];
        if (c != '{')
            throw BobSyntaxException.create(msgBuf, c, msgPos);
        return new ErrorAttr(parseDict());
    }
    
    /**
     * Collects the raw text between balanced parentheses, dropping the outer pair but keeping
     * inner ones, so (a (b)) gives a (b). Quoted and length-prefixed strings are parsed whole, so
     * parentheses inside them leave the nesting level alone, and their toString text is appended
     * in their place.
     */
    private ExpAttr parseExpr() {
        // skip over '('
        msgPos++;
        int level = 1;
        StringBuffer buf = new StringBuffer();
        while (level > 0) {
            char c = (char)msgBuf[msgPos];
            if (c == '"') {
                StringAttr sa = parseString();
                buf.append(sa.toString());
                // The string parsers already leave msgPos past the string, so the shared increment
                // at the end of the loop must be skipped.
                continue;
            } else if (c == '#') {
                StringAttr sa = parseLenString();
                buf.append(sa.toString());
                continue;
            } else if (c == '(') {
                level++;
            } else if (c == ')') {
                level--;
            }
            // Only the closing parenthesis that brings level to zero is left out of the text.
            if (level > 0) {
                buf.append(c);
            }
            msgPos++;
        }
        ExpAttr exp = new ExpAttr(buf.toString());
        return exp;
    }
    
    /** Parse the contents of the file into an Attr. */
    public static BobAttr parseFile(String file) 
            throws IOException {
        // Defaults to line mode, which joins lines without their line breaks.
        return parseFile(file, false);
    }
    
    /** Parse the contents of the file into an Attr.
     * @param file The file to parse.
     * @param wireMode if true, the raw characters are read, keeping line breaks;
     *        otherwise the lines are joined without them.
     **/
    public static BobAttr parseFile(String file, boolean wireMode) 
            throws IOException {
        BufferedReader in = null;

        BobTalk2 bt2 = new BobTalk2();
        // one char a byte, as the bytes come on the wire
        in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
        StringBuffer buf = new StringBuffer();

        // Wire mode copies every char, line breaks included, in 8192-char blocks. Line mode drops
        // the terminators, so a value split across lines is joined with nothing between the parts.
        if (wireMode) {
            int bufsz = 8192;
            char[] cbuf = new char[bufsz];
            int n = 0;
            while ( (n = in.read(cbuf, 0, bufsz)) != -1) {
                buf.append(cbuf,0,n);
            }
        } else {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                buf.append(line);
            }
        }
        in.close();

        // ISO-8859-1 decoding maps each byte to a char from 0 to 255, so this cast gives back the
        // original bytes exactly.
        char chars[] = buf.toString().toCharArray();
        int size = chars.length;
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte)chars[i];
        }

        long start = 0;
        
        BobAttr attr = bt2.parse(bytes);
        
        return attr;
    }

    /** Read up \x##\x## and write out one char. */
    private int parseHex(char[] buf, int nextPos) 
    {
        char c;
        
        // Entered with msgPos on the x. The escape must be two groups of \x##, and their four hex
        // digits form one 16-bit char, so \x00\x41 gives 0041, which is 65 ('A'). msgPos is left
        // on the last digit for parseString's own increment. A missing second backslash or x
        // throws BobSyntaxException, and non-hex digits make Integer.parseInt throw
        // NumberFormatException.
        byte[] hexBuf = new byte[4];
        // first two chars
        hexBuf[0] = msgBuf[++msgPos];
        hexBuf[1] = msgBuf[++msgPos];
        
        // validate format of string \x##
        c = (char)msgBuf[++msgPos];
        if (c != '\\') {
            throw BobSyntaxException.create(msgBuf, msgPos);
        }
        c = (char)msgBuf[++msgPos];
        if (c != 'x') {
            throw BobSyntaxException.create(msgBuf, msgPos);
        }
        hexBuf[2] = msgBuf[++msgPos];
        hexBuf[3] = msgBuf[++msgPos];
        // hex chars
        String str = new String(hexBuf);
        char val = (char)Integer.parseInt(str,16);
        buf[nextPos++] = val;
        return nextPos;
    }
    
    /**
     * Reads #len#bytes, where the decimal length between the two '#' signs counts bytes that are
     * then decoded as UTF-8. #3#abc gives abc and leaves msgPos after the c. A missing second '#',
     * a length that won't parse, or a length that is negative or larger than the bytes after the
     * second '#' throws BobSyntaxException.
     */
    private StringAttr parseLenString() {
        int len;
        // skip over '#'
        msgPos++;
        int index = msgPos;
        if (index >= msgLen) {
            throw BobSyntaxException.create(msgBuf, msgPos - 1);
        }
        char c = (char)msgBuf[index];
        while (true) {
            if (c == '#') {
                break;
            }
            if (++index >= msgLen) {
                throw BobSyntaxException.create(msgBuf, msgPos);
            }
            c = (char)msgBuf[index];
        }
        try {
            len = Int.parseInt(msgBuf,msgPos,index-1);
        } catch (NumberFormatException e) {
            throw BobSyntaxException.create(msgBuf, msgPos);
        }
        // For #3#ab the second '#' is at index 2 and msgLen is 5, so only 2 bytes remain and a
        // length of 3 is rejected.
        if (len < 0 || len > msgLen - (index + 1)) {
            throw BobSyntaxException.create(msgBuf, msgPos);
        }
        msgPos = index+1;
        String str = null;
        try {
            str = new String(msgBuf,msgPos,len,"UTF8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringAttr sa = new StringAttr(str);
        msgPos += len;
        return sa;
    }

    /**
     * A list is '[', then values parsed by parseUnknown with optional commas between them, then
     * ']'; an empty [] gives an empty ListAttr.
     */
    private ListAttr parseList() {
        // skip over '['
        msgPos++;
        skipSpace();
        ListAttr list = new ListAttr();
        char c = (char)msgBuf[msgPos];
        while (true) {
            if (c == ']') {
                msgPos++;
                // end of array
                break;
            }
            BobAttr elem = parseUnknown();
            if (elem != null) {
                list.add(elem);
            }
            skipComma();
            c = (char)msgBuf[msgPos];
        }
        return list;
    }

    /**
     * Matches the literal Nil, reporting any mismatch at the 'N', and returns the shared
     * NilAttr.nil instead of a new object.
     */
    private NilAttr parseNil() {
        // Nil
        //  skip over 'N'
        char c = (char)msgBuf[++msgPos];
        if (c != 'i')
            throw BobSyntaxException.create(msgBuf, msgPos-1);
        c = (char)msgBuf[++msgPos];
        if (c != 'l')
            throw BobSyntaxException.create(msgBuf, msgPos-2);
        msgPos++;
        return NilAttr.nil;
    }

    /**
     * Takes an optional sign, then digits with at most one dot; a leading '+' is left out of the
     * text while '-' is kept. +12.5 becomes FloatAttr 12.5 and -7 becomes IntAttr -7. A second dot
     * ends the number, so 1.2.3 stops after 1.2 with msgPos on the second dot.
     */
    private BobAttr parseNumber() {
        int startPos = msgPos;
        char c = (char)msgBuf[msgPos];
        if (c == '+' || c == '-') {
            if (c == '+') {
                // skip leading '+'
                startPos++;
            }
            c = (char)msgBuf[++msgPos];
        }
        boolean foundDot = false;
        boolean done = false;
        while (!done && (Character.isDigit(c) || (!foundDot && c == '.'))) {
            if (c == '.') {
                foundDot = true;
            }
            if (++msgPos >= msgLen) {
                done = true;
            } else {
                c = (char)msgBuf[msgPos];
            }
        }
        String numStr = StringUtil.create(msgBuf,startPos,msgPos-startPos);
        if (foundDot) {
            if (numStr.length() == 1) {
                // just a dot
                throw BobSyntaxException.create(msgBuf, msgPos);
            }
            return new FloatAttr(numStr);
        }
        return new IntAttr(numStr);
    }

    /** Read three octal chars and write one char. */
    private int parseOctal(char[] buf, int nextPos) 
    {
        // Entered with msgPos on the first of three octal digits, so \101 gives 65 ('A'), and
        // msgPos ends on the third digit for parseString's increment. Exactly three chars are
        // taken, and a non-octal char among them makes Integer.parseInt throw
        // NumberFormatException.
        String str = StringUtil.create(msgBuf,msgPos,3);
        msgPos+=2;
        char val = (char)Integer.parseInt(str,8);
        buf[nextPos++] = val;
        return nextPos;
    }
    
    /**
     * Reads '[key, value]' into dict: the first value is the key, the second is the value, and a
     * third throws. An empty [] adds nothing, and a key with no value throws. A StringAttr key is
     * stored by its string value, while a key of any other type fails the String cast with
     * ClassCastException.
     */
    private void parsePair(DictAttr dict) {
        // skip over '['
        msgPos++;
        skipSpace();
        Object key = null;
        BobAttr val = null;
        char c = (char)msgBuf[msgPos];
        while (true) {
            if (c == ']') {
                msgPos++;
                // end of pair
                break;
            }
            if (key != null && val != null) {
                throw BobSyntaxException.create(msgBuf, c, msgPos);
            }
            if (key == null) {
                key = parseUnknown();
            } else {
                val = parseUnknown();
            }
            skipComma();
            c = (char)msgBuf[msgPos];
        }
        if (key != null && val == null) {
            // just a key
            throw BobSyntaxException.create(msgBuf, msgPos);
        }
        if (key != null) {
            if (key instanceof StringAttr) {
                // convert into String
                key = ((StringAttr)key).getValue();
            }
            dict.add((String)key, val);
        }
    }

    /**
     * Builds a new parser for each call, so cursor state is never shared between messages.
     */
    public static BobAttr parseResponse(byte msg[]) {
        return (new BobTalk2()).parse(msg);
    }

    /**
     * Decodes a quoted string with C-style escapes. findNextQuote bounds the buffer: each escape
     * takes more input bytes than the one char it yields, so endPos - msgPos is enough room, and
     * nextPos ends as the true length.
     */
    private StringAttr parseString() {
        // skip over '"'
        msgPos++;
        int endPos = findNextQuote();
        char[] buf = new char[endPos - msgPos];
        int nextPos = 0;

        char c = (char)msgBuf[msgPos];

        while (true) {

            if (c == '"') {
                break;
            }
            if (c == '\\') {
                // Unknown escapes keep the escaped char itself, so \q gives q. \8 and \9 also fall
                // to the default, because only 0 to 7 start an octal escape.
                c = (char)msgBuf[++msgPos];
                switch (c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                        nextPos = parseOctal(buf, nextPos);
                        break;
                    case '\\':
                        buf[nextPos++] = '\\';
                        break;
                    case '\'':
                        buf[nextPos++] = '\'';
                        break;
                    case '"':
                        buf[nextPos++] = '"';
                        break;
                    case 'b':
                        buf[nextPos++] = '\b';
                        break;
                    case 'f':
                        buf[nextPos++] = '\f';
                        break;
                    case 'n':
                        buf[nextPos++] = '\n';
                        break;
                    case 'r':
                        buf[nextPos++] = '\r';
                        break;
                    case 't':
                        buf[nextPos++] = '\t';
                        break;
                    case 'X':
                    case 'x':
                        nextPos = parseHex(buf, nextPos);
                        break;
                    default:
                        // let other chars straight thru
                        buf[nextPos++] = c;
                }
            } else {
                buf[nextPos++] = c;
            }
            c = (char)msgBuf[++msgPos];
        }
        // skip over '"'
        msgPos++;
        StringAttr sa = new StringAttr(buf,0,nextPos);
        return sa;
    }
/*
Look at first char of attr.
'"' StringAttr.
'#' length-prefixed StringAttr.
'(' Expr.
+-. 0123456789 IntAttr or FloatAttr.
'D' DateAttr.
'E' Error.
'N' NilAttr.
'[' ListAttr.
'{' DictAttr.
*/   

    private BobAttr parseUnknown() {
        BobAttr attr;
        skipSpace();
        // Whitespace is skipped here so callers can dispatch straight after a comma or bracket.
        char c = (char)msgBuf[msgPos];
        switch (c) {
            case '"':
                attr = parseString();
                break;
            case '#':
                attr = parseLenString();
                break;
            case '(':
                attr = parseExpr();
                break;
            case '+':
            case '-':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '.':
                attr = parseNumber();
                break;
            case 'D':
                attr = parseDate();
                break;
            case 'E':
                attr = parseError();
                break;
            case 'N':
                attr = parseNil();
                break;
            case '[':
                attr = parseList();
                break;
            case '{':
                attr = parseDict();
                break;
            default:
                throw BobSyntaxException.create(msgBuf, c, msgPos);
        }
        return attr;
    }
    
    private static void print(String msg) {
        Pr.outn(msg);
    }

    /**
     * Steps over whitespace, at most one comma and whitespace again, so both [1,2] and [1 2]
     * separate two elements. It leaves msgPos on the next value or closing bracket.
     */
    private void skipComma() {
        skipSpace();
        char c = (char)msgBuf[msgPos];
        if (c == ',') {
            msgPos++;
            skipSpace();
        }
    }

    /**
     * Stops at msgLen, so at the end of input msgPos equals msgLen, and callers compare against
     * msgLen before reading.
     */
    private void skipSpace() {
        while (msgPos < msgLen) {
            char c = (char)msgBuf[msgPos];
            if (!Character.isWhitespace(c)) {
                return;
            }
            msgPos++;
        }
    }
}
