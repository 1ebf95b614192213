/*
 * Unpacks a zip file into a folder. unzip opens the file through a CRC32 checksum stream and
 * extractEntries walks its entries, rejecting any whose resolved path falls outside the target
 * folder. For each entry it creates missing parent folders, then either makes a directory or
 * passes the stream to writeEntry, which copies that entry's bytes.
 */
package com.cloud.intecept.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {
	private static void ensureParentDir(File fPath) {
		File fParent = fPath.getParentFile();
		// Recurses upward first so ancestors exist before this folder is made; mkdir alone fails
		// when a higher folder is missing.
		if (!fParent.exists()) {
			ensureParentDir(fParent);
			fParent.mkdir();
		}
	}

	public static void unzip(File file, File dir) throws IOException {
		CheckedInputStream checksum = new CheckedInputStream(new FileInputStream(file), new CRC32());
		ZipInputStream zis = new ZipInputStream(checksum);
		try {
			ZipUtil.extractEntries(dir, zis);
		} finally {
			zis.close();
		}
	}

	private static void extractEntries(File dir, ZipInputStream zis)
			throws IOException {
		// The trailing separator stops a sibling such as "base2" from passing the prefix check for
		// "base".
		String root = dir.getCanonicalPath() + File.separator;
		for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
			String fp = dir.getPath() + File.separator + ze.getName();
			File file = new File(fp);
			// An entry name must not lead out of dir (for example through "../").
			if (!file.getCanonicalPath().startsWith(root)) {
				throw new IOException("Entry outside the target folder: " + ze.getName());
			}
			ensureParentDir(file);

			if (ze.isDirectory()) {
				file.mkdirs();
			} else {
				ZipUtil.writeEntry(file, zis);
			}

			zis.closeEntry();
		}
	}

	private static void writeEntry(File file, ZipInputStream zis)
			throws IOException {
		file.createNewFile();
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		
		try {
			byte[] buffer = new byte[1024];
			int i;
			// On a ZipInputStream, read returns -1 at the end of the current entry rather than the
			// archive, so this loop copies exactly one entry.
			while ((i = zis.read(buffer, 0, 1024)) != -1) {
				bos.write(buffer, 0, i);
			}
		} finally {
			bos.close();
		}
	}
}
