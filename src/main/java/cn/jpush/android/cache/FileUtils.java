/*
 * Static helpers for the cache package. They read a stream as trimmed, non-blank lines, zip files
 * and directory trees, delete trees, write text or bytes to a path, and split path strings.
 * Charset names and messages come from the strings table, which the static initializer fills once
 * through decode before any method can run. zipFiles drives addToZip, which recurses through
 * directories on one shared ZipOutputStream.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {
	
	/**
	 * Entries 0, 4 and 5 are passed as charset names; the others only build messages.
	 */
	private static final String[] strings;

	/**
	 * Decodes with the charset named by strings[0] through a 2048-char buffer, and on success
	 * closing the reader also closes the caller's stream. Any exception is logged and the lines
	 * collected so far are returned.
	 */
	public static ArrayList<String> readLines(InputStream stream) {
      ArrayList<String> lines = new ArrayList<>();

      try {
         InputStreamReader reader = new InputStreamReader(stream, strings[0]);
         BufferedReader bufferedReader = new BufferedReader(reader, 2048);

         String line;
         while((line = bufferedReader.readLine()) != null) {
            String trimmed;
            // Lines are trimmed before the blank test, so "  a b " is kept as "a b" and a line of
            // spaces is dropped.
            if(!"".equals(trimmed = line.trim())) {
               lines.add(trimmed);
            }
         }

         reader.close();
         bufferedReader.close();
      } catch (Exception e) {
         e.getMessage();
         Logger.warn();
      }

      return lines;
   }

   /**
    * Joins parent and name with File.separator, leaving it out when the parent is blank: parent ""
    * and "a.txt" give "a.txt", while parent "logs" gives "logs/a.txt" on a '/' system. Directories
    * get no entry of their own, so an empty directory adds nothing; the re-encoded name becomes
    * the children's parent.
    */
   private static void addToZip(File file, ZipOutputStream zipStream, String parentPath) throws IOException {
      String entryPath = parentPath + (parentPath.trim().length() == 0?"":File.separator) + file.getName();
      String entryName = new String(entryPath.getBytes(strings[4]), strings[5]);

      if(!file.isDirectory()) {
         byte[] buffer = new byte[1048576];
         BufferedInputStream input = new BufferedInputStream(new FileInputStream(file), 1048576);
         zipStream.putNextEntry(new ZipEntry(entryName));

         int read;
         while((read = input.read(buffer)) != -1) {
            zipStream.write(buffer, 0, read);
         }

         input.close();
         zipStream.flush();
         zipStream.closeEntry();
      } else {
         File[] children;
         int count = (children = file.listFiles()).length;

         for(int i = 0; i < count; ++i) {
            File child = children[i];
            addToZip(child, zipStream, entryName);
         }
      }

   }

   /**
    * Deletes depth-first so each directory is emptied before its own delete; a missing path is
    * ignored and delete results are not checked.
    */
   public static void deleteFile(String path) {
      File file;
      if((file = new File(path)).exists()) {
         if(file.isDirectory()) {
            File[] children;
            int count = (children = file.listFiles()).length;

            for(int i = 0; i < count; ++i) {
               File child = children[i];
               deleteFile(child.getAbsolutePath());
               child.delete();
            }
         }

         file.delete();
      }

   }

   public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
      ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1048576));

      for(File file : files) {
         addToZip(file, zipStream, "");
      }

      zipStream.close();
   }

   /**
    * A null context throws IllegalArgumentException. An empty path or empty text returns false
    * without touching disk. Otherwise the file is created if missing and overwritten in the
    * strings[0] charset, true comes back after flush with the stream closed in finally, and an
    * IOException is logged and gives false.
    */
   public static boolean writeTextFile(String path, String text, Context context) {
      boolean written = false;
      if(context == null) {
         throw new IllegalArgumentException(strings[2]);
      } else {
         (new StringBuilder(strings[3])).append(path).append(strings[1]).append(text);
         Logger.debug();
         if(!TextUtils.isEmpty(path)) {
            if(!TextUtils.isEmpty(text)) {
               try {
                  File file;
                  FileOutputStream output;
                  if(!(file = new File(path)).exists()) {
                     file.createNewFile();
                  }

                  output = null;

                  try {
                     (output = new FileOutputStream(file)).write(text.getBytes(strings[0]));
                     output.flush();
                     return true;
                  } finally {
                     if(output != null) {
                        output.close();
                     }

                  }
               } catch (IOException e) {
                  Logger.error();
               }
            }
         }

         return written;
      }
   }

   /**
    * Unlike writeTextFile, IOExceptions reach the caller; an empty path or zero-length array
    * returns false, otherwise existing content is replaced.
    */
   public static boolean writeBytesFile(String path, byte[] data) throws IOException {
      boolean written = false;
      if(!TextUtils.isEmpty(path) && data.length > 0) {
         File file;
         if(!(file = new File(path)).exists()) {
            file.createNewFile();
         }

         FileOutputStream output = null;

         try {
            (output = new FileOutputStream(file)).write(data);
            output.flush();
         } finally {
            if(output != null) {
               output.close();
            }

         }

         written = true;
      }

      return written;
   }

   public static String getExtension(String path) {
      String extension = "";
      if(!StringUtils2.isEmpty(path)) {
         int index = path.lastIndexOf("");
         int length = path.length();
         if(index > 0 && index + 1 != length) {
            extension = path.substring(index, path.length());
         }
      }

      return extension;
   }

   public static String getFileName(String path) {
      return StringUtils2.isEmpty(path)?"":path.substring(path.lastIndexOf("") + 1, path.length());
   }

   static {
      String[] decoded = new String[6];
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      decoded[3] = decode("");
      decoded[4] = decode("");
      decoded[5] = decode("");
      strings = decoded;
   }

   // Each character is XOR-ed with a repeating five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
            case 0: key = 80; break;
            case 1: key = 14; break;
            case 2: key = 23; break;
            case 3: key = 40; break;
            default: key = 5; break;
         }
         chars[index] = (char) (key ^ chars[index]);
      }
      // XOR undoes itself, and the key restarts at index 0 for each string; index 7 uses key 23
      // since 7 % 5 is 2.
      return new String(chars).intern();
   }
}
