/*
 * HostnameVerifier that passes a host only when two checks hold: the name starts with a prefix
 * from the strings table, and the platform default verifier accepts it for the session. Both
 * outcomes are logged at verbose level.
 */
package cn.jpush.android.cache;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class HostnameChecker implements HostnameVerifier {

   private static final String[] strings;

   // Accepts only host names that start with the expected prefix and match the server certificate.
   @Override
   public final boolean verify(String hostname, SSLSession session) {
      boolean verified = false;
      // A null hostname fails at once, and because && short-circuits, the default verifier runs
      // only after the prefix matches.
      if(hostname != null && hostname.startsWith(strings[2])
            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
         (new StringBuilder(strings[1])).append(hostname).append(strings[0]);
         Logger.verbose();
         verified = true;
      } else {
         (new StringBuilder(strings[3])).append(hostname).append(strings[4]);
         Logger.verbose();
      }

      return verified;
   }

   static {
      // Decoded once at class load; index 2 is the required prefix and the others build log text.
      String[] decoded = new String[5];
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      decoded[3] = decode("");
      decoded[4] = decode("");
      strings = decoded;
   }

   // Each character is XOR-ed with a repeating five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
            case 0: key = 79; break;
            case 1: key = 108; break;
            case 2: key = 45; break;
            case 3: key = 47; break;
            default: key = 49; break;
         }
         chars[index] = (char) (key ^ chars[index]);
      }
      return new String(chars).intern();
   }
}
