package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void firstRunShowsTheWelcomeThenTheStartMenuOverTheMainMenu() throws Exception {
        Phone.start();
        assertTrue(Phone.firstScreen.startsWith("LanguageForm [null] <> <Close> <> | Welcome!"), Phone.firstScreen);
        assertEquals("MainMenu2 [null] <> <> <> | Windows | Sign in | Settings | About | Exit", Phone.describe(Phone.top()));
        Phone.keys(Phone.SOFT1);
        assertTrue(Phone.top() instanceof app.main.MainMenu2, "restricted: no tray menu while signed out");
        Phone.home();
        assertEquals("MainMenu [Main menu] <<> <Menu> <>> | Player | My audio | Albums | Search | Playlists", Phone.describe(Phone.top()));
    }
}
