/*
 * Fetches one or more URLs off the main thread and hands the body text of the last one to a
 * MetVideoResponseListener on the main thread. doInBackground opens each URL with 5-second connect
 * and read timeouts, follows a single 301, 302 or 303 redirect by hand, and joins the body lines.
 * onPostExecute then passes the result to the listener given at construction. Any failure gives
 * the listener null. A cancelled task runs onCancelled instead, so the listener is not called.
 */
package com.belnotra.androidhurricanesapp.presenter.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.belnotra.androidhurricanesapp.presenter.listeners.MetVideoResponseListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MetVideoAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * May be null; onPostExecute checks before calling it.
     */
    private MetVideoResponseListener mMetVideoResponseListener;

    /**
     * Milliseconds, applied separately to connecting and to reading on each connection, including
     * the redirect target.
     */
    private static final int TIMEOUT = 5000;

    public MetVideoAsyncTask(MetVideoResponseListener metVideoResponseListener) {
        mMetVideoResponseListener = metVideoResponseListener;
    }

    @Override
    protected String doInBackground(String... params) {

        String response = null;
        // Each parameter overwrites response, so with several URLs only the last body is returned;
        // a failure on any of them returns null at once and skips the rest.
        for (String param : params) {

            HttpURLConnection connection = null;
            try {

                URL sourceUrl = new URL(param);
                connection = (HttpURLConnection) sourceUrl
                        .openConnection();
                connection.setInstanceFollowRedirects(true);
                // This is a static setting: it changes the default for every HttpURLConnection
                // created afterwards in the process, not only this one.
                HttpURLConnection.setFollowRedirects(true);
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);

                int status = connection.getResponseCode();

                boolean redirect = status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER;

                // Only one hop is handled: the new connection's status is not checked, and an
                // error status there makes getInputStream throw, which ends in null.
                if (redirect) {

                    // get redirect url from "location" header field
                    String newUrl = connection.getHeaderField("Location");

                    // open the new connection again, with the same timeouts
                    connection.disconnect();
                    // A missing Location header makes new URL(null) throw, which also ends in
                    // null.
                    connection = (HttpURLConnection) new URL(newUrl)
                            .openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);

                }

                InputStream in = new BufferedInputStream(connection
                        .getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                String line;
                // readLine strips line endings, so a body with the two lines a and b comes back as
                // "ab".
                while ((line = reader.readLine()) != null) {
                    total.append(line);
                }

                in.close();
                reader.close();

                // Cancellation is only checked after the whole body is read; returning here makes
                // AsyncTask call onCancelled rather than onPostExecute.
                if (isCancelled()) {
                    return null;
                }

                response = total.toString();

            } catch (Exception e) {


                // The exception is dropped and the listener receives null.
                return null;
            } finally {
                // Releases the connection and its stream whether or not the read succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        Log.v("BelnoTra", "HttpTask : doInBackground() END");
        return response;

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {

            if (mMetVideoResponseListener != null) {

                // Exceptions thrown by the listener are caught and printed here.
                mMetVideoResponseListener.onResponse(result);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onCancelled() {
        Log.v("BelnoTra", "HttpTask : onCancelled()");
    }

}
