/*
 * Sends HTTP requests to an API whose base URL comes from the current exhibition or from an
 * application property, and hands the results back through callbacks. Callers use the shared
 * instance's receiveGet and receivePost overloads. These build the URL with prepareUrl and start
 * an AsyncTask subclass. The task runs retrievingResponse off the main thread, which adds Basic
 * authorization and stores the status line in a field. onPostExecute then turns the result string
 * and that field into one receiver callback. The static helpers and uploadImage instead run on the
 * calling thread. Every client shares one static set of timeouts.
 */
package com.teldelor.demo.tools;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiCommunicator {

    private static final String TAG = "ApiCommunicator";
    public static final String PARAMETER_ID = "id";

    public static final String TAG_PROFILE_APP_NEW = "profileappnew";
    public static final String TAG_PROFILE_APP = "profileappnew";

    public static final String METHOD_GET_BADGE = "getbadge";

    /**
     * Created lazily by sharedInstance and reused for every later call.
     */
    private static ApiCommunicator instance;

    /**
     * Encoded once when the class loads and reused by the authorized static helper and by every
     * AsyncTask request; NO_WRAP keeps the Base64 text on one line with no trailing newline, so it
     * can sit inside a header value.
     */
    private static final String base64EncodedCredentials = Base64.encodeToString(("<API_USER>:<API_PASSWORD>").getBytes(), Base64.NO_WRAP);

    //PREF
    private static HttpParams standartHttpParameters;
    /**
     * 4 * 60000 ms is 240000 ms, four minutes allowed for opening a connection.
     */
    private static final int timeoutConnection = 4 * 60000;
    /**
     * Also four minutes, applied as the socket read timeout; when it expires, IOException handling
     * in retrievingResponse produces the 408-style text.
     */
    private static final int timeoutSocket = 4 * 60000;


    static {
        // Built once so every DefaultHttpClient created in this class gets the same connection and
        // socket timeouts.
        final HttpParams httpParameters = new BasicHttpParams();

        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        standartHttpParameters = httpParameters;
    }

    /**
     * Returns the same object after the first call, since instance is only assigned while it is
     * null.
     */
    public static ApiCommunicator sharedInstance() {
        if (instance == null) {
            instance = new ApiCommunicator();
        }
        return instance;
    }

    /**
     * Runs on the calling thread. A 200 returns the entity's open stream, which the caller must
     * close. A 401 closes the body and throws UnauthorizedException. A 302 with a Location header
     * recurses with a fresh GET that gets its own Authorization header. Any other status returns
     * null.
     */
    public static InputStream getInputStreamFromUrlAuthorized(HttpGet request) throws IOException, UnauthorizedException {
        request.addHeader("Authorization", "Basic " + base64EncodedCredentials);
        InputStream content = null;
        DefaultHttpClient httpclient = new DefaultHttpClient(standartHttpParameters);
        HttpResponse response = httpclient.execute(request);
        StatusLine statusLine = response.getStatusLine();
        Log.d(TAG, "status code: " + statusLine.getStatusCode() + ", " + statusLine.getReasonPhrase());
        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
            Log.d(TAG, "success request");
            HttpEntity entity = response.getEntity();
            content = entity.getContent();
        } else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
            response.getEntity().getContent().close();
            Log.d(TAG, "url: " + request.getURI());
            throw new UnauthorizedException(statusLine.getReasonPhrase());
        } else if (statusLine.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
            // Follow the redirect given in the Location header
            Log.d(TAG, "url: " + request.getURI());
            String url = null;
            // Matches the header name with case-sensitive equals and takes the first "Location"
            // found.
            for (Header header : response.getAllHeaders()) {
                if ("Location".equals(header.getName())) {
                    url = header.getValue();
                    break;
                }
            }
            // Without a Location header the method falls through and returns null.
            if (url != null) {
                HttpGet getLoginRequest = new HttpGet(url);
                content = getInputStreamFromUrlAuthorized(getLoginRequest);
            }
        }
        return content;
    }

    /**
     * Runs synchronously on the calling thread and calls the listener exactly once. Either result
     * is set and apiError is null, or result is null and apiError carries the HTTP status, -1001
     * for an IOException, or -1000 when the device is offline. No Authorization header is added
     * here.
     */
    public static void getRequest(@NonNull String url, @NonNull ResponseListener enterResponseListener) {
        String result = null;
        ApiError apiError = null;

        if (AppStatus.getInstance(AppDelegate.getInstance().getContext()).isOnline()) {
            final HttpClient httpClient = new DefaultHttpClient(standartHttpParameters);
            try {
                final HttpResponse response = httpClient.execute(new HttpGet(url));
                final StatusLine statusLine = response.getStatusLine();
                final int statusCode = statusLine.getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    // Buffers the whole body in memory; toString decodes it with the platform
                    // default charset.
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    result = out.toString();
                } else {
                    //Close the connection.
                    response.getEntity().getContent().close();
                    // The status code and reason phrase are passed on unchanged, so a 404 reaches
                    // the listener as ApiError(404, reason).
                    apiError = new ApiError(statusCode, statusLine.getReasonPhrase());
                }
            } catch (IOException e) {
                Log.e(TAG, "getRequest: " + url, e);
                apiError = new ApiError(-1001, e.getMessage());
            }
        } else {
            apiError = new ApiError(-1000, "no internet connection");
        }

        enterResponseListener.onResponse(result, apiError);
    }

    public interface ResponseListener {
        void onResponse(String response, ApiError apiError);
    }

    /**
     * Same flow as the authorized variant but without the header or redirect handling. Only 401
     * throws; every other non-200 status closes the body, logs it and returns null.
     */
    public static InputStream getInputStreamFromUrl(HttpGet request) throws IOException, UnauthorizedException {
        InputStream content = null;
        DefaultHttpClient httpclient = new DefaultHttpClient(standartHttpParameters);
        HttpResponse response = httpclient.execute(request);
        StatusLine statusLine = response.getStatusLine();

        HttpEntity entity = response.getEntity();
        if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
            content = entity.getContent();
        } else {
            response.getEntity().getContent().close();
            Log.d(TAG, "error: " + statusLine);
            if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                throw new UnauthorizedException(statusLine.getReasonPhrase());
            }
        }

        return content;
    }

    /**
     * Passing a null method leaves the method segment out of the URL.
     */
    public void receiveGet(String entityTag, Map<String, String> mapParams, String internalTag, ApiCommunicatorReceiver receiver) {
        receiveGet(entityTag, null, mapParams, internalTag, receiver);
    }

    /**
     * The URL is built on the calling thread. The request runs in the background and the receiver
     * is invoked from onPostExecute.
     */
    public void receiveGet(String entityTag, String method, Map<String, String> mapParams, String internalTag, ApiCommunicatorReceiver receiver) {
        (new ApiRequestGetTask(receiver, internalTag)).execute(prepareUrl(entityTag, method, mapParams));
    }

    /**
     * The map body is sent form-encoded; see ApiRequestPostTask.
     */
    public void receivePost(String entityTag, String method, Map<String, String> mapParams, Map<String, String> bodyParams, String internalTag, ApiCommunicatorReceiver receiver) {
        (new ApiRequestPostTask(receiver, internalTag, bodyParams)).execute(prepareUrl(entityTag, method, mapParams));
    }

    /**
     * A pair list allows repeated keys and keeps the caller's order, which a map body cannot.
     */
    public void receivePost(String entityTag, String method, Map<String, String> mapParams, List<NameValuePair> bodyParams, String internalTag, ApiCommunicatorReceiver receiver) {
        (new ApiRequestPostTask(receiver, internalTag, bodyParams)).execute(prepareUrl(entityTag, method, mapParams)
        );
    }

    /**
     * Sends bodyParams as text parts and the file at imageFilePath as a "photo" part in a
     * multipart body.
     */
    public void receivePost(String entityTag, String method, Map<String, String> mapParams, Map<String, String> bodyParams, String imageFilePath, String internalTag, ApiCommunicatorReceiver receiver) {
        (new ApiRequestPostImageTask(receiver, internalTag, bodyParams, imageFilePath)).execute(prepareUrl(entityTag, method, mapParams));
    }

    /**
     * Appends non-empty entityTag and method as path segments, then a UTF-8 form-encoded query.
     * For example, base B, "oauth", "authorize" and {eid=5} give "B/oauth/authorize?eid=5". Null
     * or empty parts are skipped, and an empty map adds no "?". Query order follows the map's
     * iteration order.
     */
    private String prepareUrl(String entityTag, String method, Map<String, String> mapParams) {
        String apiUrl = "";
        // With no exhibition selected, the base URL is read from the application's API_URL
        // property. This cast requires the delegate's context to be a TeldelorApplication.
        if (AppDelegate.getInstance().getExhibition() == null) {
            apiUrl = ((TeldelorApplication) AppDelegate.getInstance().getContext()).getProperty("API_URL");
        } else {
            apiUrl = AppDelegate.getInstance().getExhibition().apiUrl;
        }

        StringBuilder url = new StringBuilder(apiUrl);
        if (!TextUtils.isEmpty(entityTag)) {
            url.append("/").append(entityTag);
        }
        if (!TextUtils.isEmpty(method)) {
            url.append("/").append(method);
        }

        if (mapParams != null && mapParams.size() > 0) {
            List<NameValuePair> params = new LinkedList<NameValuePair>();

            for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            // Form encoding turns a space into '+' and escapes reserved characters, so "a b&c"
            // becomes "a+b%26c".
            String paramString = URLEncodedUtils.format(params, "utf-8");
            url.append("?").append(paramString);
        }
        Log.d(TAG, "Urls is " + url.toString());
        return url.toString();
    }

    /**
     * Unlike the receivePost overloads, this runs on the calling thread and calls the receiver
     * directly. It reports IOException as error code -1 and never calls noInternetConnection.
     * bodyParams must be non-null because its keys are iterated.
     */
    public void uploadImage(String entityTag, String method, Map<String, String> mapParams, Map<String, String> bodyParams, String imageFilePath, String internalTag, ApiCommunicatorReceiver receiver) {
        HttpClient httpClient = new DefaultHttpClient(standartHttpParameters);
        try {
            HttpPost post = new HttpPost(prepareUrl(entityTag, method, mapParams));


            String credentialsString = "<API_USER>:" + "<API_PASSWORD>";
            String base64Credentials = Base64.encodeToString(credentialsString.getBytes(), Base64.NO_WRAP);
            post.addHeader("Authorization", "Basic " + base64Credentials);
            // The regex splits only at the last dot, so "img.v2.jpg" gives ["img.v2", "jpg"], and
            // fileOut rejoins both parts. A path with no dot leaves a single element, and fl[1]
            // then throws ArrayIndexOutOfBoundsException.
            String[] fl = imageFilePath.split("\\.(?=[^\\.]+$)");
            String fileOut = fl[0] + "." + fl[1];
            File file = new File(imageFilePath);
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The part's file name is the full path as given, not just the last path segment.
            entityBuilder.addBinaryBody("photo", file, ContentType.DEFAULT_BINARY, fileOut);

            Iterator mIterator = bodyParams.keySet().iterator();
            while (mIterator.hasNext()) {
                String key = (String) mIterator.next();
                // Text fields are sent with the generic binary content type rather than as plain
                // text.
                entityBuilder.addTextBody(key, bodyParams.get(key), ContentType.DEFAULT_BINARY);
            }


            HttpEntity mp_entity = entityBuilder.build();

            post.setEntity(mp_entity);

            Log.d(TAG, post.getMethod());
            Log.d(TAG, post.getURI().toString());
            Log.d(TAG, post.getEntity().toString());
            HttpResponse response = httpClient.execute(post);

            if (response != null)
                Log.d(TAG, "status" + response.getStatusLine().getStatusCode());

            StatusLine statusLine = response.getStatusLine();
            // With a 200 and no entity, the receiver gets an empty string.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    entity.writeTo(out);
                }
                out.close();
                receiver.receiveResponse(out.toString(), internalTag);
            } else {
                receiver.receiveError(statusLine.getStatusCode(), statusLine.getReasonPhrase(), internalTag);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            receiver.receiveError(-1, ex.getMessage(), internalTag);
        }
    }

    //login
    public void loginRequest(String username, String password, ApiCommunicatorReceiver receiver) {
        // Builds an authorization-code style form body and posts it to oauth/authorize with the
        // internal tag "login". The query map is empty, so the URL gets no "?". The eid field is
        // added only when an exhibition is selected.
        Map<String, String> bodyMap = new HashMap<String, String>();
        Map<String, String> mapParams = new HashMap<String, String>();
        bodyMap.put("username", username);
        bodyMap.put("password", password);
        bodyMap.put("client_id", "YOUR_CLIENT_ID");
        bodyMap.put("redirect_uri", "token");
        bodyMap.put("android", "true");
        bodyMap.put("response_type", "code");
        if (AppDelegate.getInstance().getExhibition() != null) {
            bodyMap.put("eid", Long.toString(AppDelegate.getInstance().getExhibition().id));
        }

        ApiCommunicator.sharedInstance().receivePost("oauth", "authorize", mapParams, bodyMap, "login", receiver);
    }

    //COMMUNICATOR
    public static class SimpleApiCommunicatorReceiver implements ApiCommunicatorReceiver {

        /**
         * Logs each callback only, for callers that need no handling of the result.
         */
        @Override
        public void receiveResponse(String response, String internalTag) {
            Log.d(TAG, "response: " + response);
        }

        @Override
        public void receiveError(int errorCode, String reasonPhrase, String internalTag) {
            Log.d(TAG, "receiveError: " + errorCode + ", " + reasonPhrase);
        }

        @Override
        public void noInternetConnection(String internalTag) {
            Log.d(TAG, "noInternetConnection");
        }
    }

    /**
     * For AsyncTask requests, exactly one of these methods is called per request on the main
     * thread, and internalTag echoes the tag the caller passed in.
     */
    public interface ApiCommunicatorReceiver {
        void receiveResponse(String response, String internalTag);

        void receiveError(int errorCode, String reasonPhrase, String internalTag);

        void noInternetConnection(String internalTag);
    }

    //TASKS
    public class AbstractApiRequestTask extends AsyncTask<String, Integer, String> {


        /**
         * Written in the background by retrievingResponse and read in onPostExecute. It is cleared
         * to null after a 200 and left set for any other received status, so onPostExecute can
         * tell success from an HTTP error.
         */
        StatusLine statusLine;
        ApiCommunicatorReceiver receiver;
        /**
         * Returned unchanged as internalTag in every callback.
         */
        String tag;

        public AbstractApiRequestTask(ApiCommunicatorReceiver receiver, String tag) {
            this.receiver = receiver;
            this.tag = tag;
        }

        /**
         * Used only if this class is executed directly; the null result with no status line then
         * leads to noInternetConnection.
         */
        @Override
        protected String doInBackground(String... params) {
            //Will be redefine
            return null;
        }

        /**
         * Returns the body and clears statusLine on a 200. For 302 and 408, it returns a Location
         * value or fixed error text and keeps statusLine. Any other status returns null with
         * statusLine set. When the device is offline or an IOException occurs, it returns fixed
         * error text.
         */
        public String retrievingResponse(HttpRequestBase requestBase) {
            String result = null;

            if (AppStatus.getInstance(AppDelegate.getInstance().getContext()).isOnline()) {

                // Every task request carries the shared Basic credentials, including POST and
                // multipart requests.
                requestBase.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                DefaultHttpClient httpClient = new DefaultHttpClient(standartHttpParameters);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {


                    HttpResponse response = httpClient.execute(requestBase);
                    statusLine = response.getStatusLine();
                    Log.d(TAG, "status: " + statusLine.getStatusCode() + ", " + statusLine.getReasonPhrase());
                    switch (statusLine.getStatusCode()) {
                        case HttpStatus.SC_OK:
                            response.getEntity().writeTo(out);
                            out.close();
                            result = out.toString();
                            // Clearing the field is what makes onPostExecute treat the result as a
                            // success.
                            statusLine = null;
                            return result;
                        case HttpStatus.SC_MOVED_TEMPORARILY:
                            // The Location values are read but not stored, and control continues
                            // into the 408 case.
                            for (Header header : response.getAllHeaders()) {
                                if ("Location".equals(header.getName())) {
                                    header.getValue();
                                }
                            }
                            // falls through
                        case HttpStatus.SC_REQUEST_TIMEOUT:
                            // For 302 and 408, the result becomes the last Location header's value
                            // if there is one, otherwise this text. statusLine stays set, so
                            // onPostExecute reports it as an error.
                            result = "{ error : 408, error_message : \"Server is busy. Please, Try later\", body : {}}";
                            Header[] headers = response.getAllHeaders();
                            for (Header header : headers) {
                                if ("Location".equals(header.getName())) {
                                    result = header.getValue();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    //Close the connection.
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        entity.getContent().close();
                    }
                } catch (IOException e) {
                    // A socket read timeout gets the "busy" text. Any other IOException gets the
                    // no-connection text.
                    if (SocketTimeoutException.class.isInstance(e))
                        result = "{ error : 408, error_message : \"Server is busy. Please, Try later.\", body : {}}";
                    else
                        result = "{ error : -1, error_message : \"No internet connection\", body : {}}";
                }
            } else {
                // statusLine is null here, so onPostExecute passes this text to receiveResponse
                // rather than to noInternetConnection.
                result = "{ error : -1, error_message : \"No internet connection\", body : {}}";
                statusLine = null;
            }
            return result;
        }


        /**
         * Runs on the main thread. A null result with a status line calls receiveError. A null
         * result without one calls noInternetConnection and enables the connectivity receiver. A
         * non-null result with no status line calls receiveResponse, which also covers the fixed
         * offline and IOException texts. A non-null result with a status line calls receiveError.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                if (statusLine != null) {
                    receiver.receiveError(statusLine.getStatusCode(), statusLine.getReasonPhrase(), tag);
                } else {
                    receiver.noInternetConnection(tag);
                    //Enable connectivity receiver
                    ConnectivityReceiver.enableConnectivityReceiver(AppDelegate.getInstance().getContext());
                }
            } else {
                if (statusLine == null) {
                    receiver.receiveResponse(result, tag);
                } else {
                    String errorReason = statusLine.getReasonPhrase();
                    // When the reason phrase is empty, the result text, such as a Location value
                    // or fixed message, is reported as the reason instead.
                    if (TextUtils.isEmpty(errorReason)) {
                        errorReason = result;
                    }
                    receiver.receiveError(statusLine.getStatusCode(), errorReason, tag);
                }
            }
        }
    }


    /**
     * Uses only the first URL passed to execute and sends it as a GET.
     */
    private class ApiRequestGetTask extends AbstractApiRequestTask {

        public ApiRequestGetTask(ApiCommunicatorReceiver receiver, String internalTag) {
            super(receiver, internalTag);
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.d(TAG, urls[0]);
            HttpGet request = new HttpGet(urls[0]);

            return retrievingResponse(request);
        }
    }

    /**
     * The constructor used decides which field holds the body; the other field is null.
     */
    private class ApiRequestPostTask extends AbstractApiRequestTask {

        final Map<String, String> mapParams;
        List<NameValuePair> pairParams;

        public ApiRequestPostTask(ApiCommunicatorReceiver receiver, String tag, Map<String, String> params) {
            super(receiver, tag);
            this.mapParams = params;
            pairParams = null;
        }

        public ApiRequestPostTask(ApiCommunicatorReceiver receiver, String tag, List<NameValuePair> params) {
            super(receiver, tag);
            this.mapParams = null;
            pairParams = params;

        }


        @Override
        protected String doInBackground(String... urls) {
            HttpPost requestPost = new HttpPost(urls[0]);

            // Declares the body as form-encoded for both body kinds.
            requestPost.setHeader("Content-type", ContentType.APPLICATION_FORM_URLENCODED.getMimeType());

            StringEntity stringEntity = null;

            //Map parameters
            if (mapParams != null) {
                String param;
                List<NameValuePair> pairs = new ArrayList<>();
                for (Map.Entry<String, String> it : mapParams.entrySet()) {
                    pairs.add(new BasicNameValuePair(it.getKey(), it.getValue()));
                }
                // Joins the map entries in iteration order, so {a=1, b=x y} becomes "a=1&b=x+y".
                param = URLEncodedUtils.format(pairs, Consts.UTF_8);
                stringEntity = new StringEntity(param, Consts.UTF_8);
                requestPost.setEntity(stringEntity);
            }

            //Name value pair
            if (pairParams != null) {
                String param = URLEncodedUtils.format(pairParams, Consts.UTF_8);
                // Here the entity itself also carries the form MIME type with UTF-8.
                stringEntity = new StringEntity(param,
                        ContentType.create(
                                ContentType.APPLICATION_FORM_URLENCODED.getMimeType(), Consts.UTF_8));
                requestPost.setEntity(stringEntity);

            }
            Log.d(TAG, requestPost.getMethod());
            Log.d(TAG, requestPost.getURI().toString());
            Log.d(TAG, requestPost.getEntity().toString());
            return retrievingResponse(requestPost);
        }
    }

    /**
     * Builds a multipart body in lax mode, with text parts from params when present and a "photo"
     * file part only when filePath is non-null. retrievingResponse then sends it with the shared
     * credentials.
     */
    private class ApiRequestPostImageTask extends AbstractApiRequestTask {

        final Map<String, String> params;
        private final String filePath;

        public ApiRequestPostImageTask(ApiCommunicatorReceiver receiver, String tag, Map<String, String> params, String filePath) {
            super(receiver, tag);
            this.params = params;
            this.filePath = filePath;
        }

        @Override
        protected String doInBackground(String... urls) {
            HttpPost requestPost = new HttpPost(urls[0]);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create().setLaxMode();

            if (params != null) {
                Set keySet = params.keySet();
                Iterator keys = keySet.iterator();
                String key;
                while (keys.hasNext()) {
                    key = (String) keys.next();
                    builder.addTextBody(key, params.get(key));
                }
            }

            if (filePath != null) {
                final File image = new File(filePath);
                // This overload takes the part's file name from the File and sends the data with
                // the default binary content type.
                builder.addBinaryBody("photo", image);
            }

            final HttpEntity entity = builder.build();

            requestPost.setEntity(entity);

            Log.d(TAG, requestPost.getMethod());
            Log.d(TAG, requestPost.getURI().toString());
            Log.d(TAG, requestPost.getEntity().toString());
            return retrievingResponse(requestPost);
        }
    }
}
