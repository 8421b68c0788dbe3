/*
 * Fetches the URL given as the first execute() argument on a background thread and parses the body
 * as a JSON object. A status other than 200, an I/O error or malformed JSON all give null. A new
 * HTTP client is created and shut down on each call.
 */
package app.video;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class JsonFetchTask extends AsyncTask {

    @Override
    protected final Object doInBackground(Object ... params) {
        return fetchJson(params);
    }

    private static JSONObject fetchJson(Object ... params) {
        // params[0] must be a String URL. A missing or non-String argument throws here, outside
        // the try, so it is not turned into null.
        HttpGet httpGet = new HttpGet((String)params[0]);

        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(httpGet);
            if(response.getStatusLine().getStatusCode() == 200) {
                String entity = EntityUtils.toString(response.getEntity());
                return new JSONObject(entity);
            }
        } catch(Exception ex) {
            // any failure is reported as a null result
        } finally {
            // releases the connection, whether the reply was read or not
            client.getConnectionManager().shutdown();
        }

        return null;
    }
}
