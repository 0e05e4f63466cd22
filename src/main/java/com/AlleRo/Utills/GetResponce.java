/*
 * Runs one form-encoded HTTP POST off the UI thread and yields the reply body as a string. Callers
 * pass parallel lists: data[0] is the URL, and each later key/value pair becomes a field;
 * doInBackground ignores its varargs. Failures are not thrown but returned as fixed strings
 * ("exception", "Connection Error", "Network Error Try Again"), so callers must tell these apart
 * from a real body.
 */
package com.AlleRo.Utills;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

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
import java.util.ArrayList;

/**
 * Form-POSTs key[i]=data[i] (i >= 1) to the URL in data[0]; the reply body is the result.
 */
public class GetResponce extends AsyncTask<String, String, String> {

    private HttpURLConnection conn;
    private URL url = null;
    private ArrayList<String> key = new ArrayList<String>();
    private ArrayList<String> data = new ArrayList<String>();

    /**
     * key must be at least as long as data, since every data index from 1 up is looked up in key.
     */
    public GetResponce(Context ctx, ArrayList<String> key, ArrayList<String> data) {

        this.key = key;
        this.data = data;

    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            url = new URL(data.get(0));

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A URL that does not parse ends the task before any connection is opened.
            return "exception";
        }
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");


            // setDoInput and setDoOutput method depict handling of both send and receive
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Build the form-encoded request body

            Uri.Builder builder = new Uri.Builder();
            // Index 0 is skipped because it is the URL; with data = [url, "a b", "x"] and key =
            // [url, "k1", "k2"] this builds k1=a%20b&k2=x.
            for (int i = 1; i < data.size(); i++) {
                builder.appendQueryParameter(key.get(i), data.get(i));
            }

            String query = builder.build().getEncodedQuery();

            // Open connection for sending data
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            // getOutputStream already opened the connection, so this connect() call has no further
            // effect.
            conn.connect();

        } catch (IOException e1) {
            e1.printStackTrace();
            return "exception";
        }


        try {

            // Only HTTP 200 counts; any other status, including other 2xx codes, gives "Connection
            // Error" without reading the error body.
            int response_code = conn.getResponseCode();

            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data sent from server
                InputStream input = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                // Pass data to onPostExecute method
                return (result.toString());

            } else {

                return ("Connection Error");
            }

        } catch (IOException e) {
            e.printStackTrace();
            return "Network Error Try Again";
        } finally {
            // Runs on every exit from this block, whether the body was read, the status rejected
            // or reading failed.
            conn.disconnect();
        }


    }
}
