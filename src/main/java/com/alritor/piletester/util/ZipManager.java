package com.alritor.piletester.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Entry names keep only the file name, so the archive is flat; two inputs with the same name give
 * a duplicate entry and the method returns false.
 */
public class ZipManager {

	/*
	 * 설정된 이름 형태로 압축합니다.
	 * 
	 * @param FILES로 압축 대상 파일명을 String[] 형태 받고 압축파일 명은 String 으로 받습니다.
	 * 
	 * @return 압축완료시 return true
	 * 
	 * @return 실패시 return false
	 */
	public boolean zip(String[] _files, String zipFile) {

		final int BUFF_SIZE = 8192;

		BufferedInputStream origin = null;

		FileOutputStream dest;

		try {
			dest = new FileOutputStream(zipFile);

			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));

			byte data[] = new byte[BUFF_SIZE];

			for (int i = 0; i < _files.length; i++) {

				FileInputStream fi = new FileInputStream(_files[i]);

				origin = new BufferedInputStream(fi, BUFF_SIZE);

				// STORED is 0, so this sets deflate level 0: data is not compressed, but entries
				// still use the deflate method.
				out.setLevel(ZipOutputStream.STORED);

				// Takes the text after the last slash, e.g. "/sdcard/a/log.txt" gives "log.txt"; a
				// path with no slash is used whole.
				ZipEntry entry = new ZipEntry(_files[i].substring(_files[i]
						.lastIndexOf("/") + 1));

				out.putNextEntry(entry);

				int count;

				while ((count = origin.read(data, 0, BUFF_SIZE)) != -1) {

					out.write(data, 0, count);

				}

				origin.close();

				fi.close();

			}

			// finish writes the central directory, without which the archive cannot be read.
			out.finish();

			out.close();

			dest.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}

	}

	/**
	 * 폴더단위 압축
	 * 
	 * @param _sourcePath
	 *            : 압축할 폴더
	 * @param _output
	 *            : 만들어질 압축 파일
	 * @throws Exception
	 */
	public boolean zipFolder(String _sourcePath, String _output)
			throws Exception {
		File souceFile = new File(_sourcePath);

		// A path that does not exist is rejected before the output file is created.
		if (!souceFile.isFile() && !souceFile.isDirectory())
			throw new Exception("압축 대상의 파일을 찾을 수가 없습니다.");

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ZipOutputStream zos = null;

		try {

			fos = new FileOutputStream(_output);
			bos = new BufferedOutputStream(fos);
			zos = new ZipOutputStream(bos);
			zos.setLevel(ZipOutputStream.STORED);

			zipEntry(souceFile, _sourcePath, zos);
			zos.finish();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The zip stream is closed first so its buffered data flows through bos into fos.
			if (zos != null)
				zos.close();
			if (bos != null)
				bos.close();
			if (fos != null)
				fos.close();
		}

	}

	/**
	 * Zip Entry 받아서 압축함
	 * 
	 * @param _source
	 * @param _sourcePath
	 * @param _zos
	 * @throws Exception
	 */
	public void zipEntry(File _source, String _sourcePath,
			ZipOutputStream _zos) throws Exception {

		// Directories are walked recursively; a .metadata folder and everything in it is skipped,
		// even when it is the source folder itself.
		if (_source.isDirectory()) {
			// 대상폴더가 .metadata 일경우 그냥넘어감
			if (_source.getName().equalsIgnoreCase(".metadata")) {
				return;
			}
			File[] fileArr = _source.listFiles();
			for (int i = 0; i < fileArr.length; i++) {
				zipEntry(fileArr[i], _sourcePath, _zos);
			}
		} else {
			BufferedInputStream bis = null;
			try {
				String sFilePath = _source.getPath();
				Log.i("aa", sFilePath);
				// The last "/" token is the file name, e.g. "/mnt/sdcard/x/a.txt" gives "a.txt"; a
				// file path always has at least one token, so the initial toString value is
				// replaced. A file below the source folder keeps its path under it, e.g. "x/a.txt".
				StringTokenizer st = new StringTokenizer(sFilePath, "/");
				int nToken = st.countTokens();
				String sZipEntryName = st.toString();
				while (0 != nToken--) {
					sZipEntryName = st.nextToken();
				}
				String sRootPath = new File(_sourcePath).getPath() + "/";
				if (sFilePath.startsWith(sRootPath)) sZipEntryName = sFilePath.substring(sRootPath.length());

				bis = new BufferedInputStream(new FileInputStream(_source));
				ZipEntry zentry = new ZipEntry(sZipEntryName);
				// Keeps the file's modification time in the archive.
				zentry.setTime(_source.lastModified());
				_zos.putNextEntry(zentry);

				byte[] buffer = new byte[8192];
				int cnt = 0;
				while ((cnt = bis.read(buffer, 0, 8192)) != -1) {
					_zos.write(buffer, 0, cnt);
				}
				_zos.closeEntry();
			} finally {
				if (bis != null)
					bis.close();
			}
		}
	}

	
}
