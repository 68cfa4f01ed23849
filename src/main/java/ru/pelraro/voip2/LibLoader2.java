/*
 * Loads a native library in up to three steps: the normal System.loadLibrary lookup, then a
 * versioned copy already found under the app's data directory, then a fresh copy extracted from
 * the app's own APK into a private "lib" directory. The copied file name includes the package
 * versionCode, so each app version gets its own file name. After an extracted copy loads, every
 * other file in that directory is deleted. All failures are caught and only the boolean result
 * reports success.
 */
package ru.pelraro.voip2;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibLoader2
{
	protected static boolean LoadLibrary(String library, Context context)
	{
		// Stays 0 if the package lookup fails, which gives a copy name such as libvoip_0_.so.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		boolean bSuccess = false;
		
		//try to load from lib folder
		try {
			System.loadLibrary(library);
			bSuccess = true;
		} catch (Throwable e) {
		}
		
		if (!bSuccess) {
			try {
				String libnamesrc = "lib" + library + ".so";
				// Example: library "voip" at versionCode 42 looks for an APK entry containing
				// "libvoip.so" and stores it as "libvoip_42_.so".
				String libnamedst = "lib" + library + "_" + versionCode + "_.so";
				// check if file already exists in app storage
				String file_path = findInAppStorage(libnamedst, context);
				if (file_path != null) {
					try {
						System.load(file_path);
						bSuccess = true;
					} catch (Throwable e) {
						// delete library file
						try {
							File f = new File(file_path);
							// A copy that fails to load is deleted, because the extraction below
							// does not overwrite an existing file and would keep the bad one.
							f.delete();
						} catch (Throwable e2) {
						}
					}
				}

				if (!bSuccess) {
					String dst_library_path = findInApkAndCopyToAppStorage(libnamesrc, libnamedst, context, false);
					if (dst_library_path != null) {
						System.load(dst_library_path + "/" + libnamedst);

						File f_dst_libpath = new File(dst_library_path);
						// Removes copies left by other version codes; names are compared ignoring
						// case.
						deleteFilesButOne(f_dst_libpath, libnamedst);
						bSuccess = true;
					}
				}
			} catch (Throwable e) {
			}
		}
		return bSuccess;
	}

	/**
	 * Only direct entries are deleted; subdirectories are not descended into.
	 */
	private static void deleteFilesButOne(File directory, String remainingFilename) {
		if (directory.isDirectory()) {
			String list[] = directory.list();
			for (int i = 0; i < list.length; i++) {
				if (!remainingFilename.equalsIgnoreCase(list[i])) {
					File file = new File(directory, list[i]);
					file.delete();
				}
			}
		}
	}

	/**
	 * Keeps the last APK entry whose name contains compiledLibName, so if several ABI folders hold
	 * the library the later entry wins. Returns the directory holding the copy, not the file path,
	 * or null when nothing matched or an IOException occurred.
	 */
	private static String findInApkAndCopyToAppStorage(String compiledLibName, String destLibName, Context context, boolean rewriteExistingFile)
	{
		String packageResourcePath = context.getPackageResourcePath();

		String destLibPath = null;
		ZipFile zipfile = null;
		File dst = null;
		InputStream is = null;
		try {
			zipfile = new ZipFile(packageResourcePath);
			ZipEntry zipEntry = null;
			Enumeration<? extends ZipEntry> zipEntries = zipfile.entries();
			while (zipEntries.hasMoreElements()) {
				ZipEntry ze = zipEntries.nextElement();
				String zeName = ze.getName();
				if (zeName.contains(compiledLibName)) {
					zipEntry = ze;
				}
			}
			if (zipEntry != null) {
				is = zipfile.getInputStream(zipEntry);

				Context appContext = context.getApplicationContext();
				File libDir = appContext.getDir("lib", Context.MODE_PRIVATE);
				dst = new File(libDir.getAbsolutePath() + "/" + destLibName);
				// When the file exists and rewriteExistingFile is false the copy is skipped, but
				// the directory path is still returned.
				if (!dst.exists() || rewriteExistingFile) {

					OutputStream os = new BufferedOutputStream(new FileOutputStream(dst));
					byte[] buf = new byte[1024];
					int read;
					while ((read = is.read(buf)) != -1) {
						os.write(buf, 0, read);
					}
					os.close();
				}
				is.close();
				destLibPath = libDir.getAbsolutePath();
			}
		} catch (IOException e) {
			// remove a partially copied library
			if (dst != null) {
				if (dst.exists()) {
					dst.delete();
				}
				dst = null;
			}
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
				}
				zipfile = null;
			}
		}
		return destLibPath;
	}

	/**
	 * Returns the full path of the first file under any top-level data entry whose path contains
	 * fileName, or null.
	 */
	private static String findInAppStorage(String fileName, Context context) {
		String file_path = null;
		String dataDir = context.getApplicationInfo().dataDir;
		File filesDir = new File(dataDir);
		String entries[] = filesDir.list();
		for (int i = 0; i < entries.length; i++) {
			String path = dataDir + "/" + entries[i];
			file_path = findInStorage(path, fileName);
			if (file_path != null)
				break;
		}
		return file_path;
	}

	/**
	 * Depth-first: a directory returns the first match from its children, and a file matches by
	 * substring of its path.
	 */
	private static String findInStorage(String path, String fileName) {
		String file_path = null;
		File f = new File(path);
		if (f.isDirectory()) {
			String entries[] = f.list();
			for (int i = 0; i < entries.length; i++) {
				file_path = findInStorage(path + "/" + entries[i], fileName);
				if (file_path != null)
					break;
			}
		} else {
			if (path.contains(fileName)) {
				file_path = path;
			}
		}
		return file_path;
	}
}
