/*
 * Runs a small HTTP server on the loopback address, port 8777, for as long as the service lives,
 * and brings the main screen forward whenever any request arrives. The server is created and
 * started in onCreate and stopped in onDestroy. Each request, whatever its path or method, posts
 * an activity launch to the main thread and answers with a fixed HTML page.
 */
package com.seltetec.nfmedia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.seltetec.nfmedia.tools.LogUtil;
import com.seltetec.nfmedia.ui.MainActivity;

import java.io.IOException;
import java.util.Map;

/**
 * 本地HTTP服务，收到请求时打开主页面
 * 
 */
public class HttpDService extends Service {
    private MeidaHTTPD server;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            server = new MeidaHTTPD();
            server.start();
        } catch (IOException e) {
            // If construction or start fails, the service keeps running without a listening
            // server.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (server != null) server.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started rather than bound, so binding is not supported.
        return null;
    }

    private class MeidaHTTPD extends NanoHTTPD {

        private static final int PORT = 8777;

        public MeidaHTTPD() throws IOException {
            super("127.0.0.1", PORT);
        }

        @Override
        public Response serve(String uri, Method method, Map<String, String> headers,
                Map<String, String> parms, Map<String, String> files) {
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, String> kv : headers.entrySet()) {
                buf.append(kv.getKey() + " : " + kv.getValue() + "\n");
            }

            LogUtil.d("response, uri=" + uri);

            // serve runs on the server's own thread, so the launch is handed to the main looper.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(HttpDService.this, MainActivity.class);
                    // Required when starting an activity from a Service context, which has no task
                    // of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            return new Response(Response.Status.OK, "text/html", "正在运行啪啦啪啦...");
        }
    }
}
