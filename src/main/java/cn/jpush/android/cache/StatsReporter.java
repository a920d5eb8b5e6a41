/*
 * Keeps per-event counters in a local report database and sends them as a single JSON report.
 * recordEvent folds each event into a row keyed by app key, type, channel and SDK version, adding
 * to its count, status sum and one of three latency buckets. reportAll reads both record sets into
 * one JSON object, hands it to JsonCache for upload, then clears the stored records. The static
 * synchronized methods share the class lock, so recording, collecting and purging never overlap.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.database.Cursor;

import cn.jpush.android.PushCore;
import cn.jpush.android.data.ReportDatabase;
import cn.jpush.android.data.ReportRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsReporter {
   /**
    * Twenty-three decoded entries used as JSON keys, fixed report values, the date pattern and log
    * text.
    */
   private static final String[] strings;

   /**
    * A null context skips both steps.
    */
   public static void reportAll(Context context) {
      if(context != null) {
         collectAndSend(context);
         // Purging runs after the collect step, whether that step sent a report, returned early
         // because reporting is off, or failed.
         purgeOldRecords(context);
      }

   }

   /**
    * The class lock makes the read-then-update of a row atomic against other recordEvent calls and
    * against collect and purge.
    */
   public static synchronized void recordEvent(Context context, int type, long latency, int status) {
      Logger.debug();
      String appKey = AppUtils.getAppKey(context);
      String channel;
      // A missing channel becomes an empty string, so the row key and the stored channel stay
      // non-null.
      if(PushCore.getChannel() == null) {
         channel = "";
      } else {
         channel = PushCore.getChannel();
      }

      // The parts are joined with nothing between them, so an app key "ab" with type 12 gives the
      // same prefix as "ab1" with type 2.
      String key = appKey + "" + type + "" + channel + "" + AppUtils.getSdkVersion();
      new StringBuilder(strings[13]).append(key).append(strings[12]).append(latency);
      Logger.verbose();
      int fastCount = 0;
      int mediumCount = 0;
      int slowCount = 0;
      // Latency buckets are only counted when status is 0
      if(status == 0) {
         // Boundaries are inclusive at the top: 1000 ms counts as fast, 1001 to 3000 ms as medium
         // and 3001 ms as slow.
         if(latency <= 1000L) {
            fastCount = 1;
         }

         if(latency > 1000L && latency <= 3000L) {
            mediumCount = 1;
         }

         if(latency > 3000L) {
            slowCount = 1;
         }
      }

      ReportDatabase database = ReportDatabase.getInstance(context);
      if(database != null) {
         if(!database.open(true)) {
            Logger.error();
         } else {
            // An existing row is read and overwritten with sums; a new key is inserted with count
            // 1.
            if(database.exists(key)) {
               new StringBuilder(strings[10]).append(key).append(strings[9]);
               Logger.debug();
               Cursor cursor = null;
               try {
                  cursor = database.query(key);
                  if(cursor == null) {
                     Logger.warn();
                  }

                  ReportRecord record = database.readRecord(cursor);
                  if(record != null) {
                     // Each field grows by this event: status is added to the status sum, the
                     // count grows by one, only the chosen bucket grows by one and the last field
                     // is carried over unchanged.
                     database.update(key, appKey, channel, AppUtils.getSdkVersion(), "" + type,
                           record.getStatusSum() + status, record.getCount() + 1,
                           fastCount + record.getFastCount(), mediumCount + record.getMediumCount(),
                           slowCount + record.getSlowCount(), record.getReserved() + 0);
                  } else {
                     Logger.warn();
                  }
               } catch (Exception e) {
                  // ignored; the cursor is closed below
               } finally {
                  if(cursor != null) {
                     cursor.close();
                  }
               }
            } else {
               new StringBuilder(strings[10]).append(key).append(strings[11]);
               Logger.debug();
               // A new row starts from this event alone: count 1, status as given, one bucket set
               // if status was 0, and 0 for the last field.
               database.insert(key, appKey, channel, AppUtils.getSdkVersion(), "" + type, status, 1,
                     fastCount, mediumCount, slowCount, 0);
            }

            // Closed only on the branch where open succeeded.
            database.close();
         }
      }
   }

   /**
    * Gives the same five fields as toBasicJson, plus a nested object with the three latency bucket
    * counts.
    */
   private static JSONObject recordToJson(ReportRecord record) {
      JSONObject json = new JSONObject();

      try {
         json.put(strings[8], record.getAppKey());
         json.put(strings[3], record.getChannel());
         json.put(strings[5], record.getSdkVersion());
         json.put(strings[4], record.getType());
         json.put(strings[6], record.getCount());
         JSONObject latencies = new JSONObject();
         latencies.put(strings[2], record.getFastCount());
         latencies.put(strings[0], record.getMediumCount());
         latencies.put(strings[1], record.getSlowCount());
         json.put(strings[7], latencies);
      } catch (JSONException e) {
         // A JSONException leaves the fields added so far in place, so the caller may get a partly
         // filled object.
         e.printStackTrace();
      }

      return json;
   }

   /**
    * Holds only the identifying fields and the count, with no latency breakdown.
    */
   private static JSONObject toBasicJson(ReportRecord record) {
      JSONObject json = new JSONObject();

      try {
         json.put(strings[8], record.getAppKey());
         json.put(strings[3], record.getChannel());
         json.put(strings[5], record.getSdkVersion());
         json.put(strings[4], record.getType());
         json.put(strings[6], record.getCount());
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return json;
   }

   private static synchronized void collectAndSend(Context context) {
      // With reporting disabled nothing is read or sent, but reportAll still purges afterwards.
      if(!PushCore.isReportEnabled()) {
         return;
      }

      JSONObject report = new JSONObject();
      ReportDatabase database = ReportDatabase.getInstance(context);
      Cursor cursor = null;

      try {
         report.put(strings[22], PushCore.getUid());
         report.put(strings[19], strings[16]);
         // The timestamp comes from PushCore.getReportTime(), formatted with the decoded pattern
         // in the default locale.
         report.put(strings[21], new SimpleDateFormat(strings[18]).format(new Date(PushCore.getReportTime())));
         // This early return still runs the finally block, which closes the database.
         if(!database.open(false)) {
            Logger.error();
            return;
         }

         // Two totals from countRecords, one for each flag value, written under separate keys.
         report.put(strings[20], database.countRecords(true));
         report.put(strings[15], database.countRecords(false));
         JSONArray basicRecords = new JSONArray();
         cursor = database.queryBasicRecords();
         if(cursor != null) {
            // The do-while reads the cursor's current row before the first moveToNext call.
            do {
               ReportRecord record = database.readRecord(cursor);
               // Rows that cannot be read, or that have a null or empty key, are logged and left
               // out of the array.
               if(record != null && !StringUtils2.isEmpty(record.getKey())) {
                  basicRecords.put(toBasicJson(record));
               } else {
                  Logger.verbose();
               }
            } while(cursor.moveToNext());

            cursor.close();
         }

         report.put(strings[17], basicRecords);
         JSONArray detailedRecords = new JSONArray();
         // Same loop as above, but each record is written with its latency breakdown.
         cursor = database.queryDetailedRecords();
         if(cursor != null) {
            do {
               ReportRecord record = database.readRecord(cursor);
               if(record != null && !StringUtils2.isEmpty(record.getKey())) {
                  detailedRecords.put(recordToJson(record));
               } else {
                  Logger.verbose();
               }
            } while(cursor.moveToNext());

            cursor.close();
         }

         report.put(strings[14], detailedRecords);
         database.close();
         // The report is handed off only after both arrays are built and the database is closed;
         // any exception before this point skips the upload.
         JsonCache.uploadSingle(context, report);
      } catch (JSONException e) {
         Logger.error();
         e.printStackTrace();
      } catch (Exception e) {
         Logger.error();
         e.printStackTrace();
      } finally {
         // Closes whichever cursor was open when an exception left the try block.
         if(cursor != null) {
            cursor.close();
         }

         if(database != null) {
            database.close();
         }
      }
   }

   private static synchronized void purgeOldRecords(Context context) {
      ReportDatabase database = ReportDatabase.getInstance(context);
      if(database != null) {
         database.open(true);
         // Takes no filter, so which records are cleared depends on ReportDatabase.
         database.clearRecords();
         database.close();
      }

   }

   // Decodes the obfuscated string table.
   static {
      // Same decoding scheme as the trust manager's table, with a different five-key cycle and 23
      // slots.
      String[] table = new String[23];
      int slot = 0;
      String encoded = "";
      // Stage -1 stores slot 0; each stage k from 0 to 20 stores slot k + 1 and moves on, and
      // stage 21 stores slot 22 and ends the loop.
      int stage = -1;
      decode:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int position = 0;
         int checkPhase;
         if(length == 1) {
            checkPhase = 0;
         } else {
            checkPhase = 1;
         }

         while(true) {
            if(checkPhase == 0) {
               int keyIndex = position;
               char[] buffer = chars;
               while(true) {
                  char ch = buffer[position];
                  int key;
                  // Index mod 5 picks the key, so the character at index 8 uses 8 % 5 = 3 and key
                  // 103.
                  switch(keyIndex % 5) {
                  case 0:
                     key = 57;
                     break;
                  case 1:
                     key = 21;
                     break;
                  case 2:
                     key = 23;
                     break;
                  case 3:
                     key = 103;
                     break;
                  default:
                     key = 112;
                     break;
                  }

                  buffer[position] = (char)(key ^ ch);
                  position = keyIndex + 1;
                  if(length != 0) {
                     break;
                  }

                  buffer = chars;
                  keyIndex = position;
                  position = length;
               }

               checkPhase = 1;
               continue;
            }

            // Reached once every character has been XORed, or at once for an empty input.
            if(length <= position) {
               String value = (new String(chars)).intern();
               switch(stage) {
               case 0:
                  table[slot] = value;
                  slot = 2;
                  encoded = "";
                  stage = 1;
                  continue decode;
               case 1:
                  table[slot] = value;
                  slot = 3;
                  encoded = "";
                  stage = 2;
                  continue decode;
               case 2:
                  table[slot] = value;
                  slot = 4;
                  encoded = "";
                  stage = 3;
                  continue decode;
               case 3:
                  table[slot] = value;
                  slot = 5;
                  encoded = "";
                  stage = 4;
                  continue decode;
               case 4:
                  table[slot] = value;
                  slot = 6;
                  encoded = "";
                  stage = 5;
                  continue decode;
               case 5:
                  table[slot] = value;
                  slot = 7;
                  encoded = "";
                  stage = 6;
                  continue decode;
               case 6:
                  table[slot] = value;
                  slot = 8;
                  encoded = "";
                  stage = 7;
                  continue decode;
               case 7:
                  table[slot] = value;
                  slot = 9;
                  encoded = "";
                  stage = 8;
                  continue decode;
               case 8:
                  table[slot] = value;
                  slot = 10;
                  encoded = "";
                  stage = 9;
                  continue decode;
               case 9:
                  table[slot] = value;
                  slot = 11;
                  encoded = "";
                  stage = 10;
                  continue decode;
               case 10:
                  table[slot] = value;
                  slot = 12;
                  encoded = "";
                  stage = 11;
                  continue decode;
               case 11:
                  table[slot] = value;
                  slot = 13;
                  encoded = "";
                  stage = 12;
                  continue decode;
               case 12:
                  table[slot] = value;
                  slot = 14;
                  encoded = "";
                  stage = 13;
                  continue decode;
               case 13:
                  table[slot] = value;
                  slot = 15;
                  encoded = "";
                  stage = 14;
                  continue decode;
               case 14:
                  table[slot] = value;
                  slot = 16;
                  encoded = "";
                  stage = 15;
                  continue decode;
               case 15:
                  table[slot] = value;
                  slot = 17;
                  encoded = "";
                  stage = 16;
                  continue decode;
               case 16:
                  table[slot] = value;
                  slot = 18;
                  encoded = "";
                  stage = 17;
                  continue decode;
               case 17:
                  table[slot] = value;
                  slot = 19;
                  encoded = "";
                  stage = 18;
                  continue decode;
               case 18:
                  table[slot] = value;
                  slot = 20;
                  encoded = "";
                  stage = 19;
                  continue decode;
               case 19:
                  table[slot] = value;
                  slot = 21;
                  encoded = "";
                  stage = 20;
                  continue decode;
               case 20:
                  table[slot] = value;
                  slot = 22;
                  encoded = "";
                  stage = 21;
                  continue decode;
               case 21:
                  table[slot] = value;
                  break decode;
               default:
                  table[slot] = value;
                  slot = 1;
                  encoded = "";
                  stage = 0;
                  continue decode;
               }
            }

            checkPhase = 0;
         }
      }

      strings = table;
   }
}
