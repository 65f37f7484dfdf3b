package com.garderen.common.client.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * The IOUtil class provides utility methods for file and streaming I/O.
 */
public class IOUtil {
	// Constants
	private static final int CHUNK_SIZE = 8192;
	
	/**
     * Reads in bytes from the InputStream and writes them out to the
     * OutputStream through an intermediate ByteArrayOutputStream
     * @param in The stream containing the bytes
     * @param out The stream where the bytes need to be copied
     * @param len The count of bytes to copy
     * @exception IOException Thrown if unable to copy the bytes
     */
    public static void copyByteArray(InputStream in, OutputStream out, long len) throws IOException
    {
        byte bytesChunk[] = new byte[CHUNK_SIZE];
        // A len of zero or less copies nothing.
        while(len > 0L)
        {
            // Never asks for more than remains, so nothing past len is taken from in, e.g. len
            // 10000 reads up to 8192, then up to 1808.
            int ochunk = (int)Math.min(len, CHUNK_SIZE);
            // A read may return fewer bytes than asked; len drops by the count actually read.
            int ichunk = in.read(bytesChunk, 0, ochunk);
            // Bytes already written stay written when the stream ends early.
            if(ichunk < 0)
                throw new IOException("Unexpected end of data");
            // Each chunk is staged in its own buffer before going to out; the bytes written match
            // copyBytes.
            ByteArrayOutputStream byteWriter = new ByteArrayOutputStream(ichunk);
            byteWriter.write(bytesChunk, 0, ichunk);
	    byteWriter.writeTo(out);
            len -= ichunk;
        }
    }

	/**
     * Reads in bytes from the InputStream and writes out the bytes to the
     * OutputStream
     * @param in The stream containing the bytes
     * @param out The stream where the bytes need to be copied
     * @param len The count of bytes to copy
     * @exception IOException Thrown if unable to copy the bytes
     */
    public static void copyBytes(InputStream in, OutputStream out, long len) throws IOException {
        byte bytesChunk[] = new byte[CHUNK_SIZE];
        while(len > 0L)
        {
            int ochunk = (int)Math.min(len, CHUNK_SIZE);
            int ichunk = in.read(bytesChunk, 0, ochunk);
            if(ichunk < 0)
                throw new IOException("Unexpected end of data");
            out.write(bytesChunk, 0, ichunk);
            len -= ichunk;
        }
    }
    
    /**
     * Reads in characters from the Reader and writes out the characters 
     * to the Writer.
     * @param in The reader containing the chars
     * @param out The writer to write the chars
     * @param len The count of characters to copy
     * @exception IOException Thrown if unable to copy the chars
     */
    public static void copyChars(Reader in, Writer out, long len) throws IOException
    {
        char charsChunk[] = new char[CHUNK_SIZE];
        while(len > 0L)
        {
            // Here len counts characters, not bytes.
            int ochunk = (int)Math.min(len, CHUNK_SIZE);
            int ichunk = in.read(charsChunk, 0, ochunk);
            if(ichunk < 0)
                throw new IOException("Unexpected end of data");
            out.write(charsChunk, 0, ichunk);
            len -= ichunk;
        }
    }
    
    
    /**
     * Reads the whole content of a file.
     * @param filename The name of the file to read
     * @return The file content
     * @throws IOException Thrown if unable to read the file
     */
    public static String readFile(String filename) throws IOException {
    	return (new VFile(filename)).read();
    }

}
