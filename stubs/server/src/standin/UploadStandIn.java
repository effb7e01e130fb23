/*
 * Stand-in for the upload server that com.seltetec.common.upload.manager.UploadManager's uploadHttp and uploadSocket
 * speak, worked out from what UploadManager sends and reads. Plain server sockets on 127.0.0.1, port 8888 (the port of
 * the URL in UploadManager's javadoc, http://upload.example:8888/vobile/media/; stubs/server/hosts maps upload.example),
 * one request per connection, state in memory. StandInServer starts, stops and resets it.
 *   GET  /vobile/media/query?name=N&len=L&op=c   a new record for file N of L bytes (it replaces an earlier one of N)
 *   GET  /vobile/media/query?id=I&op=r           record I
 *        Both answer one line: a JSON array holding the record (file_id, file_name, upload_date, and file_size and
 *        real_size, the bytes held so far, which UploadManager resumes from); [] for an unknown id or a bad query.
 *   POST /vobile/media/upload/I/O/N              the bytes of N from offset O: raw and counted by Content-Length
 *        (the socket path), or the file part of a multipart/form-data body
 *        (the HTTP path; its other parts are kept as the record's form fields). The body of the reply repeats the
 *        status line, as UploadManager.parseResult reads the body on the HTTP path and the raw reply on the socket
 *        path: 200 OK once the record holds its L bytes, 400 Bad Request when it does not, 404 Not Found for an
 *        unknown record, 416 Requested Range Not Satisfiable for an offset past the bytes held.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadStandIn {

    private static final String ROOT = "/vobile/media/";
    private static final Pattern FIELD_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
    private static final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    private static ExecutorService pool;
    private static int nextId;

    /** One file on the server: the length given when it was created, the bytes held, the form fields of its last upload. */
    private static class Upload {
        String id, name, date;
        long length;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<String> fields = new ArrayList<String>();
    }

    public static synchronized void start() throws Exception {
        if (!sockets.isEmpty()) return;
        pool = Executors.newCachedThreadPool();
        for (String port : System.getProperty("standin.uploadPorts", "8888").split(",")) {
            final ServerSocket server = new ServerSocket(Integer.parseInt(port.trim()), 50, InetAddress.getByName("127.0.0.1"));
            sockets.add(server);
            pool.execute(() -> {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        pool.execute(() -> serve(s));
                    }
                } catch (IOException closed) {
                    // stop() closed the server socket
                }
            });
        }
    }

    public static synchronized void stop() {
        for (ServerSocket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        sockets.clear();
        if (pool != null) pool.shutdownNow();
    }

    /** Forgets all records. */
    public static synchronized void reset() {
        uploads.clear();
        nextId = 1;
    }

    /** The bytes held for the latest record of this file name, or null. */
    public static synchronized byte[] file(String name) {
        Upload u = byName(name);
        return u == null ? null : u.data.toByteArray();
    }

    /** The form fields ("name=value", in the order received) of the last upload to the latest record of this file name. */
    public static synchronized List<String> fields(String name) {
        Upload u = byName(name);
        return u == null ? null : new ArrayList<String>(u.fields);
    }

    private static Upload byName(String name) {
        for (Upload u : uploads.values()) if (u.name.equals(name)) return u;
        return null;
    }

    private static void serve(Socket s) {
        try {
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] lines = head(in).split("\r\n");
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
            String[] request = lines[0].split(" ");
            String target = request.length > 1 ? request[1] : "";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q), status, body;
            if (request[0].equals("GET") && path.equals(ROOT + "query")) {
                status = "200 OK";
                Map<String, String> params = new HashMap<String, String>();
                StandInServer.parseForm(q < 0 ? "" : target.substring(q + 1), params);
                body = query(params);
            } else if (request[0].equals("POST") && path.startsWith(ROOT + "upload/")) {
                status = upload(URLDecoder.decode(path.substring((ROOT + "upload/").length()), "UTF-8").split("/", 3), headers, in);
                body = "HTTP/1.1 " + status + "\r\n";
            } else {
                status = "404 Not Found";
                body = status;
            }
            byte[] out = body.getBytes("UTF-8");
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            // the client sent no request or went away (a stopped upload)
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The request line and headers, up to the empty line. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int last = 0;
        for (int c; last != 0x0d0a0d0a && (c = in.read()) >= 0; last = last << 8 | c) bo.write(c);
        return bo.toString("UTF-8");
    }

    private static synchronized String query(Map<String, String> p) {
        Upload u = null;
        long length = StandInServer.parseLong(p.get("len"), -1);
        if ("c".equals(p.get("op")) && p.get("name") != null && length >= 0) {
            Upload old = byName(p.get("name"));
            if (old != null) uploads.remove(old.id);
            u = new Upload();
            u.id = String.valueOf(nextId++);
            u.name = p.get("name");
            u.length = length;
            u.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            uploads.put(u.id, u);
        } else if ("r".equals(p.get("op")) && p.get("id") != null) {
            u = uploads.get(p.get("id"));
        }
        JsonArray reply = new JsonArray();
        if (u != null) {
            JsonObject r = new JsonObject();
            r.addProperty("file_id", u.id);
            r.addProperty("file_name", u.name);
            r.addProperty("file_size", u.data.size());
            r.addProperty("real_size", u.data.size());
            r.addProperty("upload_date", u.date);
            reply.add(r);
        }
        return reply.toString();
    }

    /** Reads the bytes of one upload (id, offset, name) into its record; returns the reply's status. */
    private static String upload(String[] idOffsetName, Map<String, String> headers, InputStream in) throws Exception {
        String type = String.valueOf(headers.get("content-type"));
        List<String> fields = new ArrayList<String>();
        byte[] bytes;
        if (type.startsWith("multipart/form-data")) {
            bytes = filePart(read(in, StandInServer.parseLong(headers.get("content-length"), -1)), type.substring(type.indexOf("boundary=") + 9), fields);
        } else {
            bytes = read(in, StandInServer.parseLong(headers.get("content-length"), -1));
        }
        synchronized (UploadStandIn.class) {
            Upload u = idOffsetName.length == 3 ? uploads.get(idOffsetName[0]) : null;
            long offset = idOffsetName.length == 3 ? StandInServer.parseLong(idOffsetName[1], -1) : -1;
            if (u == null || !u.name.equals(idOffsetName[2])) return "404 Not Found";
            if (offset < 0 || offset > u.data.size()) return "416 Requested Range Not Satisfiable";
            if (bytes == null) return "400 Bad Request";
            byte[] held = u.data.toByteArray();
            u.data.reset();
            u.data.write(held, 0, (int) offset);
            u.data.write(bytes);
            u.fields = fields;
            return u.data.size() == u.length ? "200 OK" : "400 Bad Request";
        }
    }

    /** Up to n bytes, fewer when the client closes first. */
    private static byte[] read(InputStream in, long n) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r) bo.write(buf, 0, r);
        return bo.toByteArray();
    }

    /** The content of the part with a filename, or null; the other parts are added to fields as name=value. */
    private static byte[] filePart(byte[] body, String boundary, List<String> fields) throws Exception {
        String s = new String(body, "ISO-8859-1"), delim = "--" + boundary;
        byte[] file = null;
        for (int at = s.indexOf(delim), next; at >= 0 && (next = s.indexOf("\r\n" + delim, at)) > 0; at = next + 2) {
            String part = s.substring(at + delim.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            Matcher name = FIELD_NAME.matcher(head);
            if (head.contains("filename=")) {
                file = content.getBytes("ISO-8859-1");
            } else if (name.find()) {
                fields.add(name.group(1) + "=" + new String(content.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
        return file;
    }
}
