package com.sollazo.mobileobservatorypro.tools;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into a folder and deletes the archive once every entry has been written.
 */
public class ZipExtractor {

	private void writeEntry(ZipInputStream zin, String path) throws IOException {

		// An existing file at this path is overwritten; a missing parent folder makes this throw.
		BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(path));

		byte[] buffer = new byte[4096];

		int b;

		while ( -1 != (b = zin.read(buffer)))
			fout.write(buffer, 0, b);

		// On a read or write error the stream is left open, because close is not in a finally
		// block.
		fout.close();

	}

	public void unzip(Context ctxt, String source, String target) throws IOException {

		File destDir = new File(target);

		// Only the last folder level is made, so target's parent must already exist.
		if ( !destDir.exists())
			destDir.mkdir();

		// When creating new files in the target folder, the canonical path is used
		// because it checks for malicious unpacking attacks (ie ../some/path)
		String ndir = destDir.getCanonicalPath();

		ZipInputStream zin = new ZipInputStream(new FileInputStream(source));

		ZipEntry ze;

		while (null != (ze = zin.getNextEntry())) {

			File file = new File(ndir, ze.getName());

			// check if the file would try to write outside of the container dir
			String filePath = file.getCanonicalPath();

			// Any entry that resolves outside ndir stops the whole extraction. Entries written
			// before it stay on disk and the source is not deleted.
			if (!filePath.equals(ndir) && !filePath.startsWith(ndir + File.separator)) {

				throw new IOException("Invalid ZIP File!");

			}

			String path = ndir + File.separator + ze.getName();

			Log.d("unzip", path);

			// Folders are only made when a directory entry comes before the files inside it.
			if (!ze.isDirectory())
				writeEntry(zin, path);
			else
				new File(path).mkdir();

			zin.closeEntry();

		}

		zin.close();

		new File(source).delete();

	}

}
