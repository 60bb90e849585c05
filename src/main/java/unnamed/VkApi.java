/*
 * Builds API method calls and runs them one at a time from a Vector queue, on a thread started by
 * the constructor. Each public method turns its arguments into a Url from a method name and
 * parallel argument arrays, then queues an ApiRequest, so nothing is sent on the caller's thread.
 * The loop in run() executes the first unsent request, removes finished ones, and clears the queue
 * when the session is anonymous. Credentials come from OptionStore and can be reloaded on demand.
 */
package unnamed;

import java.util.Vector;

import app.main.OptionStore;

public final class VkApi implements Runnable {
    private String email;
    private String password;
    private final VkSession connection;
    private final Vector queue;
    private final WaitNotifyLock pauser;
    
    /**
     * These helpers pair with buildRequest, where names and values must line up by index.
     */
    private static String[] asArray(final String param1) {
        return new String[] { param1 };
    }
    
    private static String[] asArray(final String param1, final String param2) {
        return new String[] { param1, param2 };
    }
    
    private static String[] asArray(final String param1, final String param2, final String param3) {
        return new String[] { param1, param2, param3 };
    }
    
    private static String[] asArray(final String param1, final String param2, final String param3, final String param4) {
        return new String[] { param1, param2, param3, param4 };
    }
    
    private static String[] asArray(final String param1, final String param2, final String param3, final String param4, final String param5) {
        return new String[] { param1, param2, param3, param4, param5 };
    }
    
    /**
     * The method name follows a braced prefix passed to Url unchanged; names and values go to
     * UrlArguments as parallel arrays.
     */
    private static Url buildRequest(final String func, final String[] params, final String[] values) {
        return new Url(new StringBuffer("{vk_api}&method=").append(func).toString(), new UrlArguments(params, values));
    }
    
    // builds an API.method({"name":value,...}) call for the execute method
    private static String formApiFunc(final String method, final String[] names, final String[] values) {
        // Values are appended raw, so string values need their own quotes, as with "counters"
        // below. Pairs come out in reverse: names {uid, count} with values {5, 10} give
        // API.m({"count":10,"uid":5}).
        if (names == null || values == null || names.length != values.length) {
            throw new IllegalArgumentException("VkProtocol.formAPIFunc");
        }
        final StringBuffer sb = new StringBuffer("API.").append(method).append('(').append('{');
        for (int i = names.length - 1; i >= 0; --i) {
            sb.append('\"').append(names[i]).append('\"').append(':').append(values[i]);
            if (i != 0) {
                sb.append(',');
            }
        }
        sb.append('}').append(')');
        return sb.toString();
    }
    
    private void callMethod(final Url request, final ApiCallback listener) {
        this.queueRequest(request, listener, false, false);
    }
    
    /**
     * Email and password come from OptionStore slots 0 and 1. The thread starts last, after the
     * queue and pauser that run() uses exist.
     */
    public VkApi() {
        this.email = OptionStore.getString(0);
        this.password = IoUtil.decodeKey(OptionStore.getBytes(1));
        this.connection = new VkSession(this);
        this.pauser = new WaitNotifyLock();
        this.queue = new Vector();
        new Thread(this).start();
    }
    
    /**
     * Takes effect for the next login or call, which read these fields when building their
     * request.
     */
    public final void reloadCredentials() {
        this.email = OptionStore.getString(0);
        this.password = IoUtil.decodeKey(OptionStore.getBytes(1));
    }
    
    public final boolean isConnected() {
        return this.connection.isAuthorized();
    }
    
    public final int getUserId() {
        return this.connection.getUserId();
    }
    
    public final VkSession getConnection() {
        return this.connection;
    }
    
    /**
     * Drops the current session first. The progress panel is hidden right after queuing, so it
     * does not cover the network call.
     */
    public final void login(final ApiCallback listener) {
        final TextAlert panel = TextAlert.createProgress();
        Dialogs.show(panel);
        this.connection.logout();
        final Url request = new Url("{login}", new UrlArguments(asArray("email", "pass"), asArray(this.email, this.password)));
        this.addRequest(new SettingsLoader(listener, request));
        Dialogs.hide(panel);
    }
    
    /**
     * Same as login but with the given method string in place of the login prefix.
     */
    public final void call(final String method, final ApiCallback listener) {
        final TextAlert panel = TextAlert.createProgress();
        Dialogs.show(panel);
        this.connection.logout();
        final Url request = new Url(method, new UrlArguments(asArray("email", "pass"), asArray(this.email, this.password)));
        this.addRequest(new SettingsLoader(listener, request));
        Dialogs.hide(panel);
    }
    
    /**
     * Runs synchronously: the listener gets onResponse with a null request and a null result, and
     * onFinished is not called.
     */
    public final void logout(final ApiCallback listener) {
        this.connection.logout();
        if (listener != null) {
            listener.onResponse(null, null);
        }
    }
    
    public final void getAudioPage(final ApiCallback listener, final int userId, final int albumId, final int offset, final int count) {
        // the response starts with the user's audio counter, followed by the tracks
        final String audioCount = new StringBuffer("(((").append(formApiFunc("getProfiles", asArray("uids", "fields"), asArray(Integer.toString(userId), "\"counters\""))).append(")@.counters)[0]).").append("audios").toString();
        // audio.get receives the absolute user id while getProfiles gets it as given, so userId
        // -42 becomes uid 42 in the second call.
        final String code = new StringBuffer("return [").append(audioCount).append("]+").append(formApiFunc("audio.get", asArray("uid", "album_id", "offset", "count"), asArray(Integer.toString(Math.abs(userId)), Integer.toString(albumId), Integer.toString(offset), Integer.toString(count)))).append(";").toString();
        // Sent as code through the execute method; the + joins the one-element count list with the
        // track list, giving return
        // [(((API.getProfiles({...}))@.counters)[0]).audios]+API.audio.get({...});.
        this.queueRequest(buildRequest("execute", asArray("code"), asArray(code)), listener, false, false);
    }
    
    public final void getAudioById(final ApiCallback listener, final String audios) {
        this.callMethod(buildRequest("audio.getById", asArray("audios"), asArray(audios)), listener);
    }
    
    public final void searchAudio(final ApiCallback listener, final String query, final int offset, final int count) {
        this.callMethod(buildRequest("audio.search", asArray("q", "offset", "count"), asArray(query, Integer.toString(offset), Integer.toString(count))), listener);
    }
    
    public final void getLyrics(final ApiCallback listener, final int lyricsId) {
        this.callMethod(buildRequest("audio.getLyrics", asArray("lyrics_id"), asArray(Integer.toString(lyricsId))), listener);
    }
    
    /**
     * No callback is given, so the result is dropped and a failure shows only through ApiRequest's
     * dialogs.
     */
    public final void addAudio(final int audioId, final int userId) {
        this.callMethod(buildRequest("audio.add", asArray("aid", "oid"), asArray(Integer.toString(audioId), Integer.toString(userId))), null);
    }
    
    public final void deleteAudio(final int audioId, final int userId) {
        this.callMethod(buildRequest("audio.delete", asArray("aid", "oid"), asArray(Integer.toString(audioId), Integer.toString(userId))), null);
    }
    
    public final void editAudio(final ApiCallback listener, final int audioId, final int ownerId, final String artist, final String title, final String lyrics) {
        this.callMethod(buildRequest("audio.edit", asArray("aid", "oid", "artist", "title", "text"), asArray(Integer.toString(audioId), Integer.toString(ownerId), artist, title, lyrics)), listener);
    }
    
    public final void storageSet(final ApiCallback listener, final String key, final String value) {
        this.callMethod(buildRequest("storage.set", asArray("key", "value"), asArray(key, value)), listener);
    }
    
    public final void storageGet(final ApiCallback listener, final String key) {
        this.callMethod(buildRequest("storage.get", asArray("keys"), asArray(key)), listener);
    }
    
    public final void getAlbums(final ApiCallback listener, final int userId, final int offset, final int count) {
        this.callMethod(buildRequest("audio.getAlbums", asArray("uid", "offset", "count"), asArray(Integer.toString(Math.abs(userId)), Integer.toString(offset), Integer.toString(count))), listener);
    }
    
    public final void addAlbum(final ApiCallback listener, final String title) {
        this.callMethod(buildRequest("audio.addAlbum", asArray("title"), asArray(title)), listener);
    }
    
    public final void editAlbum(final ApiCallback listener, final String title, final int albumId) {
        this.callMethod(buildRequest("audio.editAlbum", asArray("title", "album_id"), asArray(title, Integer.toString(albumId))), listener);
    }
    
    public final void deleteAlbum(final ApiCallback listener, final int albumId) {
        this.callMethod(buildRequest("audio.deleteAlbum", asArray("album_id"), asArray(Integer.toString(albumId))), listener);
    }
    
    public final void moveToAlbum(final ApiCallback listener, final String audioIds, final int albumId) {
        this.callMethod(buildRequest("audio.moveToAlbum", asArray("aids", "album_id"), asArray(audioIds, Integer.toString(albumId))), listener);
    }
    
    /**
     * Every queued request goes through addRequest, so run() sees it on a later scan.
     */
    private void queueRequest(final Url request, final ApiCallback listener, final boolean ignoreError, final boolean raw) {
        this.addRequest(new ApiRequest(request, listener, ignoreError, raw));
    }
    
    public final void addRequest(final ApiRequest request) {
        this.queue.addElement(request);
    }
    
    public final void run() {
        while (true) {
            try {
                // each pass either drops one finished request or sends one unsent request
                boolean requestStarted = false;
                // The scan restarts at index 0 each pass, so earlier requests go first. Sent but
                // unfinished ones, such as those awaiting a captcha answer, are skipped until
                // setParams clears sent or a flag ends them.
                for (int i = 0; i < this.queue.size(); ++i) {
                    final ApiRequest request = (ApiRequest)this.queue.elementAt(i);
                    // A request counts as finished once done, completed or failed is set. Removal
                    // shifts the indexes, so the pass ends right after.
                    if (request.isDone() || request.isCompleted() || request.isFailed()) {
                        this.queue.removeElementAt(i);
                        requestStarted = true;
                        break;
                    }
                    if (!request.isSent()) {
                        request.execute(this.connection);
                        requestStarted = true;
                        break;
                    }
                }
                // With nothing to do, the loop pauses on pauser with a 250 ms timeout before
                // scanning again.
                if (!requestStarted) {
                    this.pauser.awaitTimeout(250L);
                }
                else if (this.connection.isAnonymous()) {
                    this.queue.removeAllElements();
                }
            }
            catch (OutOfMemoryError e) {
                // Out of memory is reported and the loop keeps running.
                ErrorReporter.reportOutOfMemory();
            }
        }
    }
}
