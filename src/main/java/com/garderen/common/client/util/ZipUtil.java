package com.garderen.common.client.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
	private static final boolean debug = false;
	
	// Unzip srcFile into destDir.
	// destDir is created if missing; an exception is thrown if it exists and is not a directory.
	// Existing files with the same name as an entry are deleted before extraction.
	//
	public void doUnzip(File srcFile, File destDir) throws IOException {
		ensureDir(destDir);
		// Canonical form computed once and compared against each entry's canonical path in
		// isInside.
		String destPath = destDir.getCanonicalPath();
		ZipFile zipFile = new ZipFile(srcFile);
		try {
			for (Enumeration enumeration = zipFile.entries(); enumeration.hasMoreElements();) {
				ZipEntry entry = (ZipEntry)enumeration.nextElement();
				// getName() returns forward slash for directory separator
				VFile file = new VFile(destDir, entry.getName());
				// Checked before anything is deleted or written, so an entry such as "../x" aborts
				// extraction with nothing placed outside destDir.
				if (!isInside(destPath, file)) {
					throw new IOException(entry.getName() + " is outside of " + destDir);
				}
				if (entry.isDirectory()) {
					ensureDir(file);
				} else {
					if (file.exists()) {
						file.delete();
					}
					// Parent directories are created here because an archive may list files
					// without separate directory entries.
					VFile dir = new VFile(file.getParent());
					ensureDir(dir);
					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
					long len = entry.getSize();
					InputStream in = zipFile.getInputStream(entry);
					try {
						IOUtil.copyBytes(in, out, len);
					} finally {
						in.close();
						out.close();
					}
				}
			}
		} finally {
			// also closes the entries' input streams
			zipFile.close();
		}
	}
	
	public void doZip(File srcDir, File destFile) throws IOException {
		if (!srcDir.exists()) {
			throw new IOException(srcDir + " does not exist");
		}
		if (!srcDir.isDirectory()) {
			throw new IOException(srcDir + " is not a directory");
		}

		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
			zipDirectory(srcDir, "", zos);
			// writes the central directory: its failure is the caller's
			zos.close();
		} finally {
			// close the stream even if zipping failed
			try {
				// After a successful close this second call does nothing; on the failure path its
				// exception is dropped so the original one propagates.
				if (zos != null) {
					zos.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Both paths are canonical, so "..", "." and symbolic links are resolved before comparing. The
	 * separator is appended to the prefix so that a sibling such as "/out/data2" is not treated as
	 * inside "/out/data".
	 */
	private static boolean isInside(String basePath, File file) throws IOException {
		String path = file.getCanonicalPath();
		// An entry that resolves to destDir itself, such as "./", counts as inside.
		if (path.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.startsWith(prefix);
	}
	
	private void ensureDir(File dir) throws IOException {
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (!dir.isDirectory()) {
			throw new IOException(dir + " exists and is not a directory");
		}
	}
	
	// Unzip srcFile into destDir.
	// destDir is created if missing; an exception is thrown if it exists and is not a directory.
	// Existing files with the same name as an entry are deleted before extraction.
	//
	public static void unzip(File srcFile, File destDir) throws IOException {
		new ZipUtil().doUnzip(srcFile, destDir);
	}
	
	public static void zip(File srcDir, File destFile) throws IOException {
		new ZipUtil().doZip(srcDir, destFile);
	}

	private void zipDirectory(File vdir, String zipDir, ZipOutputStream zos) throws IOException {
		String[] files = vdir.list();
		int count = files.length;
		for (int i = 0; i < count; ++i) {
			String fileName = files[i];
			VFile vfile = new VFile(vdir, fileName);
			if (vfile.isDirectory()) {
				// Entry names always use '/' and a trailing '/' marks a directory, whatever the
				// platform separator.
				String zipPath = zipDir + fileName + '/';
				// add an entry for the directory itself
				zos.putNextEntry(new ZipEntry(zipPath));
				zos.closeEntry();
				// recurse into directory
				zipDirectory(vfile, zipPath, zos);
			} else {
				String zipPath = zipDir + fileName;
				ZipEntry entry = new ZipEntry(zipPath);
				// Size is set before writing, so closeEntry fails if the file changes length while
				// being copied.
				entry.setSize(vfile.length());
				// store entry (filename) into the .zip file
				zos.putNextEntry(entry);
				// copy file into the zip output stream
				InputStream in = new BufferedInputStream(
					new FileInputStream(vfile));	// vfile is File subclass
				int len = (int)vfile.length();
				IOUtil.copyBytes(in, zos, len);
				// close input file stream
				in.close();
				// close entry
				zos.closeEntry();
			}
		}
	}
}
