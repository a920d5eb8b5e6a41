/*
 * Performs HTTP requests for the surrounding code. fetchString and downloadBytes make
 * default-method requests with retries and sleeps between attempts, and fetchBytes wraps
 * downloadBytes in an outer loop. sendJson sends a JSON body and maps the response status to small
 * integer codes, using openConnection2 to choose between a direct connection and an HTTP proxy on
 * port 80. Header names, header values, log prefixes and sentinel results all come from the
 * strings table, which the static initializer fills once. The static useDefaultSsl flag is shared
 * by all calls: once sendJson sets it, it stays set for the life of the class.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public final class HttpClient {

    // Retries up to five times after the first attempt; the attempts argument is not used.
    public static String fetchString(String url, int attempts, long timeout) {
        // The url is appended to a log prefix before any network work starts.
        new StringBuilder(strings[20]).append(url);
        Logger.debug();
        InputStream is = null;
        HttpURLConnection mHttpClient = null;

        // A timeout outside 200..60000 ms falls back to 2000 ms, so 100 becomes 2000 while 60000
        // is kept. Here it only sets the pause between attempts, not a connection or read timeout.
        if (timeout < 200 || timeout > 60000) {
            timeout = 2000;
        }
        // Counts sleeps rather than attempts. After attempt k, retries is k-1, so the loop breaks
        // after the sixth failed attempt with five sleeps in between. With the default 2000 ms
        // that adds up to 10 s of waiting.
        int retries = 0;
        while (true) {
            // These are reset on every pass so that a status or body from an earlier attempt
            // cannot leak into this one.
            int statusCode = -1;
            String result = null;
            boolean received = false;
            try {
                mHttpClient = (HttpURLConnection) new URL(url)
                        .openConnection();

                mHttpClient.addRequestProperty(strings[19], strings[17]);
                mHttpClient.setRequestProperty(strings[13], strings[1]);

                // Build.VERSION.SDK is a string and is parsed on every attempt. Below API level 8,
                // a process-wide system property is set, which affects every connection in the
                // process, not just this one.
                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    System.setProperty(strings[16], strings[18]);
                }
                // getResponseCode sends the request and blocks until the status line arrives;
                // failures surface as exceptions caught below.
                statusCode = mHttpClient.getResponseCode();

                new StringBuilder(strings[5]).append(statusCode);
                Logger.verbose();

                // Only a 200 reads the body, decoded with the charset named by strings[9]. Any
                // other status leaves received false, so the attempt is retried.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    is = mHttpClient.getInputStream();
                    result = new String(StreamUtils.readAll(is), strings[9]);
                    received = true;
                }

            } catch (SSLPeerUnverifiedException e) {
                // A peer-certificate failure is logged with a fixed tag and message, then retried
                // like any other failure.
                Logger.error(strings[3], strings[14]);
            } catch (Exception e) {
                Logger.exception();
            } catch (AssertionError e) {
                // AssertionError is caught on its own because it is an Error rather than an
                // Exception. It too ends in a retry instead of propagating.
                new StringBuilder(strings[15]).append(e.toString());
                Logger.error();
            } finally {
                // The stream and connection are released on every attempt, so nothing stays open
                // during the sleep.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mHttpClient != null) {
                    mHttpClient.disconnect();
                }
            }

            // Only a completed read ends the retries; every other outcome is retried.
            if (received) {
                // received is set only after a 200 read, so the body string is returned from this
                // branch.
                if (statusCode >= 200 && statusCode < 300) {
                    if (result == null) {
                        try {
                            Logger.exception();
                            return strings[8];
                        } catch (Exception e) {
                            Logger.failure();
                            return strings[8];
                        }
                    }
                    return result;
                } else if (statusCode >= 400 && statusCode < 500) {
                    if (HttpURLConnection.HTTP_BAD_REQUEST == statusCode) {
                        new StringBuilder(strings[2]).append(url);
                        Logger.debug();
                        return strings[7];
                    } else if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
                        new StringBuilder(strings[4]).append(url);
                        Logger.debug();
                        return strings[8];
                    } else if (HttpURLConnection.HTTP_NOT_FOUND == statusCode) {
                        new StringBuilder(strings[6]).append(url);
                        Logger.debug();
                        return strings[8];
                    } else if (HttpURLConnection.HTTP_NOT_ACCEPTABLE == statusCode) {
                        new StringBuilder(strings[12]).append(url);
                        Logger.debug();
                        return strings[8];
                    } else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == statusCode) {
                        new StringBuilder(strings[11]).append(url);
                        Logger.debug();
                        return strings[8];
                    } else if (HttpURLConnection.HTTP_CONFLICT == statusCode) {
                        new StringBuilder(strings[22]).append(url);
                        Logger.debug();
                        return strings[8];
                    } else {
                        return null;
                    }

                } else if (statusCode >= 500 && statusCode < 600) {
                    new StringBuilder(strings[21]).append(statusCode).append(strings[0])
                            .append(url);
                    Logger.debug();
                    return strings[8];
                } else {
                    new StringBuilder(strings[23]).append(statusCode)
                            .append(strings[0]).append(url);
                    Logger.debug();
                    return strings[8];
                }
            }

            // Once six attempts have failed, the loop exits and returns the strings[10] sentinel,
            // which isFailureResult recognises.
            if (retries >= 5) {
                break;
            }
            retries++;
            try {
                // An interrupt only cuts this sleep short; it is swallowed and the next attempt
                // starts at once.
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
            }
        }

        return strings[10];
    }

    /**
     * Creates a connection object without connecting it. Returns null if the URL is malformed or
     * opening fails, so callers must be ready for null.
     */
    public static HttpURLConnection openConnection2(Context context,
            String getUrl) {
        HttpURLConnection httpConn = null;

        try {
            URL url = new URL(getUrl);
            // The proxy check runs only when the app holds the permission named by strings[45].
            // Without it, the network state is never queried and the connection is direct.
            if (context.getPackageManager().checkPermission(
                    strings[45],
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager mConnManager = (ConnectivityManager) context
                        .getSystemService(strings[44]);
                NetworkInfo info = mConnManager.getActiveNetworkInfo();
                // With no active network, or on Wi-Fi, the code skips the proxy logic and falls
                // through to a direct connection.
                if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
                    String str = info.getExtraInfo();
                    // The network's extra info is compared against three fixed names. A match
                    // routes the request through an HTTP proxy at host strings[48], port 80.
                    if (str != null
                            && (str.equals(strings[47]) || str
                                    .equals(strings[46]) || str
                                    .equals(strings[43]))) {
                        InetSocketAddress sa = new InetSocketAddress(
                                strings[48], 80);
                        Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
                        httpConn = (HttpURLConnection) url
                                .openConnection(proxy);
                        return httpConn;
                    }
                }
            }

            // Reached when the permission is missing, the network does not match, or the extra
            // info is null.
            httpConn = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return httpConn;
    }

    /**
     * Starts false. sendJson sets it after an IOException whose text starts with strings[42], and
     * nothing in this class resets it. From then on, every HTTPS send in the process uses the
     * default trust setup.
     */
    private static boolean useDefaultSsl = false;

    /**
     * Builds an SSLContext for the protocol named by strings[28], with a single
     * CertPinTrustManager and no key managers. Any exception yields null, which sendJson treats as
     * keeping the connection's own socket factory.
     */
    private static SSLContext createTrustAllSslContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance(strings[28]);
            Logger.debug();

            sslContext.init(null, new TrustManager[] { new CertPinTrustManager() },
                    new SecureRandom());

        } catch (Exception e) {
            e.printStackTrace();
            sslContext = null;
        }
        return sslContext;
    }

    /**
     * Prepares conn for a request. When withBody is set, it enables output and input and sets the
     * method from strings[27]; a ProtocolException there is printed and the remaining settings are
     * still applied. A null conn is logged and left alone.
     */
    public static void configureConnection(HttpURLConnection conn,
            boolean withBody) {
        if (conn == null) {
            Logger.error();
            return;
        }

        if (withBody) {
            try {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod(strings[27]);
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
        }

        conn.setUseCaches(false);
        conn.setRequestProperty(strings[26], strings[25]);
        conn.setRequestProperty(strings[24], strings[9]);

        // Both timeouts are 30 s, so a stalled connect or read fails instead of blocking the
        // caller indefinitely.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);

    }

    /**
     * Treats null or empty text, and four sentinel constants, as failure. strings[7], strings[8]
     * and strings[10] are among the values fetchString returns on its failure paths, so its result
     * can be checked here.
     */
    public static boolean isFailureResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return true;
        }
        if (result.equals(strings[8])) {
            return true;
        }
        if (result.equals(strings[7])) {
            return true;
        }
        if (result.equals(strings[10])) {
            return true;
        }

        return result.equals(strings[51]);
    }

    /**
     * Calls downloadBytes at most four times, with a fixed 5 attempts and 5000 ms. Each call can
     * make six tries and sleep 5000 × (1+2+3+4+5) = 75 s, so a URL that keeps failing costs 24
     * tries and about 300 s of sleep.
     */
    public static byte[] fetchBytes(String url, int receivedByteFeedbackNum,
            long timeout, int attempts) {
        byte[] data = null;
        for (int i = 0; i < 4; i++) {
            data = downloadBytes(url, 5, 5000);
            if (data != null) {
                break;
            }
        }

        return data;
    }

    private static byte[] downloadBytes(String url, int attempts, long timeout) {
        HttpURLConnection mHttpClient = null;
        byte[] result = null;
        int statusCode = -1;
        int contentLength = -1;

        // An attempts value outside 1..10 becomes 1, so 0 or 11 means one retry after the first
        // try.
        if (attempts <= 0 || attempts > 10) {
            attempts = 1;
        }
        // Same clamp as in fetchString: a timeout outside 200..60000 ms becomes 2000.
        if (timeout < 200 || timeout > 60000) {
            timeout = 2000;
        }

        new StringBuilder(strings[50]).append(url);
        Logger.debug();

        InputStream is = null;
        // Backoff is linear: the sleep is retries × timeout, so with 2000 ms the pauses are 2, 4,
        // 6 s and so on.
        int retries = 0;
        while (true) {
            try {
                mHttpClient = (HttpURLConnection) new URL(url)
                        .openConnection();

                mHttpClient.setRequestProperty(strings[13], strings[1]);

                mHttpClient.addRequestProperty(strings[19], strings[17]);

                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    System.setProperty(strings[16], strings[18]);
                }

                statusCode = mHttpClient.getResponseCode();

                new StringBuilder(strings[5]).append(statusCode);
                Logger.verbose();

                // Any other status is retried.
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    // getContentLength returns -1 when the length is unknown; the check after the
                    // loop lets that case through.
                    contentLength = mHttpClient.getContentLength();
                    is = mHttpClient.getInputStream();
                    // The loop is left only on a 200, after the finally block has closed the
                    // stream and disconnected.
                    result = is != null ? StreamUtils.readAll(is) : null;

                    break;
                }
            } catch (SSLPeerUnverifiedException e) {
                Logger.error(strings[3], strings[14]);
            } catch (Exception e) {
                Logger.exception();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }

                }
                if (mHttpClient != null) {
                    mHttpClient.disconnect();
                }
            }

            // After attempts + 1 tries, null is returned directly, skipping the status handling
            // below.
            if (retries >= attempts) {
                return null;
            }
            retries++;
            try {
                Thread.sleep(retries * timeout);
            } catch (InterruptedException e) {
            }
        }
        if (HttpURLConnection.HTTP_OK == statusCode) {
            try {
                // A declared length of 0 discards the body. So does a body shorter than its
                // declared length: 1000 declared but 900 read gives null. A null result throws on
                // .length, is caught, and also gives null.
                if (contentLength == 0) {
                    result = null;
                    Logger.debug();
                } else if (result.length < contentLength) {
                    Logger.debug();
                    result = null;
                }
            } catch (Exception e) {
                Logger.exception();
                result = null;
            }
        } else if (HttpURLConnection.HTTP_BAD_REQUEST == statusCode) {
            result = null;
            new StringBuilder(strings[49]).append(url);
            Logger.debug();
        } else if (HttpURLConnection.HTTP_NOT_FOUND == statusCode) {
            result = null;
            new StringBuilder(strings[6]).append(url);
            Logger.debug();
        } else {
            result = null;
            new StringBuilder(strings[23]).append(statusCode).append(strings[0])
                    .append(url);
            Logger.debug();
        }

        return result;
    }

    
    /**
     * Returns 200, 401, 404 or 429 for those statuses, and 500 for any 5xx. Local failures return
     * negative codes: -1 for a bad URL or a failed response read, -2 for an empty body, -3 when
     * headers cannot be built, -4 for a write failure, and -5 for any other status.
     */
    public static int sendJson(Context context, JSONObject jsonObject, boolean isEncrypt) {
    	// Takes the server URL stored under index 2 in ServerConfig.
    	String url = ServerConfig.getServerUrl(2);
    	new StringBuilder(strings[39]).append(url);
        Logger.verbose();
        Logger.verbose();
		 if (StringUtils2.isEmpty(url)) {
	            return -1;
	        }
		 // Scheme rule: a URL for which ServerConfig.isCurrent is true must be http; any other URL
		 // must be https. A mismatch returns -1.
		 if (ServerConfig.isCurrent(url)) {
	            if (!URLUtil.isHttpUrl(url)) {
	                Logger.error();
			        return -1;
	            }
	        } else if (!URLUtil.isHttpsUrl(url)) {
	            Logger.error();
	            return -1;
	        }
		 // TLS setup is applied only when openConnection2 returned an HTTPS connection.
		 HttpURLConnection httpConn = HttpClient.openConnection2(context, url);
		 if(httpConn instanceof HttpsURLConnection){
			 // Once the flag is set, a context with the default trust managers (null arrays) is
			 // used. Otherwise the custom context is paired with HostnameChecker. If the custom
			 // context fails to build, the connection keeps its defaults.
			 if (HttpClient.useDefaultSsl) {
				 try {
					 SSLContext sslContext = SSLContext.getInstance(strings[28]);
					 sslContext.init(null, null, new SecureRandom());
					 ((HttpsURLConnection)httpConn).setSSLSocketFactory(sslContext.getSocketFactory());
				 }
				 catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
			 else {
				 SSLContext ssLContext = createTrustAllSslContext();
				 if (ssLContext != null) {
					 ((HttpsURLConnection) httpConn).setSSLSocketFactory(
							 ssLContext.getSocketFactory());
					 ((HttpsURLConnection)httpConn).setHostnameVerifier(new HostnameChecker());
				 }
	            }
		}
		 httpConn.setConnectTimeout(30000);
		 httpConn.setReadTimeout(30000);
		 httpConn.setDoOutput(true);
		 httpConn.setDoInput(true);
		 httpConn.setUseCaches(false);

		 // The same API-level-8 system property as in the fetch methods is set before the request
		 // is made.
		 if (Integer.parseInt(Build.VERSION.SDK) < 8) {
	            System.setProperty(strings[16], strings[18]);
	        }
	        try {
				httpConn.setRequestMethod(strings[27]);
			} catch (ProtocolException e2) {
				e2.printStackTrace();
			}
		 // A null jsonObject, or one whose text is empty, returns -2 before any request headers
		 // are set.
		 String content = "";
		 if (jsonObject != null) {
			content = jsonObject.toString();
		}
		 if (StringUtils2.isEmpty(content)) {
	            Logger.debug();
	            return -2;
	        }
		 boolean configured;
		 if (httpConn == null) {
	            Logger.error();
	            configured = false;
	        } else {
	            httpConn.setRequestProperty(strings[37], strings[36]);
	            httpConn.setRequestProperty(strings[13], strings[34]);
	            httpConn.setRequestProperty(strings[41], strings[34]);
	            httpConn.setRequestProperty(strings[35], AppUtils
	                    .getUserAgent(context));

	            String identification;
	            // content is non-null at this point, so the identification is the body signature
	            // from ServerConfig.buildSignature with argument 2.
	            if (content == null) {
	                identification = ServerConfig.buildId();
	            } else {
	                identification = ServerConfig.buildSignature(content, 2);
	            }
	            if (StringUtils2.isEmpty(identification)) {
	                Logger.debug();
	                configured = false;
	            } else {
	                // The identification is encoded and sent after the strings[30] prefix in
	                // header strings[40]. An empty result at either step returns -3 without
	                // writing anything.
	                String encodeId = ServerConfig.encode(identification);
	                if (StringUtils2.isEmpty(encodeId)) {
	                    Logger.debug();
	                    configured = false;
	                } else {
	                    httpConn.setRequestProperty(strings[40], strings[30] + encodeId);
	                    httpConn.setRequestProperty(strings[32], strings[9]);
	                    configured = true;
	                }
	            }
	        }
        if (!configured) {
            Logger.debug();
            return -3;
        }
		 // The body is gzip-compressed in memory first, because the length header must hold the
		 // compressed size. Headers can no longer be changed once getOutputStream has been called.
		 if (isEncrypt) {
        	try {
        		
        		 byte[] data = content.getBytes(strings[9]);
 	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
 	            OutputStream gzipOS = new GZIPOutputStream(baos);
 	            gzipOS.write(data);
 	            gzipOS.close();
 	            data = baos.toByteArray();
 	            baos.close();
 	            httpConn.setRequestProperty(strings[38], String.valueOf(data.length));
 	            OutputStream dataOut = httpConn.getOutputStream();
 	            dataOut.write(data);
 	            dataOut.flush();
 	            dataOut.close();
	        } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -4;
	        } catch (IOException e) {
				e.printStackTrace();
				// On this failure the request is sent again, once, with the default SSL setup.
				if (!HttpClient.useDefaultSsl && e.toString() != null && e.toString().startsWith(strings[42])) {
					// The flag is set before the recursive call, so the retry takes the
					// default-SSL branch and cannot recurse again. A second failure returns -4.
					HttpClient.useDefaultSsl = true;
					httpConn.disconnect();
					return sendJson(context, jsonObject, isEncrypt);
				}
				return -4;
			}
		}else {
		 OutputStreamWriter out;
	        try {
				httpConn.setRequestProperty(strings[38],
		                String.valueOf(content.getBytes().length));
				// The writer encodes the body with the charset named by strings[9].
				out = new OutputStreamWriter(
						httpConn.getOutputStream(), strings[9]);
		        out.write(content);
		        out.flush();
		        out.close();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return -4;
			} catch (IOException e) {
				e.printStackTrace();
				return -4;
			}
		}
		 try {
			// Reading the status completes the exchange; the mapping below returns before the
			// finally block disconnects.
			int statusCode = httpConn.getResponseCode();
			new StringBuilder(strings[31]).append(statusCode);
	        Logger.debug();
	        
	        // Every 5xx collapses to 500, so 503 returns 500. Any 3xx, or a 4xx other than 401,
	        // 404 and 429 (for example 403), returns -5.
	        switch (statusCode) {
	            case HttpURLConnection.HTTP_OK:
	                return 200;
	            case HttpURLConnection.HTTP_UNAUTHORIZED:
	                Logger.warn();
	                return 401;
	            case HttpURLConnection.HTTP_NOT_FOUND:
	                return 404;
	            case 429:
	                return 429;
	            default:
	                if (statusCode / 100 == 5) {
	                    return 500;
	                }
	                return -5;
	        }
		} catch (ProtocolException e) {
			new StringBuilder(strings[33]).append(e.getMessage());
			Logger.error();
		} catch (IOException e) {
			new StringBuilder(strings[29]).append(e.getMessage());
			Logger.error();
		} catch (AssertionError e) {
			new StringBuilder(strings[15]).append(e.toString());
			Logger.error();
		}finally{
			if (httpConn != null) {
	            httpConn.disconnect();
	        }
		}
		 // Reached only after one of the catches above has logged a failure reading the response.
		 return -1;
	}
    
    /**
     * Filled once by the static initializer. Indexes 0..51 serve as header names, header values,
     * log prefixes and sentinel results throughout the class.
     */
    private static final String[] strings;
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "" };
        // The decoded array has 52 slots, one for each encoded entry, so index i of one matches
        // index i of the other.
        String[] decoded = new String[52];
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                // Each character's key depends only on its position modulo 5, cycling through 38,
                // 89, 6, 82, 61. For example, position 7 gives 7 % 5 = 2, so the key is 6. XOR
                // with the same key reverses itself.
                switch (position % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 61;
                    break;
                }
                chars[position] = (char) (key ^ chars[position]);
                position++;
            }
            // Each result is interned, so equal entries share one pooled instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

}
