/*
 * Shows a captcha image with a text field for a request that the API answered with a captcha
 * demand, then feeds the answer back into that request. The one-argument form generates its own id
 * and answers with fcsid and fccode. The other form uses the server's id and url and answers with
 * captcha_sid and captcha_key. OK stores the parameters through setParams so the queue re-sends
 * the request, and Cancel ends it through markCompleted.
 */
package unnamed;

public final class CaptchaDialog implements CloseListener, SoftKeyListener
{
    private TextFieldItem input;
    private AlertDialog dialog;
    private final ApiRequest request;
    private final String captchaSid;
    private final boolean fresh;
    
    public static void show(final ApiRequest request) {
        new CaptchaDialog(request);
    }
    
    public static void show(final ApiRequest request, final String sid, final String url) {
        new CaptchaDialog(request, sid, url);
    }
    
    private CaptchaDialog(final ApiRequest request) {
        this.request = request;
        this.fresh = true;
        // The clock value in milliseconds serves as the captcha id and is sent both in the image
        // url and with the answer.
        this.captchaSid = Long.toString(System.currentTimeMillis());
        this.showDialog("http://userapi.com/data?act=captcha&csid=".concat(String.valueOf(this.captchaSid)));
    }
    
    private CaptchaDialog(final ApiRequest request, final String id, final String url) {
        this.request = request;
        this.fresh = false;
        this.captchaSid = id;
        this.showDialog(url);
    }
    
    private void showDialog(final String url) {
        final CaptchaImageLoader loader = new CaptchaImageLoader(url, true, this);
        this.dialog = new AlertDialog("CAPTCHA");
        this.dialog.setContent(new CaptchaImageView(loader, this.dialog.getLayout()));
        this.input = new TextFieldItem(null, null, 16, 0);
        this.dialog.addItem(this.input);
        this.dialog.addButton(AlertAction.OK, 1);
        this.dialog.addButton(AlertAction.CANCEL, 3);
        this.dialog.setListener(this);
        Dialogs.show(this.dialog);
    }
    
    /**
     * Gives the selected row's parent the dialog layout as owner, then closes the dialog.
     */
    public final void onClosed(final Row selected) {
        final Row owner = selected.getParent();
        if (owner != null) {
            owner.setOwner(this.dialog.getLayout());
        }
        this.dialog.close();
    }
    
    /**
     * Other actions are ignored and leave the dialog up; Cancel reports onFinished(true) rather
     * than a failure.
     */
    public final void onCommand(final Command button, final AlertAction action) {
        if (action == AlertAction.OK || action == AlertAction.CANCEL) {
            final boolean ok = action == AlertAction.OK;
            Dialogs.hide(this.dialog);
            if (ok) {
                // the request is re-sent with the entered code
                if (this.fresh) {
                    this.request.setParams(new String[] { "fcsid", "fccode" }, new String[] { this.captchaSid, this.input.getText() });
                }
                else {
                    this.request.setParams(new String[] { "captcha_sid", "captcha_key" }, new String[] { this.captchaSid, this.input.getText() });
                }
            }
            else {
                this.request.markCompleted();
            }
        }
    }
}
