/*
 * Resolves and creates the app's storage directories. On external storage, paths sit under an id
 * directory that resolveStorageId picks once and keeps in the default SharedPreferences.
 * ensureDirectories builds that tree whenever a getter finds its directory missing. Without
 * external storage, getPackageDir prunes and uses rootPath under the internal files directory.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

public final class StorageDirs {
	
	/**
	 * Index 0 and 1 are the cache and external-path suffixes, 2 the id prefix under the storage
	 * root, 4 the preference key, and 6 the deleteMatchingFiles regex; 3 and 5 prefix log text.
	 */
	private static final String[] dirNames;
	/**
	 * Separator-wrapped name placed after getFilesDir, in the form "/" + name + "/".
	 */
	public static final String rootPath;

	/**
	 * Returns "" without external storage; otherwise builds root + separator + id + dirNames[1],
	 * creates the whole tree if that directory is missing, and adds a trailing separator.
	 */
	public static String getExternalPath(Context context) {
      String path = "";
      if(AppUtils.hasExternalStorage()) {
         if(!(new File(path = appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + resolveStorageId(context) + dirNames[1])).isDirectory()) {
            ensureDirectories(context);
         }

         path = path + File.separator;
      }

      return path;
   }

   /**
    * mkdir creates one level only, so a missing parent leaves the directory absent; errors are
    * printed and the path is still returned.
    */
   public static String getFilesSubDir(Context context, String name) {
      String path = context.getFilesDir() + "" + name;

      try {
         File dir;
         if(!(dir = new File(path)).exists()) {
            dir.mkdir();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return path + "";
   }

   /**
    * Null or empty gives ""; a separator is added unless the last one sits at index 0, so
    * "/storage/emulated/0" becomes "/storage/emulated/0/".
    */
   private static String appendSeparator(String path) {
      String result;
      if(TextUtils.isEmpty(path)) {
         result = "";
      } else {
         result = path;
         if(path.lastIndexOf(File.separator) != 0) {
            result = path + File.separator;
         }
      }

      return result;
   }

   /**
    * Children go depth-first before the directory itself; the result reports only the top-level
    * delete, and any exception is logged and gives false.
    */
   private static boolean deleteRecursive(File file) {
      boolean deleted = false;

      try {
         if(file.exists()) {
            if(file.isFile()) {
               deleted = file.delete();
            } else {
               String[] names = file.list();
               int count = names.length;

               for(int i = 0; i < count; ++i) {
                  File child = new File(file, names[i]);
                  if(child.isDirectory()) {
                     deleteRecursive(child);
                  } else {
                     child.delete();
                  }
               }

               deleted = file.delete();
            }
         }
      } catch (Exception e) {
         Logger.warn();
      }

      return deleted;
   }
   
   /**
    * Same path scheme as getExternalPath with the dirNames[0] suffix, but with no trailing
    * separator.
    */
   public static String getExternalCachePath(Context context) {
      String result = "";
      if(AppUtils.hasExternalStorage()) {
         String path;
         if(!(new File(path = appendSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + resolveStorageId(context) + dirNames[0])).isDirectory()) {
            ensureDirectories(context);
         }

         result = path + "";
      }

      return result;
   }

   /**
    * External: root + dirNames[2] + package name + name, created with parents and ending in a
    * separator. Internal: prunes rootPath, then delegates to getInternalSubDir. Any exception
    * returns "".
    */
   public static String getPackageDir(Context context, String name) {
      String path = "";

      try {
         if(AppUtils.hasExternalStorage()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + dirNames[2] + context.getPackageName() + File.separator + name + File.separator;
            File dir;
            if(!(dir = new File(path)).exists()) {
               dir.mkdirs();
            }
         } else {
            String rootDirPath = context.getFilesDir() + rootPath;
            File rootDir = new File(rootDirPath);
            if(rootDir.exists() && rootDir.isDirectory()) {
               File[] files = rootDir.listFiles();
               // More than ten entries: delete the oldest one
               if(files.length > 10) {
                  // Newest first, so the last element is the oldest; one entry goes per call, so
                  // 13 entries leave 12.
                  Arrays.sort(files, new FileTimeComparator());
                  deleteRecursive(files[files.length - 1]);
               }
            }

            path = getInternalSubDir(context, name);
         }
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }

      return path;
   }

   static {
      String[] decoded = new String[7];
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      decoded[3] = decode("");
      decoded[4] = decode("");
      decoded[5] = decode("");
      decoded[6] = decode("");
      dirNames = decoded;
      rootPath = new StringBuilder().append(File.separator).append(decode("")).append(File.separator).toString();
   }

   // Each character is XOR-ed with a repeating five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
            case 0: key = 79; break;
            case 1: key = 12; break;
            case 2: key = 48; break;
            case 3: key = 34; break;
            default: key = 51; break;
         }
         chars[index] = (char) (key ^ chars[index]);
      }
      return new String(chars).intern();
   }

   /**
    * The id from resolveStorageId already begins with dirNames[2], so it is joined to the root
    * without a separator; each of the four directories is made, with parents, only if missing.
    */
   private static void ensureDirectories(Context context) {
      try {
         if(AppUtils.hasExternalStorage()) {
            String storageId = resolveStorageId(context);
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir;
            if(!(dir = new File(basePath + storageId)).isDirectory()) {
               dir.mkdirs();
            }

            if(!(dir = new File(basePath + storageId + dirNames[1])).isDirectory()) {
               dir.mkdirs();
            }

            if(!(dir = new File(basePath + storageId + dirNames[0])).isDirectory()) {
               dir.mkdirs();
            }

            if(!(dir = new File(basePath + storageId + File.separator + context.getPackageName())).isDirectory()) {
               dir.mkdirs();
            }
         } else {
            Logger.warn();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static String getInternalSubDir(Context context, String name) {
      String path = context.getFilesDir() + rootPath + name;

      try {
         File dir;
         if(!(dir = new File(path)).exists()) {
            dir.mkdirs();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return path + "";
   }

   /**
    * A stored id wins. Otherwise directories already under root + dirNames[2] are listed and the
    * middle one is reused. With none, or with no base directory (which is then created), the first
    * five UUID characters form a new name. The prefix is prepended either way.
    */
   private static String resolveStorageId(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    String storageId = prefs.getString(dirNames[4], "");
    if(TextUtils.isEmpty(storageId)) {
       String prefix = dirNames[2];
       File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + prefix);
       String newId = null;
       try {
          if(baseDir.exists()) {
             ArrayList names = new ArrayList();
             File[] files = baseDir.listFiles();
             int count = files.length;

             for(int i = 0; i < count; ++i) {
                File file = files[i];
                if(file.isDirectory()) {
                   names.add(file.getName());
                   (new StringBuilder(dirNames[3])).append(file.getName());
                   Logger.debug();
                }
             }

             int size = names.size();
             // Reuse the middle existing directory, otherwise a random five-character id
             if(size > 0) {
                // size / 2 picks index 2 of 5 names and index 2 of 4; the order is whatever
                // listFiles returns.
                newId = prefix + (String) names.get(size / 2);
             } else {
                newId = prefix + UUID.randomUUID().toString().substring(0, 5);
             }
          } else {
             baseDir.mkdirs();
             newId = prefix + UUID.randomUUID().toString().substring(0, 5);
          }
       } catch (Exception e) {
          e.printStackTrace();
       }

       (new StringBuilder(dirNames[5])).append(newId);
       Logger.info();
       // commit saves synchronously. If an exception left newId null, putString(null) removes the
       // key, "" is returned, and the next call tries again.
       prefs.edit().putString(dirNames[4], newId).commit();
       if(newId != null) {
          storageId = newId;
       }
    }

    return storageId;
   }
   
   /**
    * Deletes top-level entries of getFilesDir whose whole name matches dirNames[6], with
    * directories removed through FileUtils.deleteFile. The pattern is compiled per entry, and an
    * exception ends the loop and is printed.
    */
   public static void deleteMatchingFiles(Context context) {
       try {
           File filesDir = context.getFilesDir();
           File[] listFiles = filesDir.listFiles();
           for (int length = listFiles.length, i = 0; i < length; ++i) {
               File file = listFiles[i];
               String name = file.getName();
               if ((TextUtils.isEmpty(name) ? false : Pattern.compile(dirNames[6]).matcher(name).matches())) {
                   FileUtils.deleteFile(file.getAbsolutePath());
               }
           }
       }
       catch (Exception ex) {
           ex.printStackTrace();
       }
   }
}
