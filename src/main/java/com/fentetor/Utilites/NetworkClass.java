/*
 * Runs one HTTP request off the main thread and passes the first line of the response to a
 * NetworkInterface on the main thread. The arguments are a status tag, a URL, and an optional POST
 * body. If any exception occurs, msg stays null, and result is still called with whatever status
 * was parsed.
 */
package com.fentetor.Utilites;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkClass extends AsyncTask<String, Void, Void> {
    NetworkInterface networkInterface;
    String msg;
    int status;
    public NetworkClass(NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }
    @Override
    protected Void doInBackground(String... strings) {
        try {
            // The tag is parsed first so it reaches result even when the connection fails.
            status = Integer.parseInt(strings[0]);
            URL url = new URL(strings[1]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only a third argument switches the request to POST; without one, a plain GET is
            // made.
            if(strings.length > 2)
            {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.getOutputStream().write(strings[2].getBytes());
            }
            InputStream ins = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(ins);
            BufferedReader reader = new BufferedReader(isr);
            // Only the first line is read, so a multi-line reply is cut off.
            msg = reader.readLine();
            reader.close();
            connection.disconnect();
        } catch (Exception e) {
            Log.d("ecopm_prj", e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        networkInterface.result(msg,status);
    }
}
