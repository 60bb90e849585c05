/*
 * Wraps one API call: it loads a Url through a VkSession, unwraps the reply table and reports to
 * an ApiCallback. VkApi's loop reads the four flags: sent means handed off, done means onResponse
 * ran, and completed or failed mean onFinished ran with true or false. execute either enqueues the
 * call on a shared worker thread or runs it inline behind a progress dialog. Captcha replies leave
 * a request sent but unfinished. CaptchaDialog later adds parameters through setParams, which
 * clears sent so the call is made again.
 */
package unnamed;

import java.util.Hashtable;

import app.main.Lang;
import app.main.StartMenu;
import app.main.Mystiq;

public class ApiRequest extends StatsReporter
{
    private boolean sent;
    private boolean done;
    private boolean completed;
    private boolean failed;
    private UrlArguments extraParams;
    private final boolean noRelogin;
    private Url request;
    private final ApiCallback callback;
    protected Object result;
    private final boolean rawResponse;
    /**
     * Single worker shared by every instance; in this class only requests built with ignoreError
     * true are enqueued on it.
     */
    private static final TaskQueueThread worker;
    
    /**
     * Examples: {"ok":1} gives true and {"ok":0} false; a table without ok gives true; a non-table
     * value gives true when non-null; null gives false.
     */
    public static boolean isOk(final Object result) {
        final Hashtable response = IoUtil.toHashtable(result);
        if (response != null) {
            if (response.containsKey("ok")) {
                return IoUtil.toInt(response.get("ok"), 0) == 1;
            }
            return true;
        }
        else {
            if (result != null) {
                return true;
            }
            return false;
        }
    }
    
    public ApiRequest(final Url request, final ApiCallback callback) {
        this(request, callback, false, false);
    }
    
    /**
     * ignoreError is kept as noRelogin: it sends execution to the worker thread and stops error 3
     * from logging out. raw goes to VkSession.load.
     */
    public ApiRequest(final Url request, final ApiCallback callback, final boolean ignoreError, final boolean raw) {
        this.request = request;
        this.callback = callback;
        this.noRelogin = ignoreError;
        this.rawResponse = raw;
    }
    
    public final boolean isDone() {
        return this.done;
    }
    
    public final boolean isSent() {
        return this.sent;
    }
    
    public final boolean isCompleted() {
        return this.completed;
    }
    
    public final boolean isFailed() {
        return this.failed;
    }
    
    /**
     * sent is set before enqueuing so VkApi's loop does not hand out the same request again while
     * it waits in the worker queue; that path passes no progress dialog.
     */
    public final void execute(final VkSession connection) {
        if (this.noRelogin) {
            this.sent = true;
            final RequestTask task = new RequestTask(this, connection, null);
            ApiRequest.worker.enqueue(task);
        }
        else {
            this.runSafely(connection, TextAlert.createProgress());
        }
    }
    
    /**
     * Any Exception or OutOfMemoryError marks the request failed so the queue can drop it; finally
     * hides the progress dialog on every path.
     */
    private void runSafely(final VkSession connection, final Command progress) {
        Dialogs.show(progress);
        try {
            this.process(connection);
        }
        catch (Exception e) {
            e.printStackTrace();
            this.markFailed();
            Dialogs.show(new StringBuffer("[VA]").append(e.toString()).append(": ").append(e.getMessage()).toString());
        }
        catch (OutOfMemoryError e2) {
            this.markFailed();
            ErrorReporter.reportOutOfMemory();
        }
        finally {
            Dialogs.hide(progress);
        }
    }
    
    protected void process(final VkSession connection) {
        this.sent = true;
        // Extra parameters from a captcha answer are added to a new Url built from the stored one,
        // and the stored request field is not reassigned.
        this.result = connection.load((this.extraParams == null) ? this.request : new Url(this.request).addArguments(this.extraParams), this.rawResponse);
        // A table holding "response" is unwrapped, so {"response":[...]} hands the list itself to
        // the callback.
        if (this.result instanceof Hashtable) {
            final Hashtable response = (Hashtable)this.result;
            if (response.containsKey("response")) {
                this.result = response.get("response");
            }
            else {
                if (response.containsKey("error")) {
                    // Error replies null the result and return without onSuccess, so done stays
                    // false; only the failure branches mark the request failed.
                    this.result = null;
                    final Object error = response.get("error");
                    if (error instanceof Hashtable) {
                        final Hashtable errorDef = (Hashtable)error;
                        final int errorCode = IoUtil.toInt(errorDef.get("error_code"), 0);
                        // 14: captcha needed, 3: log out and go back to the main menu
                        if (errorCode == 14) {
                            CaptchaDialog.show(this, (String)errorDef.get("captcha_sid"), (String)errorDef.get("captcha_img"));
                        }
                        else {
                            // Error 3 logs out and returns to the start menu unless noRelogin is
                            // set; error 7 shows a localized message, and any other code shows its
                            // number and error_msg.
                            if (errorCode == 3 && !this.noRelogin) {
                                this.markFailed();
                                Mystiq.getVK().logout(null);
                                Dialogs.show(new StartMenu());
                            }
                            else {
                                this.markFailed();
                                Dialogs.show((errorCode == 7) ? Lang.getString(85) : ("API error: " + errorCode + ". " + errorDef.get("error_msg")));
                            }
                            return;
                        }
                    }
                    else if (error != null) {
                        this.markFailed();
                        Dialogs.show(error.toString());
                    }
                    return;
                }
                // "ok" == -2 asks for a captcha
                if (-2 == IoUtil.toInt(response.get("ok"), 0)) {
                    // A reply holding only the ok key gets a captcha with a generated id; one
                    // carrying captcha_sid uses the server's id.
                    if (response.size() == 1) {
                        CaptchaDialog.show(this);
                    }
                    else if (response.containsKey("captcha_sid")) {
                        final String captchaId = (String)response.get("captcha_sid");
                        CaptchaDialog.show(this, captchaId, "http://vk.com/captcha.php?s=1&sid=" + captchaId);
                    }
                    this.result = null;
                    return;
                }
            }
        }
        // Non-table replies, and tables without response or error whose ok is not -2, go to
        // onSuccess whole.
        this.onSuccess(connection);
    }
    
    /**
     * done is set only after the callback returns, so the queue removes the request only after its
     * callback has run.
     */
    public void onSuccess(final VkSession connection) {
        if (this.callback != null) {
            this.callback.onResponse(this, this.result);
        }
        this.done = true;
    }
    
    /**
     * CaptchaDialog calls this on cancel: it reports onFinished(true) and sets completed so the
     * queue drops the request.
     */
    public final void markCompleted() {
        if (this.callback != null) {
            this.callback.onFinished(true);
        }
        this.completed = true;
    }
    
    private void markFailed() {
        if (this.callback != null) {
            this.callback.onFinished(false);
        }
        this.failed = true;
    }
    
    /**
     * Replaces any earlier extra parameters; clearing sent makes VkApi's loop execute the request
     * again.
     */
    public final void setParams(final String[] keys, final String[] values) {
        this.extraParams = new UrlArguments(keys, values);
        this.sent = false;
    }
    
    /**
     * Entry point for RequestTask, since runSafely is private.
     */
    static void executeFrom(final ApiRequest request, final VkSession connection, final Command progress) {
        request.runSafely(connection, progress);
    }
    
    static {
        worker = new TaskQueueThread();
    }
}
