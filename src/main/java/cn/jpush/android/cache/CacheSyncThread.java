/*
 * Background thread that compares the keys saved in a private app file with the entries EntryStore
 * reports now. run reads the file under a static lock. If nothing was read, it writes the current
 * keys. Otherwise, when PushCore allows a sync, it marks the sync done, diffs the saved keys
 * against current entries, uploads JSON records for keys found only on one side, and may rewrite
 * the file. Both locks are static, so every instance shares them.
 */
package cn.jpush.android.cache;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.jpush.android.PushCore;
import cn.jpush.android.service.ErrorCodes;

public final class CacheSyncThread extends Thread {
	/**
	 * Filled by the static block; indexes 10, 7 and 3 serve as the file name, charset name and key
	 * separator, the rest as log prefixes.
	 */
	private static final String[] strings;

	// XOR-decodes the string table
	static {
		String[] table = new String[17];
		int i = 0;
		String encoded = "";
		int state = -1;
		String[] decoded = table;
		outer: for (;;) {
			char[] cs = encoded.toCharArray();
			int len = cs.length;
			int pos = 0;
			int step = len == 1 ? 0 : 1;
			for (;;) {
				if (step == 0) {
					int keyIndex = pos;
					char[] chars = cs;
					xorLoop: for (;;) {
						char c = chars[pos];
						int key;
						switch (keyIndex % 5) {
						case 0:
							key = 61;
							break;
						case 1:
							key = 19;
							break;
						case 2:
							key = 43;
							break;
						case 3:
							key = 24;
							break;
						default:
							key = 22;
							break;
						}
						chars[pos] = (char) (c ^ key);
						pos = keyIndex + 1;
						if (len == 0) {
							chars = cs;
							keyIndex = pos;
							pos = len;
							continue xorLoop;
						}
						break;
					}
					step = 1;
					continue;
				} else if (len <= pos) {
					String value = new String(cs).intern();
					switch (state) {
					case 0:
						decoded[i++] = value;
						encoded = "";
						state = 1;
						continue outer;
					case 1:
						decoded[i++] = value;
						encoded = "";
						state = 2;
						continue outer;
					case 2:
						decoded[i++] = value;
						encoded = "";
						state = 3;
						continue outer;
					case 3:
						decoded[i++] = value;
						encoded = "";
						state = 4;
						continue outer;
					case 4:
						decoded[i++] = value;
						encoded = "";
						state = 5;
						continue outer;
					case 5:
						decoded[i++] = value;
						encoded = "";
						state = 6;
						continue outer;
					case 6:
						decoded[i++] = value;
						encoded = "";
						state = 7;
						continue outer;
					case 7:
						decoded[i++] = value;
						encoded = "";
						state = 8;
						continue outer;
					case 8:
						decoded[i++] = value;
						encoded = "";
						state = 9;
						continue outer;
					case 9:
						decoded[i++] = value;
						encoded = "";
						state = 10;
						continue outer;
					case 10:
						decoded[i++] = value;
						encoded = "";
						state = 11;
						continue outer;
					case 11:
						decoded[i++] = value;
						encoded = "";
						state = 12;
						continue outer;
					case 12:
						decoded[i++] = value;
						encoded = "";
						state = 13;
						continue outer;
					case 13:
						decoded[i++] = value;
						encoded = "";
						state = 14;
						continue outer;
					case 14:
						decoded[i++] = value;
						encoded = "";
						state = 15;
						continue outer;
					case 15:
						decoded[i++] = value;
						break outer;
					default:
						decoded[i++] = value;
						encoded = "";
						state = 0;
						continue outer;
					}
				}
				step = 0;
			}
		}
		strings = decoded;
		readLock = new Object();
		writeLock = new Object();
	}

	private Context context;

	private static Object readLock;

	private static Object writeLock;

	private String currentKey;

	/**
	 * context may be null; readFile, writeFile, syncEntries and run each check it and only log.
	 */
	public CacheSyncThread(Context context, String currentKey) {
		this.context = context;
		this.currentKey = currentKey;
	}

	private static String readFile(Context context) {
		String str = null;
		if(context != null) {
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = context.openFileInput(CacheSyncThread.strings[10]);
				// The file is taken in a single read call into a buffer sized from available().
				byte[] bs = new byte[fileInputStream.available() + 1];
				fileInputStream.read(bs);
				try {
					String string = new String(bs, CacheSyncThread.strings[7]);
					// Empty content leaves the result null, so run treats it like a missing file.
					if(StringUtils2.isEmpty(string))
						Logger.debug();
					else
						str = string;
				} catch(UnsupportedEncodingException ex) {
					StringBuilder append = new StringBuilder(CacheSyncThread.strings[8]);
					append = append.append(ex.getMessage());
					Logger.debug();
				}
			} catch(FileNotFoundException ex) {
				StringBuilder append = new StringBuilder(CacheSyncThread.strings[6]);
				append = append.append(ex.getMessage());
				Logger.debug();
			} catch(IOException ex) {
				StringBuilder append = new StringBuilder(CacheSyncThread.strings[9]);
				append = append.append(ex.getMessage());
				Logger.debug();
			} finally {
				JsonCache.closeQuietly(fileInputStream);
			}
		} else
			Logger.warn();
		return str;
	}

	private static HashSet<String> parseToSet(String str) {
		if(str == null)
			Logger.verbose();
		str = str.replace("", "");
		// Splits on the same separator saveEntries joins with, so a written key list reads back as
		// the same keys; the set drops duplicates.
		String[] split = str.split(CacheSyncThread.strings[3]);
		HashSet<String> hashSet = new HashSet<String>();
		String[] array;
		int i = (array = split).length;
		for(int j = 0; j < i; ++j) {
			String curKey = array[j];
			hashSet.add(curKey);
		}
		return hashSet;
	}

	private void saveEntries(ArrayList<CacheEntry> entries) {
		// A null or empty list writes nothing, so the file keeps whatever it held before.
		if(entries != null && entries.isEmpty() == false) {
			StringBuilder key_string = new StringBuilder();
			// Joins keys with no trailing separator: keys a, b, c become a, sep, b, sep, c.
			for(int i = 0; i < entries.size(); ++i) {
				key_string.append(entries.get(i).key);
				if(i != entries.size() - 1)
					key_string.append(CacheSyncThread.strings[3]);
			}
			StringBuilder append = new StringBuilder(CacheSyncThread.strings[16]);
			append = append.append(key_string.toString());
			Logger.debug();
			if(writeFile(context, key_string.toString()))
				Logger.debug();
		} else
			Logger.verbose();
	}

	private void syncEntries(HashSet<String> keys) {
		if(context == null)
			Logger.warn();
		else {
			// With no saved keys the method returns before any upload or file write.
			if(keys == null || keys.isEmpty()) {
				Logger.warn();
				return;
			}
			StringBuilder append = new StringBuilder(CacheSyncThread.strings[1]);
			append = append.append(keys.size());
			Logger.debug();
			JSONArray jArrayEntries = new JSONArray();
			ArrayList<CacheEntry> entries = EntryStore.getEntries(context, true);
			// entryList starts as a copy of entries; the loop removes every entry whose key was
			// saved, so afterwards keys holds saved-only keys and entryList holds current-only
			// entries. Example: saved {a, b}, current [b, c] leaves keys {a} and entryList [c].
			ArrayList<CacheEntry> entryList = new ArrayList<CacheEntry>();
			entryList.addAll(entries);
			for(CacheEntry entry : entries) {
				if(keys.remove(entry.key))
					entryList.remove(entry);
				// The entry matching currentKey is dropped from entryList here, and currentKey
				// from keys below, so it is reported on neither side.
				if(StringUtils2.isEmpty(currentKey) == false)
					if(entry.key.equals(currentKey))
						entryList.remove(entry);
			}
			if(StringUtils2.isEmpty(currentKey) == false)
				keys.remove(currentKey);
			StringBuilder append2 = new StringBuilder(CacheSyncThread.strings[0]);
			append2 = append2.append(keys.toString());
			append2 = append2.append(CacheSyncThread.strings[2]);
			append2 = append2.append(entryList.toString());
			Logger.debug();
			// Each saved-only key becomes a record from buildStaleKeyJson; null records are
			// skipped.
			for(String entryKey : keys) {
				String n_id = entryKey;
				JSONObject jEntry = ErrorCodes.buildStaleKeyJson(n_id);
				if(jEntry != null)
					jArrayEntries.put(jEntry);
			}
			// Each current-only entry becomes a record from buildNewKeyJson; null records are
			// skipped.
			for(CacheEntry entry: entryList) {
				JSONObject jEntry = ErrorCodes.buildNewKeyJson(entry.key);
				if(jEntry != null)
					jArrayEntries.put(jEntry);
			}
			if(jArrayEntries.length() > 0) {
				JsonCache.uploadAsync(context, jArrayEntries);
			}
			// The file is rewritten with the full current list, not the diff, only when a record
			// was built or currentKey is set; otherwise it stays unchanged.
			if((jArrayEntries.length() > 0) || (StringUtils2.isEmpty(currentKey) == false))
				saveEntries(entries);
		}
	}

	private static boolean writeFile(Context context, String json_key) {
		if(context == null) {
			Logger.warn();
			return false;
		}
		// The static writeLock keeps writes from different instances from overlapping on the
		// shared file.
		synchronized(writeLock) {
			if(json_key != null) {
				try {
					StringBuilder append = new StringBuilder(CacheSyncThread.strings[11]);
					append = append.append(json_key);
					Logger.verbose();
				} catch(Exception ex) {
					Logger.error();
				}
			}
			FileOutputStream fOutput = null;
			try {
				// MODE_PRIVATE replaces the whole file content instead of appending.
				fOutput = context.openFileOutput(CacheSyncThread.strings[10], Context.MODE_PRIVATE);
				// A null json_key fails here and is caught below as NullPointerException, giving
				// false.
				fOutput.write(json_key.getBytes(CacheSyncThread.strings[7]));
			} catch(FileNotFoundException ex) {
				StringBuilder append = new StringBuilder(CacheSyncThread.strings[15]);
				append = append.append(ex.getMessage());
				Logger.debug();
				return false;
			} catch(UnsupportedEncodingException ex) {
				StringBuilder append = new StringBuilder(CacheSyncThread.strings[13]);
				append = append.append(ex.getMessage());
				Logger.debug();
				return false;
			} catch(IOException ex) {
				StringBuilder append = new StringBuilder(CacheSyncThread.strings[12]);
				append = append.append(ex.getMessage());
				Logger.debug();
				return false;
			} catch(NullPointerException ex) {
				StringBuilder append = new StringBuilder(CacheSyncThread.strings[14]);
				append = append.append(ex.getMessage());
				Logger.debug();
				return false;
			} finally {
				// The stream is closed on success and on every failure path.
				JsonCache.closeQuietly(fOutput);
			}
		}
		// true is reached only when the write finished without an exception.
		return true;
	}

	@Override
	public final void run() {
		try {
			// The whole read, compare and write sequence runs under the static readLock, so only
			// one instance does it at a time.
			synchronized(readLock) {
				if(context == null)
					Logger.warn();
				else {
					String str = readFile(context);
					StringBuilder append = new StringBuilder(CacheSyncThread.strings[5]);
					append = append.append(str);
					Logger.debug();
					// A null result covers a missing, unreadable or empty file; the current keys
					// are then saved as the first baseline.
					if(str == null)
						saveEntries(EntryStore.getEntries(context, true));
					else if(PushCore.shouldSyncCache()) {
						// The sync is marked done before syncEntries runs, so it stays marked even
						// if the sync fails.
						PushCore.markCacheSynced();
						syncEntries(parseToSet(str));
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			StringBuilder append = new StringBuilder(CacheSyncThread.strings[4]);
			append = append.append(ex.getMessage());
			Logger.debug();
		}
	}

}
