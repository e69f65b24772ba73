/*
 * Blocking HTTP helpers over HttpURLConnection that fetch JSON or raw streams. Every connection
 * comes from createConnection, which encodes the URL, instruments it for Firebase performance
 * monitoring and sets timeouts; fromStream then turns a body into a string for JSONObject. The
 * POST and plain GET helpers return null on failure. The token-authorized helpers report selected
 * HTTP status codes to a receiver, and their JSON variants return handleJsonException's fallback
 * object. The redirect helpers follow up to five Location hops.
 */
package net.welroto;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fplib.workflow.selectphoto.clouddrive.IHttpErrorReciever;
import com.zalrolix.fpuk.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import app.context.AppController;

import app.log.Logger;

public final class HttpJsonClient {

	/**
	 * Cache that getVersionName fills on its first call.
	 */
	public static String versionName;

	/**
	 * Sends params as a form body with each pair prefixed by "&", so {a=1, b=2} is written as
	 * "&a=1&b=2" in map iteration order. Any exception or Error yields null, and the connection is
	 * disconnected either way.
	 */
	public static JSONObject ask(String url, HashMap<String,String> params) {
		InputStream in = null;
		String json = "";
		HttpURLConnection conn = null;
		try {
			conn = createConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			StringBuilder data = new StringBuilder();
			for (String key : params.keySet()) {
				data.append("&");
				data.append(URLEncoder.encode(key, "UTF-8")); data.append("="); data.append(URLEncoder.encode(params.get(key), "UTF-8"));
			}

			try (java.io.OutputStream os = conn.getOutputStream()) {
				// getBytes() uses the default charset, but the pairs are already percent-encoded,
				// so only ASCII is written.
				os.write(data.toString().getBytes());
			}

			in = conn.getInputStream();
			json = fromStream(in);
			return new JSONObject(json);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		catch (Error e) { e.printStackTrace(); return null; }
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

    /**
     * GETs JSON with an "OAuth <token>" Authorization header. On failure it reads the status and
     * reports it when the code is 401, 400 or has (code % 500) < 100, which covers 500 to 599: 503
     * % 500 = 3 is reported, while 404 stays 404 and is not. It then returns handleJsonException's
     * fallback, which is never null.
     */
    public static JSONObject get_snapfish(String url, String accessToken, IHttpErrorReciever httpErrorReciever) {
        HttpURLConnection connection = null;
        JSONObject jsonObject;
        try {
            connection = createConnection(url);
            connection.setRequestProperty("Authorization", "OAuth " + accessToken);
            connection.setRequestMethod("GET");
            connection.connect();

            InputStream is = connection.getInputStream();
            String jsonCandidateStr = fromStream(is);
            String jsonStr = jsonCandidateStr;
            jsonObject = new JSONObject(jsonStr);
        }catch(Exception e){
            e.printStackTrace();
            int error_code = 0;
            if (httpErrorReciever != null && connection != null) {
                try {
                    // Reading the status can throw an IOException. That exception is only printed
                    // and the report is skipped.
                    error_code = connection.getResponseCode();
                    if ((error_code == HttpURLConnection.HTTP_UNAUTHORIZED) || (error_code == HttpURLConnection.HTTP_BAD_REQUEST) || (error_code % 500) < 100) {
                        httpErrorReciever.OnHttpError(error_code, connection.getResponseMessage());
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            jsonObject = handleJsonException();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return jsonObject;
    }

	/**
	 * Same flow as get_snapfish, but the header uses a "Bearer" token and the error code is logged
	 * before it is reported.
	 */
	public static JSONObject get_clouddrive(String url, String accessToken, IHttpErrorReciever httpErrorReciever) {
		HttpURLConnection connection = null;
		JSONObject jsonObject;
		try {
			connection = createConnection(url);
			connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			connection.setRequestMethod("GET");
			connection.connect();

			InputStream is = connection.getInputStream();
			String jsonCandidateStr = fromStream(is);
			String jsonStr = jsonCandidateStr;
			jsonObject = new JSONObject(jsonStr);
		}catch(Exception e){
			e.printStackTrace();
			int error_code = 0;
			if (httpErrorReciever != null && connection != null) {
				try {
					error_code = connection.getResponseCode();
					if ((error_code == HttpURLConnection.HTTP_UNAUTHORIZED) || (error_code == HttpURLConnection.HTTP_BAD_REQUEST) || (error_code % 500) < 100) {
						Logger.e("get_clouddrive", "error_code = " + error_code);
						httpErrorReciever.OnHttpError(error_code, connection.getResponseMessage());
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			jsonObject = handleJsonException();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return jsonObject;
	}

	/**
	 * On success it returns the live response stream and keeps its connection open, so the caller
	 * must read and close it. On failure it returns null after the same status filtering, and
	 * passes the exception message rather than the server's response message.
	 */
	public static InputStream download_clouddrive(String urlstr, String accessToken, IHttpErrorReciever httpErrorReciever) {
		InputStream is = null;
		HttpURLConnection connection = null;
		try {
			connection = createConnection(urlstr);
			connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			connection.setRequestMethod("GET");
			connection.connect();

			is = connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			int error_code = 0;
			if (httpErrorReciever != null && connection != null) {
				try {
					error_code = connection.getResponseCode();
					if ((error_code == HttpURLConnection.HTTP_UNAUTHORIZED) || (error_code == HttpURLConnection.HTTP_BAD_REQUEST) || (error_code % 500) < 100) {
						Logger.e("get_clouddrive", "error_code = " + error_code);
						httpErrorReciever.OnHttpError(error_code, e.getMessage());
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally{
			// The caller reads the stream: the connection is closed here only when none came.
			if (connection != null && is == null) {
				connection.disconnect();
			}
		}

		return is;
	}

	/**
	 * Follows redirects through getStreamFromNetwork and parses the body; any exception or Error
	 * gives null.
	 */
	public static JSONObject get(String urlstr) {
		InputStream in = null;
		try {
			in = getStreamFromNetwork(urlstr);
			String json = fromStream(in);
			return new JSONObject(json);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		catch (Error e) { e.printStackTrace(); return null; }
	}

	/**
	 * Also parses non-200 bodies, so a JSON error reply comes back as an object. Only Exceptions
	 * are caught here, not Errors.
	 */
	public static JSONObject getContainsError(String urlstr) {
		InputStream in = null;
		try {
			in = getStreamContainErrorFromNetwork(urlstr);
			String json = fromStream(in);
			return new JSONObject(json);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static HttpURLConnection createConnection(String urlstr) throws IOException {
		// The listed characters are kept so that the URL's structure and any existing %XX escapes
		// survive. Other characters are encoded, e.g. a space becomes %20.
		urlstr = Uri.encode(urlstr, "@#&=*+-_.,:!?()/~'%");
		URL url = new URL(urlstr);
		HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
		// Allows 5 s to connect and 20 s between reads; when either runs out, a timeout exception
		// reaches the catching callers.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		return conn;
	}

	/**
	 * Reads in 1024-char chunks with the default charset, then closes the reader even on error,
	 * which also closes the given stream.
	 */
	public static String fromStream(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder out = new StringBuilder();
		try {
	        char[] buf = new char[1024];
	        int numRead=0;
	        while((numRead=reader.read(buf)) != -1){
	            String readData = String.valueOf(buf, 0, numRead);
	            out.append(readData);
	        }
		} finally {
			reader.close();
		}
	    return out.toString();
	}

	public static InputStream getStreamFromNetwork(String urlStr) throws IOException {
		HttpURLConnection connection = createConnection(urlStr);

		int tries = 0;
		// Up to five redirects are followed by reconnecting to each Location header; a sixth 3xx
		// reply is not followed.
		while (connection.getResponseCode() / 100 == 3 && tries < 5) {
			String location = connection.getHeaderField("Location");
			connection.disconnect();
			connection = createConnection(location);
			tries++;
		}

		// Wraps the final response in a 32 KiB buffer; the connection stays open for whoever reads
		// the stream.
		return new BufferedInputStream(connection.getInputStream(), 32 * 1024);
	}

	public static InputStream getStreamContainErrorFromNetwork(String urlStr) throws IOException {
		HttpURLConnection connection = createConnection(urlStr);

		int tries = 0;
		while (connection.getResponseCode() / 100 == 3 && tries < 5) {
			String location = connection.getHeaderField("Location");
			connection.disconnect();
			connection = createConnection(location);
			tries++;
		}

		// Non-200 replies return the error body instead of throwing, which is what lets
		// getContainsError parse error JSON.
		if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
			return new BufferedInputStream(connection.getInputStream(), 32 * 1024);
		}else{
			return new BufferedInputStream(connection.getErrorStream(), 32 * 1024);
		}
	}


	public static String getVersionName() {
		// The "0.1.0" default stays if the lookup throws. If the package reports a null name, the
		// cache stays null and the next call tries again.
		if (versionName == null) {
			// Try to get the name.
			versionName = "0.1.0";
			try {
				PackageManager manager = AppController.getInstance().appContext.getPackageManager();
				PackageInfo info = manager.getPackageInfo(
						AppController.getInstance().appContext.getPackageName(), 16384);
				versionName = info.versionName;
			}
			catch (Exception e) {

			}
		}

		return versionName;
	}


    /**
     * Returns getContainsError's object, which is null when that call fails.
     */
    public static JSONObject dejsonContaineErrorResponse(String url) {
        JSONObject jsonObject = null;
        try {
            jsonObject = getContainsError(url);
        } catch (Exception ex) {
            Logger.e("a", ex.toString());
            jsonObject = handleJsonException();
        }
        return jsonObject;
    }

    /**
     * Builds the fallback reply used after failures, shaped like a server answer: "result" is
     * false, a "network_error" or "frserver_error" flag is chosen by current connectivity, and the
     * same localized text goes under both "message" and "reason". It never returns null; if
     * building fails, an empty object comes back.
     */
    public static JSONObject handleJsonException(){
        JSONObject jsonObject = null;
        try {
            if (!WebUtils.isNetworkAvailable(AppController.getInstance().appContext)) {
                jsonObject = new JSONObject();
                jsonObject.put("result", false);
                jsonObject.put("network_error", true);
                String res_msg = AppController.getInstance().appContext.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                jsonObject.put("message", res_msg);
                jsonObject.put("reason", res_msg);
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("result", false);
                jsonObject.put("frserver_error", true);
                String res_msg = AppController.getInstance().appContext.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                jsonObject.put("message", res_msg);
                jsonObject.put("reason", res_msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
