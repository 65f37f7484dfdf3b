/*
 * Declares the contract for a client connection to a named server: connecting, line-based and raw
 * stream I/O, sending files or byte arrays under a name, a key-pair handshake, and polling
 * notifications as BobAttr values. The interface sets no call order; implementers define it.
 */
package com.garderen.common.client.bob;

import com.garderen.common.client.util.BobAttr;
import com.garderen.common.client.util.VFile;
import com.garderen.common.client.util.VKeyPair;
import com.garderen.common.client.util.VSecurityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface VgnClientImpl
{
	public abstract void connect() throws BobException;

	public abstract boolean isConnected();

	public abstract String serverName();

	public abstract InputStream getInputStream() throws IOException;

	public  abstract OutputStream getOutputStream() throws IOException;


	public abstract void writeLine(String data) throws BobException;
	/**
	 * Returns raw bytes rather than a String, unlike writeLine, so decoding the line is left to
	 * the caller.
	 */
	public abstract byte[] readLine() throws BobException;

	public abstract void handleException(Exception exc) throws BobException;
	public abstract void sendFile(String fname, VFile vfile) throws BobException, IOException;
	public abstract void sendBytes(String bname, byte data[]) throws BobException, IOException;

	public abstract void doHandshake(VKeyPair kp) throws VSecurityException;
	
	public abstract void dispose();
	
	public abstract boolean isEncrypted();
	
	public abstract BobAttr nextNotification() throws BobException;

}
