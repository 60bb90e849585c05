package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

import app.main.Mystiq;
import app.main.OptionStore;

class SignInTest {
    static void dump(String tag) {
        for (Object o : Dialogs.canvasScreens()) System.out.println(tag + " " + Phone.describe((Command) o));
    }
    static final ApiCallback cb = new ApiCallback() {
        public void onResponse(ApiRequest r, Object o) { System.out.println("RESP " + o); }
        public void onFinished(boolean b) { System.out.println("FIN " + b); }
    };
    static void signIn() throws Exception {
        Phone.home();
        OptionStore.putString(0, "user@example.com");
        OptionStore.putBytes(1, new byte[] {0x7f - 's', 0x7f - 'e', 0x7f - 'c', 0x7f - 'r', 0x7f - 'e', 0x7f - 't'});
        Mystiq.getVK().reloadCredentials();
        if (!Mystiq.getVK().isConnected()) { Phone.keys('0'); Phone.choose("Sign in"); Phone.waitFor(() -> Mystiq.getVK().isConnected()); }
        Thread.sleep(300);
        Phone.home();
    }
    @Test
    void explore() throws Exception {
        Phone.start();
        signIn();
        Mystiq.getVK().deleteAudio(9, 1002);
        Thread.sleep(800); dump("E7");
        Phone.home();
        Mystiq.getVK().addRequest(new ApiRequest(new Url("{vk_api}&method=audio.nothing"), cb));
        Thread.sleep(800); dump("E5");
        Phone.home();
        Phone.server.setCaptcha(true);
        Mystiq.getVK().storageGet(cb, "x");
        Thread.sleep(1500); dump("C1");
        AlertDialog d = (AlertDialog) Phone.top();
        System.out.println("icon " + d.getRow(0).icon);
        d.setSelectedIndex(1, true);
        Phone.keys(Phone.FIRE);
        System.out.println("TOP " + Phone.top());
        TextInput box = TextInput.getInstance();
        box.getTextBox().setString("zzzzz");
        Field ok = TextInput.class.getDeclaredField("ok"); ok.setAccessible(true);
        box.commandAction((javax.microedition.lcdui.Command) ok.get(box), box.getTextBox());
        dump("C2");
        Phone.keys(Phone.SOFT1);
        Thread.sleep(1500); dump("C3");
        Phone.server.setCaptcha(false);
        Phone.home();
        Phone.keys('*');
        dump("U0");
        Phone.server.setLatestVersion("0.00.25");
        Phone.choose("Check for updates");
        Thread.sleep(1500); dump("U1");
        Phone.home();
        Phone.server.setLatestVersion("0.00.24");
        Phone.server.setNews("Hello news");
        Phone.keys('*');
        Phone.choose("Check for updates");
        Thread.sleep(1500); dump("U2");
        Phone.home();
        int port = Phone.server.getPort();
        Phone.server.stop();
        Mystiq.getVK().storageGet(cb, "x");
        Thread.sleep(1500); dump("N1"); System.out.println("conn " + Mystiq.getVK().isConnected());
        Phone.server = new standin.WebApiServer(port); Phone.server.start();
        signIn();
        Phone.server.stop();
        Phone.server = new standin.WebApiServer(port); Phone.server.start();
        Mystiq.getVK().storageGet(cb, "x");
        Thread.sleep(1500); dump("E3"); System.out.println("conn " + Mystiq.getVK().isConnected());
    }
}
