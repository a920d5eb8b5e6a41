/*
 * Sorts File objects by descending lastModified, so Arrays.sort puts the newest file first and the
 * oldest last.
 */
package cn.jpush.android.cache;

import java.io.File;
import java.util.Comparator;

// Orders files newest first.
final class FileTimeComparator implements Comparator {

   @Override
   public final int compare(Object first, Object second) {
      File firstFile = (File)first;
      File secondFile = (File)second;
      // Equal timestamps fall through to 0.
      if(firstFile.lastModified() > secondFile.lastModified()) {
         return -1;
      } else {
         return firstFile.lastModified() < secondFile.lastModified()?1:0;
      }
   }
}
