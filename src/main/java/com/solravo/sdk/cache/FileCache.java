/*
 * Byte-array cache kept as files under one directory. Each key is hashed with HashUtil, and the
 * hash names a .dat file inside two nested subdirectories taken from its first four characters.
 * put writes a whole file and get reads it back. remove deletes one file, and purge walks the tree
 * deleting files. Errors are caught and turned into false or null results.
 */
package com.solravo.sdk.cache;

import com.solravo.sdk.util.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@SuppressWarnings("ALL")
public class FileCache implements Cache {

	private File cacheDir;

	/**
	 * 初始化缓存的目录，通过构造方法指定一个目录
	 * 
	 * @param cacheDir
	 */
	public FileCache(File cacheDir) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		this.cacheDir = cacheDir;
	}

	@Override
	public boolean put(String key, byte[] data) {
		boolean result = true;
		// A null key or null data returns false without touching the disk.
		if (key == null || data == null) {
			result = false;
		} else {
			try {
				// create=true makes the two-level directory first. An existing file for the same
				// key is overwritten.
				File cacheFile = getCacheFile(key, true);
				FileOutputStream fos = new FileOutputStream(cacheFile);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	@Override
	public byte[] get(String key) {
		byte[] result = null;
		try {
			File cacheFile = getCacheFile(key, false);
			// A missing file yields null, and so does any read error caught below.
			if (cacheFile.exists()) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
				FileInputStream fis = new FileInputStream(cacheFile);
				try {
					byte[] buffer = new byte[1024];
					int pos = fis.read(buffer);
					while (pos != -1) {
						bos.write(buffer, 0, pos);
						pos = fis.read(buffer);
					}
				} finally {
					fis.close();
				}
				bos.close();
				result = bos.toByteArray();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean remove(String key) {
		File cacheFile = getCacheFile(key, false);
		// False when the file is absent or cannot be deleted.
		return cacheFile.exists() && cacheFile.delete();
	}

	@Override
	public void purge() {
		deleteRecursively(cacheDir);
	}

	/**
	 * 获取缓存文件
	 * 
	 * @param key
	 *            存储的key值
	 * @param create true 时创建所在目录
	 * @return
	 */
	private File getCacheFile(String key, boolean create) {
		String fileName = HashUtil.hash(key) + ".dat";
		// The ".dat" suffix guarantees at least four characters for the substrings. A name
		// beginning "ab12" lands in cacheDir/ab/12/.
		String cacheFileDirName = cacheDir.getAbsolutePath() + File.separator + fileName.substring(0, 2) + File.separator + fileName.substring(2, 4) + File.separator;
		File cacheFileDir = new File(cacheFileDirName);
        if(create && !cacheFileDir.exists())
        	cacheFileDir.mkdirs();
		return new File(cacheFileDir, fileName);
	}

	/**
	 * 将指定的缓存文件删除
	 * 
	 * @param file
	 */
	private void deleteRecursively(File file) {
		if (file != null) {
			if (file.getName().equals(".") || file.getName().equals("..")) {
				return;
			}
			// Directories are emptied but not deleted, so purge leaves the subdirectory tree in
			// place.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files) {
					deleteRecursively(f);
				}
			} else {
				file.delete();
			}
		}
	}
}
