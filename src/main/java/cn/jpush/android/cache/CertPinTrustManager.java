/*
 * Builds an X509 trust manager whose only trust anchor is one certificate parsed from a decoded
 * string table, so server checks pass only for chains that lead to that certificate. The static
 * initializer fills the table first. The constructor then turns the table entries into a
 * single-entry keystore, gives it to the platform TrustManagerFactory and keeps the first X509
 * manager it returns. Server checks and accepted issuers are passed on to that kept manager.
 */
package cn.jpush.android.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class CertPinTrustManager implements X509TrustManager {
   /**
    * Platform trust manager built over the one-certificate keystore; it is set only if the whole
    * constructor succeeds.
    */
   private X509TrustManager delegate;
   /**
    * Three decoded entries: slot 0 names the certificate factory type, slot 1 is the keystore
    * alias and slot 2 holds the certificate text.
    */
   private static final String[] strings;

   @Override
   public final void checkClientTrusted(X509Certificate[] chain, String authType) {
   }

   // Trusts only the certificate embedded in the string table.
   CertPinTrustManager() {
      try {
         // The static initializer has already filled the table, so all three slots can be read
         // here.
         CertificateFactory factory = CertificateFactory.getInstance(strings[0]);
         String certificateText = strings[2];
         // String.getBytes() uses the platform default charset, so the certificate text must be
         // plain ASCII for the parsed bytes to match.
         ByteArrayInputStream input = new ByteArrayInputStream(certificateText.getBytes());
         X509Certificate certificate = (X509Certificate)factory.generateCertificate(input);
         input.close();
         KeyStore.TrustedCertificateEntry entry = new KeyStore.TrustedCertificateEntry(certificate);
         KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
         // Loading with null stream and null password creates an empty keystore; setEntry would
         // throw KeyStoreException on a keystore that was never loaded.
         keyStore.load((InputStream)null, (char[])null);
         keyStore.setEntry(strings[1], entry, (KeyStore.ProtectionParameter)null);
         String algorithm = TrustManagerFactory.getDefaultAlgorithm();
         TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
         // Once initialised with this keystore, the factory's managers treat the single entry
         // added above as their only trust anchor.
         trustManagerFactory.init(keyStore);
         TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

         // The first X509TrustManager wins; a non-X509 manager, or none at all, leaves the
         // delegate unset.
         for(int index = 0; index < trustManagers.length; ++index) {
            if(trustManagers[index] instanceof X509TrustManager) {
               this.delegate = (X509TrustManager)trustManagers[index];
               break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final X509Certificate[] getAcceptedIssuers() {
      // Returns the issuers the delegate derives from the one-entry keystore.
      return this.delegate.getAcceptedIssuers();
   }

   @Override
   public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
      Logger.verbose();
      // Normal return means the chain is accepted; the delegate throws CertificateException when
      // the chain does not lead to the pinned certificate.
      this.delegate.checkServerTrusted(chain, authType);
   }

   // Decodes the obfuscated string table.
   static {
      String[] table = new String[3];
      String encoded = "";
      // Stage -1 marks the first pass, which stores into slot 0; each later stage names the slot
      // just decoded.
      int stage = -1;
      String[] result = table;
      int slot = 0;
      decode:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int position;
         int checkPhase;
         // A single-character input starts in the XOR phase; any other length starts at the
         // end-of-input check.
         if(length == 1) {
            position = 0;
            checkPhase = 0;
         } else {
            position = 0;
            checkPhase = 1;
         }

         while(true) {
            if(checkPhase == 0) {
               int keyIndex = position;
               char[] buffer = chars;
               while(true) {
                  char ch = buffer[position];
                  int key;
                  // Each character is XORed with one of five keys picked by its index mod 5, so
                  // index 6 gives 6 % 5 = 1 and key 127, and index 5 starts the cycle again with
                  // 39.
                  switch(keyIndex % 5) {
                  case 0:
                     key = 39;
                     break;
                  case 1:
                     key = 127;
                     break;
                  case 2:
                     key = 29;
                     break;
                  case 3:
                     key = 47;
                     break;
                  default:
                     key = 65;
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

            // When every character has been XORed, the result is interned and stored, and the
            // stage moves the slot along 0, 1, 2 before leaving the outer loop.
            if(length <= position) {
               String value = (new String(chars)).intern();
               switch(stage) {
               case 0:
                  table[slot] = value;
                  slot = 2;
                  table = result;
                  encoded = "";
                  stage = 1;
                  continue decode;
               case 1:
                  table[slot] = value;
                  break decode;
               default:
                  table[slot] = value;
                  encoded = "";
                  slot = 1;
                  table = result;
                  stage = 0;
                  continue decode;
               }
            }

            checkPhase = 0;
         }
      }

      strings = result;
   }
}
