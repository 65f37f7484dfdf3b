package com.garderen.common.client.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class BobAttr {

	private boolean mutable = true;

	public void setImmutable(boolean deep) {
		mutable = false;
	}

	protected void checkMutable() throws NullPointerException {
		if (!mutable) {
			throw new NullPointerException("Immutable BobAttr");
		}
	}

// Abstract methods

	public abstract BobAttr deepCopy();
	public abstract String toString(boolean wireMode);

// Concrete methods

	public boolean isMutable() {
		return mutable;
	}

	public void print() {
		PrintWriter pw = new PrintWriter(System.out);
		print(pw, 0);
		pw.flush();
	}

	public void print(PrintWriter pw) {
		print(pw, 0);
	}

	public void print(PrintWriter pw, int indent) {
		printSpaces(pw, indent);
		pw.print(toString());
	}

	protected final void printSpaces(PrintStream ps, int numSpaces) {
		char chars[] = new char[numSpaces];
		for (int i = 0; i < numSpaces; i++) {
			chars[i] = ' ';
		}
		ps.print(chars);
	}

	protected final void printSpaces(PrintWriter pw, int numSpaces) {
		char chars[] = new char[numSpaces];
		for (int i = 0; i < numSpaces; i++) {
			chars[i] = ' ';
		}
		pw.print(chars);
	}

// Dummy method
	public boolean toBool() {
		return false;
	}

	public String toString() {
		return toString(true);
	}

	public void trace(PrintStream ps) {
		trace(ps, 0);
	}

	public void trace(PrintStream ps, int indentCount) {
		printSpaces(ps, indentCount);
		ps.print(toString());
	}

	public void writeToFile(File file) {
		try {
// Mkdir if need be
			VFile dir = new VFile(file.getParent());
			if (!dir.exists()) {
				dir.mkdirs();
			}
// Do a file backup if the file (bob content) already exists and has length > 0
			if (file.exists() && file.length() > 0) {
// Create a backup file
				VFile bakFile = new VFile(file.getPath() + "~");
// clean up the old backup file
				bakFile.delete();
// now make the current into the backup
				file.renameTo(bakFile);
			}
// actually write out the bob data to the file
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			print(pw);
			pw.println();
			pw.close();
		} catch (IOException e) {
			Pr.outn("Couldn't write data to: " + file.getPath());
		}
	}

}
