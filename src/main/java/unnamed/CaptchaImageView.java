package unnamed;

/**
 * The row showing a captcha picture; "..." while it loads.
 */
public final class CaptchaImageView extends Row {
    public CaptchaImageView(final CaptchaImageLoader loader, final Object owner) {
        text = "...";
        setOwner(owner);
        loader.attach(this);
    }

    protected final String getDisplayText() {
        return icon != null ? null : text;
    }
}
