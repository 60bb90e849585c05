/*
 * Dismisses the alert on any command; for the primary action or the website command it also passes
 * a string decoded from a byte array to Mystiq.platformRequestEx, while other actions only close
 * it.
 */
package unnamed;

import app.main.Commands;
import app.main.Mystiq;

/**
 * при выборе одного из действий открыть ссылку
 */
final class PlatformRequestListener implements SoftKeyListener {

    public final void onCommand(Command cmd, AlertAction action) {
       Dialogs.dismiss(cmd);
       if (AlertAction.PRIMARY == action) {
          Mystiq.platformRequestEx(IoUtil.decode(new byte[0], false));
       } else if (Commands.websiteCommand == action) {
          Mystiq.platformRequestEx(IoUtil.decode(new byte[0], false));
       }

    }
 }
