package com.garderen.common.client.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A File that can also read its whole content.
 */
public class VFile extends File {

	public VFile(String path) {
		super(path);
	}

	public VFile(File parent, String child) {
		super(parent, child);
	}

	/**
	 * Reads the whole content of the file.
	 * @return The file content
	 * @throws IOException Thrown if unable to read the file
	 */
	public String read() throws IOException {
		StringBuffer buf = new StringBuffer((int)length());
		FileReader in = new FileReader(this);
		try {
			char[] chars = new char[4096];
			int n;
			while ((n = in.read(chars)) != -1) {
				buf.append(chars, 0, n);
			}
		} finally {
			in.close();
		}
		return buf.toString();
	}
}
