/*
 * Sends blocking HTTP requests through Apache HttpClient and returns the response body as a
 * String, or null on a non-200 status or a caught exception. request picks a GET builder that puts
 * params in the query string, or a POST builder that sends either one file or a UTF-8 form. It
 * then stamps the request with headers d, v, s and t, where t is derived from the seconds
 * timestamp in s by getToken. doPostImage sends raw bytes without those headers. Each call creates
 * its own client and shuts its connection manager down before returning, so calls share no
 * connection state.
 */
package cc.http;

import cc.util.ALog;

import com.lidroid.xutils.cache.MD5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
    /**
     * Builds the token from the digits of ts. Each digit j becomes j+1, with 9 wrapping to 0, and
     * an even result is followed by abs(j - result). The string is then reversed and hashed by
     * xUtils' MD5FileNameGenerator. For ts "19": 1 gives "21" and 9 gives "09", so "2109" reversed
     * is "9012". ts must contain only digits, or Integer.valueOf throws NumberFormatException.
     */
    private static String getToken(String ts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ts.length(); i++) {
            int j = Integer.valueOf(ts.substring(i, i + 1));
            int temp = (j == 9 ? 0 : j + 1);
            sb.append(temp);
            if (temp % 2 == 0) {
                sb.append(Math.abs(j - temp));
            }
        }
        sb.reverse();
        return new MD5FileNameGenerator().generate(sb.toString());
    }

    public static String request(String url, boolean usePost, Map<String, Object> params) {
        BufferedReader reader = null;
        String reponseStr = null;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpParams httpParameters = client.getParams();
            // Read timeout is 30 s; the connect timeout below works out to 90 000 + 15 000 = 105
            // 000 ms.
            HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 3 * 1000 + 15 * 1000);
            HttpUriRequest request;
            if (usePost) {
                request = getPostRequest(url, params);
            } else {
                request = getGetRequest(url, params);
            }
            // Seconds since the epoch. The same value feeds header s and getToken, so both headers
            // must come from this one reading.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String token = getToken(timestamp);
            request.addHeader("d", "2");
            request.addHeader("v", "2.0.0");
            request.addHeader("s", timestamp);
            request.addHeader("t", token);
            ALog.e("header is d=2&v=2.0.0&s=" + timestamp + "&t=" + token);
            HttpResponse response = client.execute(request);
            ALog.e(String.format("url:%s-----StatusCode:%d", url, response.getStatusLine().getStatusCode()));
            // Any status but 200 yields null without reading the body; the finally block still
            // shuts the client down.
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            // Lines are joined with no separator, so line breaks in the body are dropped;
            // InputStreamReader decodes with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String s = reader.readLine();
            while (s != null) {
                sb.append(s);
                s = reader.readLine();
            }
            reponseStr = sb.toString();
            ALog.e("response.str:" + reponseStr);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            ALog.e(e);
        } catch (IOException e) {
            e.printStackTrace();
            ALog.e(e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
            client.getConnectionManager().shutdown();
        }
        return reponseStr;
    }

    /**
     * Appends every entry as key=value& after url?, with values written in by plain string
     * concatenation. For example, {a=1} gives url?a=1&, and null params give url? with nothing
     * after it.
     */
    private static HttpUriRequest getGetRequest(String url, Map<String, Object> params) {
        if (params != null) {
            ALog.e("->body start");
            Set<String> keys = params.keySet();
            for (String key : keys) {
                ALog.e("->key[" + key + "] value [" + params.get(key) + "]");
            }
            ALog.e("->body end");
        }
        StringBuilder sb = new StringBuilder(url + "?");
        if (params != null) {
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        return new HttpGet(sb.toString());
    }

    /**
     * If any value is a File, the body is only file content typed image/jpg and the other entries
     * are not sent. Otherwise all entries go into a UTF-8 url-encoded form, each value turned into
     * text by concatenation, so null becomes "null". Null params give a POST with no body.
     */
    private static HttpUriRequest getPostRequest(String url, Map<String, Object> params) {
        if (params != null) {
            ALog.e("->body start");
            Set<String> keys = params.keySet();
            for (String key : keys) {
                ALog.e("->key[" + key + "] value [" + params.get(key) + "]");
            }
            ALog.e("->body end");
        }
        boolean hasFile = false;
        if (params != null) {
            for (String name : params.keySet()) {
                Object value = params.get(name);
                if (value instanceof File) {
                    hasFile = true;
                    break;
                }
            }
        }
        if (hasFile) {
            HttpPost request = new HttpPost(url);
            for (String name : params.keySet()) {
                Object value = params.get(name);
                // setEntity replaces any earlier entity, so with several File values only the last
                // one in map iteration order is sent.
                if (value instanceof File) {
                    request.setEntity(new FileEntity((File) value, "image/jpg"));
                }
            }
            return request;
        }
        HttpPost request = new HttpPost(url);
        List<NameValuePair> listParams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (String name : params.keySet()) {
                Object value = params.get(name);
                listParams.add(new BasicNameValuePair(name, value + ""));
            }
        } else {
            return request;
        }
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams, "UTF-8");
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this wrap only satisfies the checked exception.
            throw new RuntimeException(e.getMessage(), e);
        }
        return request;
    }

	/**
	 * Posts imageContent as a chunked binary/octet-stream body. It sets no timeouts or headers and
	 * returns the body text on status 200, or null otherwise or on any exception.
	 */
	public static String doPostImage(String url, byte[] imageContent) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			ByteArrayEntity reqEntity = new ByteArrayEntity(imageContent);
			reqEntity.setContentType("binary/octet-stream");
			reqEntity.setChunked(true);
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			String result = EntityUtils.toString(response.getEntity());
			ALog.e("upload success:" + result);
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			ALog.e(ex);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
}
