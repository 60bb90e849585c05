/*
 * Runs HTTP requests against a remote service and keeps the login state between them: a user id, a
 * session id used to sign API calls, a session cookie sent with plain HTTP requests, a signing
 * secret, and cookies picked from responses. request() expands placeholders in the url and signs
 * it when a session id is held. HTTPS urls go out as POST with the url's arguments as the body;
 * other urls go out as GET, and only to listed hosts. Login redirects are followed recursively,
 * and other responses are parsed as JSON, with gzip bodies inflated first. load() turns network
 * failures into a message and, when logged in, a logout and a return to the start menu.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import app.main.Lang;
import app.main.StartMenu;

public final class VkSession {

    // Hosts that plain HTTP requests may go to, each enclosed in '-'.
    private static final String ALLOWED_HOSTS = IoUtil.decode(new byte[]{45, 109, 114, 100, 97, 114, 107, 46, 114, 117, 45, 118, 107, 46, 99, 111, 109, 45, 117, 115, 101, 114, 97, 112, 105, 46, 99, 111, 109, 45, 118, 107, 111, 110, 116, 97, 107, 116, 101, 46, 114, 117, 45, 109, 121, 115, 116, 105, 113, 46, 114, 117, 45}, false);

    private final Hashtable cookies = new Hashtable();

    private final VkApi api;

    private int userId;

    private String sid;

    private String remixSid;

    private String secret;

    public VkSession(final VkApi auth) {
        api = auth;
    }

    private Object request(final Url url, final boolean arrays) throws Exception {
        // An app authorisation url is skipped once a session id is held, and the caller gets null.
        if (sid != null && url.startsWith("{app_auth}")) {
            return null;
        }
        HttpConnection connection = null;
        int responseSize = 0;
        InputStream is = null;
        OutputStream os = null;
        Object result = null;
        Hashtable info = null;
        try {
            // Placeholders are resolved on a copy; the checks below still see the original url.
            final Url target = new Url(url);
            // Checked before the placeholders are replaced, since the prefix is gone afterwards;
            // logout urls are never signed.
            final boolean logout = target.startsWith("{logout}");
            target.replace("{login}", "http" + "://" + "login.vk.com/?act=login&to=&from_host=m.vk.com&pda=1");
            target.replace("{logout}", "http" + "://" + "m.vk.com/logout");
            target.replace("{app_auth}", "http://" + "vk.com/login.php?app={app_id}&layout=touch&type=browser");
            target.replace("{vk_api}", "http" + "://" + "api.vk.com/api.php?api_id=YOUR_APP_ID&v=3.0&format=JSON");
            // Replaced after {app_auth}, because that expansion itself contains {app_id}.
            target.replace("{app_id}", "YOUR_APP_ID");
            if (!logout && sid != null) {
                target.append("&sid=").append(sid);
                // The signature is the hash of signRequest's text, taken over the url that already
                // carries sid; signRequest leaves the sid parameter out.
                target.append("&sig=" + IoUtil.hash(signRequest(target)));
            }
            final HttpConnection opened;
            if (target.startsWith("https://")) {
                opened = (HttpsConnection) FaqScreen.open(target.getBase(), Connector.READ_WRITE, true);
                opened.setRequestMethod("POST");
                opened.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                opened.setRequestProperty("Accept-Encoding", "gzip,deflate");
            } else {
                // Estimated size of the request, for the traffic statistics.
                int wrote = target.build().length() - 7 + 3 + 8 + 6 + 500;
                // The host is wrapped in '-' before the lookup, so only a whole listed host
                // matches, not part of one.
                if (ALLOWED_HOSTS.indexOf(new StringBuffer("-").append(IoUtil.getHost(target.build())).append('-').toString()) < 0) {
                    throw new IOException();
                }
                opened = (HttpConnection) FaqScreen.open(target.build(), Connector.READ_WRITE, true);
                opened.setRequestProperty("Accept-Encoding", "gzip,deflate");
                wrote += 29;
                // With a session cookie, only that cookie is sent; without one, a fixed pair of
                // default cookies is sent.
                if (remixSid != null) {
                    opened.setRequestProperty("Cookie", new StringBuffer("remixsid=").append(remixSid).toString());
                    wrote += 8 + remixSid.length() + 9;
                } else {
                    opened.setRequestProperty("Cookie", "remixchk=5; remixlang=0;");
                    wrote += 32;
                }
                StreamStats.record(wrote);
                opened.setRequestMethod("GET");
            }
            connection = opened;
            final String body;
            // The first character of the argument string is dropped, so an argument string of one
            // character or less sends no body.
            if ("POST".equals(connection.getRequestMethod()) && (body = url.getArguments().toString()).length() > 1) {
                final String arguments = body.substring(1);
                connection.setRequestProperty("Content-Length", String.valueOf(arguments.length()));
                os = connection.openOutputStream();
                os.write(arguments.getBytes());
            }
            is = connection.openInputStream();
            // A temporary-move response without a Location header gets neither redirect handling
            // nor body parsing, so the result stays null.
            final boolean forward = connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP;
            String redirect = null;
            boolean gzip = false;
            int headerIndex = 0;
            // headerIndex is already advanced when the value is read, hence headerIndex - 1.
            for (String property; (property = connection.getHeaderFieldKey(headerIndex++)) != null;) {
                final String lowerCase = property.toLowerCase();
                final String headerField = connection.getHeaderField(headerIndex - 1);
                // Each header adds its key and value lengths plus 2 to the estimated response
                // size.
                responseSize += 2 + lowerCase.length() + headerField.length();
                if (lowerCase.equals("set-cookie")) {
                    // Only these three cookies are kept; a later Set-Cookie with the same name
                    // replaces the earlier value.
                    if (headerField.indexOf("l=") >= 0) {
                        cookies.put("l=", findCookie(headerField, "l="));
                    }
                    if (headerField.indexOf("remixpassword=") >= 0) {
                        cookies.put("remixpassword=", findCookie(headerField, "remixpassword="));
                    }
                    if (headerField.indexOf("remixsid=") >= 0) {
                        cookies.put("remixsid=", findCookie(headerField, "remixsid="));
                    }
                } else if (lowerCase.equals("location")) {
                    redirect = headerField;
                } else if (lowerCase.equals("content-encoding") && headerField != null) {
                    gzip = headerField.toLowerCase().startsWith("gzip");
                }
            }
            responseSize += 11;
            if (redirect == null && url.startsWith("{login}")) {
                Dialogs.show(Lang.getString(86));
            }
            if (redirect != null) {
                // A logout redirect is queued as a new API request rather than followed here.
                if (url.startsWith("{logout}")) {
                    api.addRequest(new ApiRequest(new Url(redirect), null));
                } else if (redirect.startsWith("" + "http" + "://" + "vk.com/api/login_success.html#session=")) {
                    // The 45 characters skipped are exactly the matched prefix, leaving the
                    // session JSON; it is applied after the connection closes.
                    info = IoUtil.toHashtable(Json.parse(IoUtil.decodeUrl(redirect.substring(45)).getBytes()));
                } else {
                    if (redirect.startsWith("" + "http" + "://" + "m.vk.com/login?m=1&email=")) {
                        // A bare Object gives the caller a non-null result for this redirect.
                        result = new Object();
                    } else if (url.startsWith("{login}") || redirect.startsWith("" + "http" + "://" + "m.vk.com/login")) {
                        // Login redirects are followed by recursion. If that still yields no
                        // session cookie and no result, an HTTPS origin redirected to login shows
                        // a message; otherwise the login page is requested once more.
                        result = request(new Url(redirect), false);
                        if (remixSid == null && result == null) {
                            if (url.startsWith("https://") && redirect.startsWith("" + "http" + "://" + "m.vk.com/login")) {
                                Dialogs.show(Lang.getString(86));
                            } else {
                                result = request(new Url("" + "http" + "://" + "m.vk.com/login"), false);
                            }
                        }
                    }
                    // Adopts whatever session cookie this or a nested response stored; the value
                    // "deleted" clears the whole session.
                    setAuthCookie((String) cookies.get("remixsid="));
                }
            } else if (!forward) {
                String message;
                if ((message = connection.getResponseMessage()) != null) {
                    responseSize += message.length();
                }
                final byte[] received = IoUtil.readAll(is);
                // Compressed and decompressed sizes are recorded as separate counts.
                StreamStats.recordData(received.length, 0);
                byte[] decoded;
                if (gzip) {
                    decoded = Compression.inflate(received);
                } else {
                    decoded = received;
                }
                StreamStats.recordData(0, decoded.length);
                result = Json.parse(decoded, arrays);
            }
        } finally {
            IoUtil.close(os);
            IoUtil.close(is);
            IoUtil.close(connection);
        }
        StreamStats.record(responseSize);
        if (info != null) {
            // A missing mid becomes user id 0, which still counts as logged in for isAuthorized.
            setUserId(String.valueOf(IoUtil.toInt(info.get("mid"), 0)));
            setAuthToken((String) info.get("sid"));
            secret = (String) info.get("secret");
        }
        return result;
    }

    public final Object load(final Url url, final boolean buffer) {
        Object result = null;
        try {
            result = request(url, buffer);
        } catch (Exception e) {
            // Only IO and security failures count as network errors; any other exception is just
            // logged. Both leave the result null.
            if (e instanceof IOException || e instanceof SecurityException) {
                e.printStackTrace();
                Dialogs.show("Network error: " + e.getMessage());
                if (isAuthorized()) {
                    logout();
                    Dialogs.show(new StartMenu());
                }
            } else {
                e.printStackTrace();
                StatsReporter.log("Exc: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Expects JSON carrying mid, sid and secret, the same fields a login redirect delivers.
     */
    public final void loadSession(final String s) {
        final Hashtable hashtable = IoUtil.toHashtable(Json.parse(s.getBytes()));
        if (hashtable != null) {
            setUserId(String.valueOf(IoUtil.toInt(hashtable.get("mid"), 0)));
            setAuthToken((String) hashtable.get("sid"));
            secret = (String) hashtable.get("secret");
        }
    }

    private static String findCookie(final String header, final String name) {
        String substring;
        // The cookie value ends at ';', or at ',' when no ';' follows.
        if ((substring = IoUtil.extractValue(header, name, ";")) == null) {
            substring = IoUtil.extractValue(header, name, ",");
        }
        return substring;
    }

    public final void logout() {
        setUserId(null);
        setAuthCookie(null);
        setAuthToken(null);
        cookies.clear();
    }

    private void setUserId(final String s) {
        if (IoUtil.isEmpty(s)) {
            // -1 marks no user, which isAuthorized treats as logged out; a non-numeric id also
            // gives -1.
            userId = -1;
            return;
        }
        userId = IoUtil.toInt(s, -1);
    }

    private void setAuthToken(final String sid) {
        if (IoUtil.isEmpty(sid)) {
            this.sid = null;
            return;
        }
        this.sid = sid;
    }

    private void setAuthCookie(final String s) {
        if (IoUtil.isEmpty(s)) {
            remixSid = null;
            return;
        }
        cookies.put("remixsid=", s);
        // "deleted" is still stored in the cookie table, but the nested calls with null clear the
        // session cookie, session id and user id.
        if ("deleted".equals(s)) {
            setAuthCookie(null);
            setAuthToken(null);
            setUserId(null);
            return;
        }
        remixSid = s;
    }

    public final boolean isAuthorized() {
        // All three parts must be present; a partial session is neither authorized nor anonymous.
        return userId >= 0 && remixSid != null && sid != null;
    }

    public final boolean isAnonymous() {
        return sid == null && remixSid == null;
    }

    public final int getUserId() {
        return userId;
    }

    // Text to sign for API calls: user id, the sorted parameters without sid, then the secret.
    private String signRequest(final Url url) {
        final StringBuffer sb = new StringBuffer();
        final int index;
        // 63 is '?', so signing applies only to urls starting with the API base.
        if ((index = ("http" + "://" + "api.vk.com/api.php?api_id=YOUR_APP_ID&v=3.0&format=JSON").indexOf(63)) > 0 && url.startsWith("http" + "://" + "api.vk.com/api.php?api_id=YOUR_APP_ID&v=3.0&format=JSON")) {
            final String[] sorted = url.getParameters();
            final int length = sorted.length;
            // With one parameter or none, the text stays empty.
            if (length > 1) {
                sb.append(userId);
                // The bubble sort orders the parameters descending and the loop below appends them
                // from the end, giving ascending order. For example, {"v=3", "a=1", "sid=x"}
                // becomes "a=1" then "v=3", with sid left out.
                while (true) {
                    boolean swapped = false;
                    for (int i = length - 1; i > 0; --i) {
                        if (sorted[i - 1].compareTo(sorted[i]) < 0) {
                            final String s = sorted[i];
                            sorted[i] = sorted[i - 1];
                            sorted[i - 1] = s;
                            swapped = true;
                        }
                    }
                    if (!swapped) {
                        break;
                    }
                }
                for (int i = length - 1; i >= 0; --i) {
                    // Parameters of one character or less are skipped along with sid.
                    if (sorted[i].length() > 1 && !sorted[i].startsWith("sid=")) {
                        sb.append(sorted[i]);
                    }
                }
                sb.append(secret);
            }
        }
        return sb.toString();
    }
}
