// Stands in for the unserved com.fastlib library: an HTTP form POST on a worker thread; the system property fastlib.server replaces the URL's scheme, host and port.
package com.fastlib.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    private final String mUrl;
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private SimpleListener mListener;

    public Request(String url) {
        mUrl = url;
    }

    /**
     * The URLs given here are always absolute, so there is no root address to add
     */
    public void setHadRootAddress(boolean hadRootAddress) {
    }

    public Request put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public void setListener(SimpleListener<?> listener) {
        mListener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = post();
                    if (mListener != null) {
                        Type type = ((ParameterizedType) mListener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                        deliver(new Gson().fromJson(result, type), null);
                    }
                } catch (Exception e) {
                    deliver(null, e.toString());
                }
            }
        }).start();
    }

    private String post() throws Exception {
        URL url = new URL(mUrl);
        String server = System.getProperty("fastlib.server");
        if (server != null)
            url = new URL(server + url.getFile());
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : mParams.entrySet())
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() / 100 != 2)
                throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void deliver(final Object result, final String error) {
        if (mListener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (error == null)
                    mListener.onResponseListener(Request.this, result);
                else
                    mListener.onErrorListener(Request.this, error);
            }
        });
    }
}
