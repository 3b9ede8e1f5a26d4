/*
 * Stand-in SMTP server (for GMailSender through javax.mail): EHLO/HELO, AUTH PLAIN and LOGIN, MAIL FROM,
 * RCPT TO, DATA, RSET, NOOP, QUIT, no TLS. Any credentials are taken; each message is kept, as JSON text
 * {"user", "from", "to": [..], "data"}, in the list StandInServer.messages() reads.
 */
package io.getrelevant.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

class SmtpStandIn {
    private final ServerSocket mSocket;
    private final List<String> mMessages;

    SmtpStandIn(int port, List<String> messages) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mMessages = messages;
        daemon(() -> {
            while (!mSocket.isClosed()) {
                try {
                    Socket s = mSocket.accept();
                    daemon(() -> session(s));
                } catch (IOException e) { /* closed */ }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in-smtp");
        t.setDaemon(true);
        t.start();
    }

    private void session(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            reply(out, "220 localhost stand-in ESMTP");
            String user = null, from = null;
            JSONArray to = new JSONArray();
            for (String line; (line = in.readLine()) != null; ) {
                String cmd = line.toUpperCase(java.util.Locale.US);
                if (cmd.startsWith("EHLO")) reply(out, "250-localhost\r\n250-AUTH PLAIN LOGIN\r\n250 8BITMIME");
                else if (cmd.startsWith("HELO")) reply(out, "250 localhost");
                else if (cmd.startsWith("AUTH PLAIN")) {
                    // An argument that decodes to three NUL-separated parts, as "\0u\0p" splits
                    // into "", "u", "p", makes the middle part the user, and the password is never
                    // compared; with an empty password, "\0u\0" splits into only two parts because
                    // split drops trailing blanks, so the login fails.
                    String arg = line.length() > 11 ? line.substring(11).trim() : ask(in, out, "334 ");
                    String[] parts = decode(arg).split("\0");
                    user = parts.length == 3 ? parts[1] : null;
                    reply(out, user != null ? "235 2.7.0 Authentication successful" : "535 5.7.8 Authentication failed");
                } else if (cmd.startsWith("AUTH LOGIN")) {
                    String name = line.length() > 11 ? line.substring(11).trim() : ask(in, out, "334 VXNlcm5hbWU6");
                    String pass = ask(in, out, "334 UGFzc3dvcmQ6");
                    // The password reply is read but never decoded or checked, unlike a real
                    // server; only a connection closed during a prompt makes the login fail.
                    user = name == null || pass == null ? null : decode(name);
                    reply(out, user != null ? "235 2.7.0 Authentication successful" : "535 5.7.8 Authentication failed");
                } else if (cmd.startsWith("MAIL FROM:")) { from = address(line); to = new JSONArray(); reply(out, "250 OK"); }
                else if (cmd.startsWith("RCPT TO:")) {
                    if (from == null) { reply(out, "503 MAIL first"); continue; }
                    to.put(address(line));
                    reply(out, "250 OK");
                } else if (cmd.equals("DATA")) {
                    if (to.length() == 0) { reply(out, "503 RCPT first"); continue; }
                    reply(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder data = new StringBuilder();
                    for (String l; (l = in.readLine()) != null && !l.equals("."); ) data.append(l.startsWith(".") ? l.substring(1) : l).append("\r\n");
                    mMessages.add(new JSONObject().put("user", user == null ? JSONObject.NULL : user).put("from", from).put("to", to)
                            .put("data", data.toString()).toString());
                    from = null;
                    to = new JSONArray();
                    reply(out, "250 OK queued");
                } else if (cmd.equals("RSET")) { from = null; to = new JSONArray(); reply(out, "250 OK"); }
                else if (cmd.equals("NOOP")) reply(out, "250 OK");
                else if (cmd.equals("QUIT")) { reply(out, "221 Bye"); return; }
                else reply(out, "502 Command not implemented");
            }
        } catch (Exception e) { /* the client went away */ }
    }

    private static String ask(BufferedReader in, OutputStream out, String prompt) throws IOException {
        reply(out, prompt);
        return in.readLine();
    }

    private static String decode(String base64) {
        try { return new String(Base64.getDecoder().decode(base64.trim()), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { return ""; }
    }

    private static String address(String line) {
        String a = line.substring(line.indexOf(':') + 1).trim();
        int lt = a.indexOf('<'), gt = a.indexOf('>');
        return lt >= 0 && gt > lt ? a.substring(lt + 1, gt) : a.split(" ")[0];
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
