// Stand-in for the Testin crash SDK's com.testin.agent.common.HttpUploader: posts a report body as JSON.
package com.testin.agent.common;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;

public class HttpUploader {
    public HttpResponse post(String url, String body, String type, int timeout) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
        HttpPost post = new HttpPost(url);
        post.setHeader("type", type);
        StringEntity entity = new StringEntity(body, "UTF-8");
        entity.setContentType("application/json");
        post.setEntity(entity);
        return client.execute(post);
    }
}
