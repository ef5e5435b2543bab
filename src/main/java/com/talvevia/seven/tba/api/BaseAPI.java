/*
 * Sends GET and POST requests to an HTTPS JSON API off the main thread and returns the result
 * through a callback. postData and getData start an AsyncTask subclass whose doInBackground calls
 * doPost or doGet. These open an HttpsURLConnection whose TLS context uses a PublicKeyManager
 * built from a hex key, send fixed headers, and on status 200 take the body's "content" field and
 * decrypt it with AES256CipherUtil. onPostExecute passes a non-null result to onRequestSuccess and
 * reports null as the failure "Error". init must run before getAccessToken or getHeaders, which
 * read from the stored Application.
 */
package com.talvevia.seven.tba.api;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.lannetia.android.lib.network.PublicKeyManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class BaseAPI {

    /**
     * Key under which getAccessToken reads the token from the default SharedPreferences.
     */
    public static final String ACCESS_TOKEN = "access_token";
    protected Application mApplication;

    protected AuthorisationRequiredCallback mAuthorisedCallback;

    /**
     * Cached token; while it is empty, each getAccessToken call reads preferences again.
     */
    protected String mAccessToken = "";
    private String TAG = BaseAPI.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout: 60,000 ms, so a stalled request can take up
     * to a minute per phase.
     */
    private int TIMEOUT = 1000 * 60;
    protected ObjectMapper mJSONMapper = new ObjectMapper();


    /**
     * Hex string given to PublicKeyManager by doGet and doPost, unless the system property
     * tba.api.key supplies another value.
     */
    private static final String PUBLIC_KEY = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100f04afb23c606bda42c9ef502e362cd12c3d2f2a5ccce324708de2f3e8b33a1bb5e8981a1df0400e0e29aea81023812e8fb00d1acabad3bf31d176f5e166dd7179af5cb16a2f4fdb6333b025d77b9c347afe8d9ece97c889f542961fc2ad728c401572b1c9c1cc94cb1705540d66ebe5761d02e075097ead92c43805bc7be40109b79847d2cbd1a0d97b0be0eb1fcaeb849278357c61aa9a3b89466000a76d88727a5abaaddbb694bcf619b6649b183cbb5b05842da2af862ab25ac5446ce5915c9f7a8d79a799334c5248dd819336c6bb07e5b23a8ee4e9304ae87e355f921019cba91f5db979023f6f1568a128bebefa7cdfec68f404bb720db3bd8f71f9f710203010001";


    /**
     * Must be called before getAccessToken, getHeaders or any ResponsePackage use that touches the
     * Application. Nothing in this class itself invokes mAuthorisedCallback.
     */
    public void init(Application app, AuthorisationRequiredCallback callback) {
        mApplication = app;
        mAuthorisedCallback = callback;
    }

    protected String getAccessToken() {
        if (TextUtils.isEmpty(mAccessToken)) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
            mAccessToken = mPrefs.getString(ACCESS_TOKEN, "");
        }

        return mAccessToken;
    }

    /**
     * The entity is read fully into a string on the calling thread before the task starts; if
     * reading throws, an empty body is posted. The execute arguments are ordered url, body,
     * callback, which PostRequest reads by index.
     */
    public void postData(String url, HttpEntity data, RequestCallback callback) {
        // get json string from entity
        String dataString = "";
        try {
            dataString = EntityUtils.toString(data);
        } catch (Exception e) {
            //TODO: Handle
        }

        PostRequest request = new PostRequest();
        request.execute(url, dataString, callback);
    }

    /**
     * data may be null, in which case doGet adds no query string.
     */
    public void getData(String url, List<NameValuePair> data, RequestCallback callback) {
        GetRequest request = new GetRequest();
        request.execute(url, data, callback);
    }

    /**
     * Reads the entity line by line and appends "\n" after each line, so "a\r\nb" becomes
     * "a\nb\n". A null entity or an IOException yields "".
     */
    public String convertResponseToString(HttpResponse response) {

        String res = "";
        HttpEntity entity = response.getEntity();

        if (entity == null) {
            return res;
        }

        try {
            InputStream is = entity.getContent();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

            res = sb.toString();
        } catch (IOException ioException) {

            // do nothing here, return empty string
        }

        return res;
    }

    /**
     * Serialises the map to JSON with Jackson and wraps it as a UTF-8 StringEntity suitable for
     * postData.
     */
    public static HttpEntity entityForHashMap(HashMap<String, Object> dataHash) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        return new StringEntity(mapper.writeValueAsString(dataHash), "UTF-8");
    }


    /**
     * Fluent builder for a JSON request body: chain set calls, then call build. Setting an
     * existing key overwrites its earlier value. mPrintDebugInfo is only stored.
     */
    public class ParamsBuilder {

        private ObjectMapper mMapper = new ObjectMapper();
        private HashMap<String, Object> mDataHash = new HashMap<String, Object>();
        private boolean mPrintDebugInfo = false;

        public ParamsBuilder() {

        }

        public ParamsBuilder(String key, Object value) {
            set(key, value);
        }

        public ParamsBuilder(boolean printDebugInfo) {
            mPrintDebugInfo = printDebugInfo;
        }

        public ParamsBuilder set(String key, Object value) {
            mDataHash.put(key, value);
            return this;
        }

        /**
         * Each call serialises the map as it is at that moment, so build can be called again after
         * further set calls.
         */
        public StringEntity build() throws IOException {
            return new StringEntity(mMapper.writeValueAsString(mDataHash), "UTF-8");
        }
    }

    public interface RequestCallback {

        public void onRequestSuccess(String response);

        public void onRequestFailure(String error);

    }

    public interface AuthorisationRequiredCallback {

        /**
         * Called if authorisation is required for the current API call to go through.
         */
        public void onAuthorisationRequired();

    }

    /**
     * Base task: a subclass stores the callback in doInBackground and returns the result string.
     * onPostExecute, on the main thread, then routes the result by whether it is null.
     */
    public class RequestHandler extends AsyncTask<Object, Void, String> {

        protected RequestCallback mCallback;

        @Override
        protected String doInBackground(Object... objects) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            assert mCallback != null;
            if (mCallback != null) {
                // An empty string still counts as success, so doPost's "" for a 200 response with
                // no content reaches onRequestSuccess.
                if (s != null) {
                    mCallback.onRequestSuccess(s);
                } else {
                    mCallback.onRequestFailure("Error");
                }

            }
        }

        void setCallback(RequestCallback callback) {
            mCallback = callback;
        }

    }

    public class PostRequest extends RequestHandler {

        public PostRequest() {

        }


        /**
         * Expects objects as [url String, body String, callback], the order postData uses; any
         * other order fails with a ClassCastException on the background thread.
         */
        @Override
        protected String doInBackground(Object... objects) {

            setCallback((RequestCallback) objects[2]);
            return doPost((String) objects[0], (String) objects[1]);
        }
    }

    public class GetRequest extends RequestHandler {

        public GetRequest() {

        }

        /**
         * Expects [url String, List<NameValuePair> or null, callback], matching getData.
         */
        @Override
        protected String doInBackground(Object... objects) {

            setCallback((RequestCallback) objects[2]);

            String requestUrl = (String) objects[0];
            List<NameValuePair> vals = (List<NameValuePair>) objects[1];
            return doGet(requestUrl, vals);
        }
    }


    /**
     * Returns the decrypted "content" on status 200. It returns null for other status codes, a
     * malformed URL, TLS setup or I/O failures, or when decryption fails.
     */
    protected String doGet(String uri, List<NameValuePair> vals) {

        // if the list of pairs is non-nil, append it as the query string
        if (vals != null) {
            uri += "?" + URLEncodedUtils.format(vals, "utf-8");
        }
        String payload = null;

        try {


            // only accept the server's pinned public key
            final TrustManager[] trustManagers = new TrustManager[1];
            trustManagers[0] = new PublicKeyManager(System.getProperty("tba.api.key", PUBLIC_KEY));

            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers and a null SecureRandom keep the platform defaults; only the trust
            // decision is replaced.
            sc.init(null, trustManagers, null);

            URL url = new URL(uri);
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setSSLSocketFactory(sc.getSocketFactory());

            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "The Big Adventure Official Application - Android");
            conn.setDefaultUseCaches(false);
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.connect();

            int responseCode = conn.getResponseCode();
            payload = null;

            if (responseCode == 200) {
                // Lines are joined without separators, unlike convertResponseToString, so any line
                // breaks in the body are dropped.
                BufferedReader in = new BufferedReader(new InputStreamReader((InputStream) conn.getContent()));
                try {
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();

                    conn.disconnect();

                    String strResult = sb.toString();
                    try {
                        JSONObject resp = new JSONObject(strResult);
                        // optString returns "" when "content" is absent, and that empty string is
                        // still passed to decrypt.
                        String content = resp.optString("content");

                        try {
                            payload = AES256CipherUtil.decrypt(content);
                        } catch (Exception e) {
                            // decryption failed, result stays null
                        }

                    } catch (Exception e) {
                        // not a JSON wrapper, the whole body is the encrypted payload
                        try {
                            return AES256CipherUtil.decrypt(strResult);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        return null;
                    }

                } catch (ParseException e) {
                    payload = null;
                } finally {
                    in.close();
                    conn.disconnect();
                }
            } else {
                conn.disconnect();
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {

        }
        // TLS setup and I/O failures fall through to here with payload still null.
        return payload;
    }

    /**
     * Builds the header map copied by both setupHeaders overloads: the same user agent, JSON
     * content type and Basic authorization that doGet and doPost set inline. It needs init to have
     * set mApplication.
     */
    Map<String, String> getHeaders() {

        String sVer = "?";
        try {
            String pkg = mApplication.getPackageName();
            sVer = mApplication.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        HashMap<String, String> ret = new HashMap<String, String>();
        ret.put("User-Agent", "The Big Adventure Official Application - Android");
        ret.put("Content-Type", "application/json; charset=utf-8");
        ret.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));

        return ret;
    }


    /**
     * Sizes the buffer from available() and decodes the bytes with the platform default charset.
     * It returns null if the asset cannot be opened or read.
     */
    protected String getLocalFile(AssetManager manager, String path) {
        String r = null;
        try {
            InputStream in = manager.open(path);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            r = new String(buffer);
            in.close();
        } catch (Exception e) {

        }

        return r;
    }

    /**
     * addHeader appends, so a header already on the request is kept alongside the new one.
     */
    void setupHeaders(HttpRequest r) {
        Map<String, String> h = getHeaders();
        for (String k : h.keySet()) {
            r.addHeader(k, h.get(k));
        }
    }

    /**
     * setRequestProperty replaces any existing value for the same key.
     */
    void setupHeaders(HttpURLConnection r) {
        Map<String, String> h = getHeaders();
        for (String k : h.keySet()) {
            r.setRequestProperty(k, h.get(k));
        }
    }


    /**
     * Returns null on setup failure, a non-200 status, an I/O error, a non-JSON body or failed
     * decryption. It returns "" when a 200 response has no content object, and the raw body when
     * its "error" field is non-empty; otherwise it returns the decrypted "content".
     */
    protected String doPost(String url, String jsBody) {

        HttpsURLConnection conn;
        try {

            final TrustManager[] trustManagers = new TrustManager[1];
            trustManagers[0] = new PublicKeyManager(System.getProperty("tba.api.key", PUBLIC_KEY));

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, null);

            URL u = new URL(url);
            conn = (HttpsURLConnection) u.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setSSLSocketFactory(sc.getSocketFactory());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "The Big Adventure Official Application - Android");
            conn.setDefaultUseCaches(false);
            conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Required before getOutputStream; the body is written as UTF-8 before connect is
            // called.
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsBody);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
        } catch (Exception e) {
            return null;
        }

        int responseCode;
        BufferedReader in;

        try {

            responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                if (conn.getContent() == null) {
                    return "";
                }
                in = new BufferedReader(new InputStreamReader((InputStream) conn.getContent()));
            } else {
                conn.disconnect();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }

            in.close();
            conn.disconnect();
            String strResult = sb.toString();

            try {
                JSONObject resp = new JSONObject(strResult);
                String content = resp.optString("content");

                try {
                    // an error response is passed through undecrypted
                    String error = resp.optString("error");
                    // A response with a non-empty error is returned as-is, so callers get the
                    // server's JSON rather than null and still see onRequestSuccess.
                    if (error != null && !error.equals("")) {
                        return strResult;
                    }
                    strResult = AES256CipherUtil.decrypt(content);
                } catch (Exception e) {
                    strResult = null;
                }

            } catch (Exception e) {
                return null;

            }


            return strResult;
        } catch (ParseException e) {
            return null;
        } catch (IOException itoe) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {}
            conn.disconnect();
        }
    }


    /**
     * Holds an HTTP status and body as plain fields. The HttpResponse constructor reads status and
     * body at once, and the other two constructors leave responseString as "".
     */
    public class ResponsePackage {

        public String responseString = "";
        public int statusCode;
        public String statusString;

        /**
         * Parses the body as a JSON object, allowing unquoted field names; a body that is not a
         * JSON object throws IOException.
         */
        public HashMap<String, Object> responseAsHashMap() throws IOException {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
            TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
            };
            return mapper.readValue(responseString, typeRef);
        }

        /**
         * Parses the body as a JSON array with default parser settings, so unquoted field names
         * are rejected here, unlike in responseAsHashMap.
         */
        public List<Object> responseAsList() throws IOException {
            ObjectMapper mapper = new ObjectMapper();
            TypeReference<List<Object>> typeRef = new TypeReference<List<Object>>() {
            };
            return mapper.readValue(responseString, typeRef);
        }

        public ResponsePackage(HttpResponse response) {
            statusString = response.getStatusLine().getReasonPhrase();
            statusCode = response.getStatusLine().getStatusCode();
            // Uses the outer instance's convertResponseToString, so the body ends with "\n" when
            // non-empty, and it is "" on a read error.
            responseString = convertResponseToString(response);
        }

        public ResponsePackage(int statusCode, String statusString) {
            this.statusString = statusString;
            this.statusCode = statusCode;
        }

        public ResponsePackage(String statusString) {
            this.statusString = statusString;
            // -1 marks that no HTTP status code was received.
            this.statusCode = -1;
        }

        @Override
        public String toString() {
            return "ResponsePackage{"
                    + "responseString='" + responseString + '\''
                    + ", statusCode=" + statusCode
                    + ", statusString='" + statusString + '\''
                    + '}';
        }
    }

}
