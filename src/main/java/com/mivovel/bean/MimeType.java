/*
 * Keeps one lazily built table of image, video and audio types, each with its mime, extension and
 * an optional leading-bytes signature. Lookups scan the table in insertion order. getMimes and
 * getExts list distinct values under a mime prefix, getType finds an entry by extension, and
 * getFileHeader reads a file's first bytes for comparison with an entry's header. release drops
 * the instance, and the next get builds a new one.
 */
package com.mivovel.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Mime类型数据：常用的图片、视频、音频类型，它们的后缀名和文件头
 */
public class MimeType {

	/**
	 * 一种类型：mime、后缀名，以及文件开头 headerLength 个字节按大端序组成的 header（未知为0）
	 */
	public static class Type {
		private final String mime;
		private final String ext;
		private final int header;
		private final int headerLength;

		Type(String mime, String ext, int header, int headerLength) {
			this.mime = mime;
			this.ext = ext;
			this.header = header;
			this.headerLength = headerLength;
		}

		public String getMime() {
			return mime;
		}

		public String getExt() {
			return ext;
		}

		public int getHeader() {
			return header;
		}

		public int getHeaderLength() {
			return headerLength;
		}
	}

	private static MimeType mMimeType;
	/**
	 * Order matters: getType returns the first match, and getMimes and getExts keep first-seen
	 * order.
	 */
	private ArrayList<Type> mTypes = new ArrayList<Type>();

	private MimeType() {
		// jpg and jpeg share one mime, so getMimes("image/") lists image/jpeg once while getExts
		// lists both extensions.
		mTypes.add(new Type("image/jpeg", "jpg", 0xFFD8FF, 3));
		mTypes.add(new Type("image/jpeg", "jpeg", 0xFFD8FF, 3));
		mTypes.add(new Type("image/png", "png", 0x89504E47, 4));
		mTypes.add(new Type("image/gif", "gif", 0x47494638, 4)); // "GIF8"
		mTypes.add(new Type("image/bmp", "bmp", 0x424D, 2)); // "BM"
		// webp, avi and wav share the same header value, so the header alone cannot tell them
		// apart; the extension chooses the entry.
		mTypes.add(new Type("image/webp", "webp", 0x52494646, 4)); // "RIFF"
		// A header of 0 with length 0 means no signature; getFileHeader then reads nothing and
		// returns 0, which equals the stored header.
		mTypes.add(new Type("video/mp4", "mp4", 0, 0));
		mTypes.add(new Type("video/3gpp", "3gp", 0, 0));
		mTypes.add(new Type("video/x-matroska", "mkv", 0x1A45DFA3, 4));
		mTypes.add(new Type("video/webm", "webm", 0x1A45DFA3, 4));
		mTypes.add(new Type("video/avi", "avi", 0x52494646, 4));
		mTypes.add(new Type("audio/mpeg", "mp3", 0, 0));
		mTypes.add(new Type("audio/amr", "amr", 0x2321414D, 4)); // "#!AM"
		mTypes.add(new Type("audio/x-wav", "wav", 0x52494646, 4));
		mTypes.add(new Type("audio/aac", "aac", 0, 0));
		mTypes.add(new Type("audio/ogg", "ogg", 0x4F676753, 4)); // "OggS"
		mTypes.add(new Type("audio/mp4", "m4a", 0, 0));
	}

	public static MimeType get() {
		if (mMimeType == null) {
			synchronized (MimeType.class) {
				if (mMimeType == null) {
					mMimeType = new MimeType();
				}
			}
		}
		return mMimeType;
	}

	/**
	 * Uses the same class lock as get's inner block. References already handed out keep working
	 * after the release.
	 */
	public static synchronized void release() {
		mMimeType = null;
	}

	/**
	 * 以 prefix 开头（如 "image/"）的所有 mime，不重复
	 */
	public String[] getMimes(String prefix) {
		ArrayList<String> mimes = new ArrayList<String>();
		for (Type type : mTypes) {
			if (type.getMime().startsWith(prefix) && !mimes.contains(type.getMime())) {
				mimes.add(type.getMime());
			}
		}
		return mimes.toArray(new String[mimes.size()]);
	}

	/**
	 * mime 以 prefix 开头的所有后缀名（不带点）
	 */
	public String[] getExts(String prefix) {
		ArrayList<String> exts = new ArrayList<String>();
		for (Type type : mTypes) {
			if (type.getMime().startsWith(prefix) && !exts.contains(type.getExt())) {
				exts.add(type.getExt());
			}
		}
		return exts.toArray(new String[exts.size()]);
	}

	/**
	 * 按后缀名（不带点，小写）找 mime 以 prefix 开头的类型，找不到返回 null
	 */
	public Type getType(String ext, String prefix) {
		for (Type type : mTypes) {
			// The comparison is exact and case-sensitive, so "JPG" finds nothing, and an empty
			// prefix matches any mime.
			if (type.getExt().equals(ext) && type.getMime().startsWith(prefix)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * 读取文件开头 type.getHeaderLength() 个字节，按大端序组成 int，与 type.getHeader() 比较用。
	 * 文件比这短时返回 -1。
	 */
	public int getFileHeader(File file, Type type) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			int header = 0;
			for (int i = 0; i < type.getHeaderLength(); i++) {
				int b = is.read();
				if (b == -1) {
					return -1;
				}
				// Each byte shifts the value left by 8 bits, so bytes 0x12 then 0x34 give 0x1234.
				header = (header << 8) | b;
			}
			return header;
		} finally {
			is.close();
		}
	}
}
