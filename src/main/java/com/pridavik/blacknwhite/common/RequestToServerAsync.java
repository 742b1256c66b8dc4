/*
 * Runs one HTTP exchange with the ranking server off the main thread and reports back on it.
 * doInBackground opens the connection, writes the result JSON for POST and returns the body, or
 * null on any failure; onPostExecute then either fills the ranking dialog or shows a toast. The
 * first constructor serves GET and takes its context from the dialog. The second serves POST and
 * carries the name and result data, so each method needs the fields its own constructor sets.
 */
package com.pridavik.blacknwhite.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pridavik.blacknwhite.DialogRanking;
import com.pridavik.blacknwhite.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request to the ranking server, whose address is the string resource ranking_server_url.
 * "GET" fetches the ranking list and hands the body to the dialog; "POST" registers a result and
 * says with a toast whether it was registered.
 */
public class RequestToServerAsync extends AsyncTask<Void, Void, String>
{
    final static String TAG = "RequestToServerAsync";
    String method;
    DialogRanking dialogRanking;
    String name;
    JSONObject resultData;
    Context mContext;

    public RequestToServerAsync(String method, DialogRanking dialogRanking)
    {
        this.method = method;
        this.dialogRanking = dialogRanking;
        this.mContext = dialogRanking.getContext();
    }

    public RequestToServerAsync(String method, String name, JSONObject resultData, Context context)
    {
        this.method = method;
        this.name = name;
        this.resultData = resultData;
        this.mContext = context;
    }

    /**
     * The response body, or null when the request failed.
     */
    @Override
    protected String doInBackground(Void... voids)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(mContext.getString(R.string.ranking_server_url)).openConnection();
            // Five-second limits on connecting and on each read keep a dead server from stalling
            // the task; a timeout is an IOException and ends in null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod(method);
            if(method.equals("POST"))
            {
                // Output must be enabled before getOutputStream, and the body must be written
                // before getResponseCode, because asking for the code sends the request.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(resultData.toString().getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            // Only 200 counts as success; any other status, including other 2xx codes, returns
            // null without reading the body.
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1 and decodes the collected bytes only at
            // the end, so a UTF-8 character split across two chunks is still decoded whole.
            byte[] buffer = new byte[4096];
            int len;
            while((len = is.read(buffer)) != -1)
            {
                body.write(buffer, 0, len);
            }
            is.close();
            return body.toString("UTF-8");
        }
        catch(IOException e)
        {
            Log.e(TAG, method + " failed: " + e);
            return null;
        }
        finally
        {
            // Runs on every path, including the early null return and the IOException.
            if(conn != null) conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String body)
    {
        // Only "GET" goes to the dialog; any other method is reported as a registration.
        if(method.equals("GET"))
        {
            if(body == null)
            {
                // On failure the dialog is told to stop loading before the toast; on success the
                // raw body goes to addItem, which does its own parsing.
                dialogRanking.setProgresYn(false);
                Toast.makeText(mContext, "랭킹을 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                dialogRanking.addItem(body);
            }
        }
        else
        {
            if(body == null)
                Toast.makeText(mContext, "기록 등록에 실패했습니다.", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(mContext, name + "님의 기록이 등록되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
