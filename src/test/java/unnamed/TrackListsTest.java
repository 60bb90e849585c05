package unnamed;

import org.junit.jupiter.api.Test;

import app.main.Mystiq;
import app.main.OptionStore;

class TrackListsTest {
    static void signIn() throws Exception {
        Phone.start();
        Phone.home();
        if (!Mystiq.getVK().isConnected()) {
            OptionStore.putString(0, "user@example.com");
            OptionStore.putBytes(1, new byte[] {0x7f - 's', 0x7f - 'e', 0x7f - 'c', 0x7f - 'r', 0x7f - 'e', 0x7f - 't'});
            Mystiq.getVK().reloadCredentials();
            Mystiq.getVK().login(null);
            Phone.waitFor(() -> Mystiq.getVK().isConnected());
        }
        Phone.home();
    }

    static void type(String text) throws Exception {
        final TextInput in = TextInput.getInstance();
        final java.lang.reflect.Field ok = TextInput.class.getDeclaredField("ok");
        ok.setAccessible(true);
        in.getTextBox().setString(text);
        in.commandAction((javax.microedition.lcdui.Command) ok.get(in), in.getTextBox());
    }

    static void show(String tag) throws Exception {
        Thread.sleep(700);
        System.out.println(tag + " " + Phone.describe(Phone.top()));
    }

    @Test
    void explore() throws Exception {
        signIn();
        OptionStore.putInt(7, 3);
        Phone.choose("My audio");
        show("A");
        Phone.keys(Phone.SOFT2);
        show("B");
        Phone.keys('0');
        show("C");
        Phone.choose("Go to page");
        show("D");
        type("9");
        show("E");
        Phone.choose("Колыбельная");
        show("F");
        Phone.home();
        Phone.choose("Albums");
        show("G");
        Phone.choose("Morning");
        show("H");
        Phone.keys(Phone.DOWN, Phone.FIRE);
        show("I");
        Phone.home();
        Phone.choose("Playlists");
        show("J");
        Phone.keys('0');
        show("K");
    }
}
