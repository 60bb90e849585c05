/*
 * Tests the platform layer: language choice, the option record, JSON and HTML entities, timed
 * tasks, URL building, gzip bodies and a failing API request. Private static members are reached
 * with call and field. Tests that need the running program call Phone.start first, which boots it
 * once per JVM.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

import app.main.Lang;
import app.main.Mystiq;
import app.main.OptionStore;

/** Rules of the platform layer that the screens rest on. */
class PlatformRulesTest {
    /**
     * Invokes, with no target, the first declared method in getDeclaredMethods order that has this
     * name and argument count. It therefore only suits static methods with a single overload of
     * that arity.
     */
    private static Object call(final Class<?> type, final String name, final Object... args) throws Exception {
        for (final Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Returns the static field's own reference, not a copy.
     */
    private static Object field(final Class<?> type, final String name) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * With option 4 at -1 the language follows microedition.locale, so en-US gives English. With
     * option 4 at 1 the second entry of getLanguages, ru, is used. The finally block puts back the
     * locale, the loaded language and option 4, and the last assert checks that English is back.
     */
    @Test
    void languageComesFromOption4ElseFromTheLocale() throws Exception {
        Phone.start();
        final int saved = OptionStore.getInt(4);
        final Field current = Lang.class.getDeclaredField("currentLanguage");
        current.setAccessible(true);
        try {
            assertArrayEquals(new String[] {"en", "ru"}, Lang.getLanguages());
            OptionStore.putInt(4, -1);
            current.set(null, null);
            System.setProperty("microedition.locale", "en-US");
            call(Lang.class, "loadLanguage", Lang.getLanguage());
            assertEquals("Sign in", Lang.getString(18));
            OptionStore.putInt(4, 1);
            call(Lang.class, "loadLanguage", Lang.getLanguage());
            assertEquals("Войти", Lang.getString(18));
        } finally {
            System.setProperty("microedition.locale", "en");
            call(Lang.class, "loadLanguage", "en");
            OptionStore.putInt(4, saved);
        }
        assertEquals("Sign in", Lang.getString(18));
    }

    @Test
    void everyOptionTypeSurvivesSaveAndLoadInItsSlot() throws Exception {
        Phone.start();
        // the record keeps no slot numbers: entries fill slots in order, so the test uses those after the program's 0-11
        final Object[] kinds = {Boolean.TRUE, (byte) -7, new ShortKey((short) -300), 'Я', -123456, 1L << 40, "текст", new byte[] {0, 127, -128}};
        final Object[] values = (Object[]) field(OptionStore.class, "values");
        try {
            for (int i = 0; i < kinds.length; i++) {
                assertTrue((Boolean) call(OptionStore.class, "putValue", 12 + i, kinds[i]));
            }
            OptionStore.save();
            for (int i = 0; i < kinds.length; i++) {
                // Emptying the slots only in memory, without saving, means the values can come
                // back only through load.
                call(OptionStore.class, "putValue", 12 + i, null);
            }
            call(OptionStore.class, "load");
            // equals compares arrays by identity, so the byte array is checked separately with
            // assertArrayEquals.
            for (int i = 0; i < kinds.length - 1; i++) {
                assertEquals(kinds[i], values[12 + i], "slot " + (12 + i));
            }
            assertArrayEquals((byte[]) kinds[7], (byte[]) values[19]);
            assertNull(values[20]);
            // Slot 16 is 12 + 4 and already holds -123456, so putInt reports no change.
            assertFalse(OptionStore.putInt(16, -123456), "same value: no change");
        } finally {
            // Clearing and saving again keeps the test values out of the stored record for later
            // runs.
            for (int i = 0; i < kinds.length; i++) {
                call(OptionStore.class, "putValue", 12 + i, null);
            }
            OptionStore.save();
        }
    }

    /**
     * Escapes are undone (\" \/ \\ \n), &copy; becomes ©, and <br> becomes another newline, so the
     * title ends in two newlines. 0x1F reads as 31 and 3.5 as 3. A null value, and also the string
     * "null", drops its key from the map, and a null element is left out of an array. Passing true
     * keeps entities, text that is not JSON comes back as a string, and no bytes give null.
     */
    @Test
    void jsonReadsApiAnswersAndHtmlEntities() {
        final Hashtable answer = (Hashtable) Json.parse(("{\"response\":[3,{\"aid\":5,\"owner_id\":1001,\"artist\":\"A &copy; B\","
                + "\"title\":\"x\\\"y\\/z\\\\\\n<br>\",\"duration\":185,\"url\":\"http://a/b.mp3\"}]}").getBytes(UTF_8));
        assertEquals(Map.of("response", List.of(3, Map.of("aid", 5, "owner_id", 1001, "artist", "A © B", "title", "x\"y/z\\\n\n",
                "duration", 185, "url", "http://a/b.mp3"))), answer);
        assertEquals(Map.of("error", Map.of("error_code", 14, "captcha_sid", "77", "captcha_img", "http://x")),
                Json.parse("{\"error\":{\"error_code\":14,\"captcha_sid\":\"77\",\"captcha_img\":\"http://x\"}}".getBytes(UTF_8)));
        assertEquals(Map.of("h", 31, "f", 3, "n", -12, "z", 0, "t", true, "u", false, "a", List.of(1, true, false, 2)),
                Json.parse("{\"h\":0x1F,\"f\":3.5,\"n\":-12,\"z\":0,\"t\":true,\"u\":false,\"x\":null,\"s\":\"null\",\"a\":[1,null,true,false,2]}".getBytes(UTF_8)));
        assertEquals(List.of("A &copy; B"), Json.parse("[\"A &copy; B\"]".getBytes(UTF_8), true), "entities kept as they are");
        assertEquals(3, Json.parse("3.5".getBytes(UTF_8)));
        assertEquals(List.of(1, 2), Json.parse("[1.5,2]".getBytes(UTF_8)), "the fraction is no element of its own");
        assertEquals("<html>Ошибка</html>", Json.parse("<html>Ошибка</html>".getBytes(UTF_8)));
        assertNull(Json.parse(new byte[0]));

        // An unknown entity name becomes ? and a lone & stays as it is. A numeric entity the
        // decoder refuses returns the whole input unchanged, including the &copy; after it.
        assertEquals("\"a\" © € Я", HtmlUnescaper.unescape("&quot;a&quot; &copy; &euro; &#1071;"));
        assertEquals("x ? y", HtmlUnescaper.unescape("x &zzz; y"));
        assertEquals("R & B", HtmlUnescaper.unescape("R & B"));
        assertEquals("R & B ©", HtmlUnescaper.unescape("R & B &copy;"));
        assertEquals("a &#70000; &copy;", HtmlUnescaper.unescape("a &#70000; &copy;"), "a bad number leaves the text as it is");
    }

    /**
     * The interval is 2000 ms. Ten ticks 100 ms apart end about 1000 ms after construction, too
     * early for a run. After another 1100 ms about 2100 ms have passed, so the next tick runs
     * execute once.
     */
    @Test
    void aTimedTaskWaitsItsWholeIntervalBetweenTicks() throws Exception {
        final int[] runs = {0};
        final TimedTask task = new TimedTask(2000) {
            protected boolean execute() {
                runs[0]++;
                return false;
            }
        };
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            task.tick();
        }
        assertEquals(0, runs[0]);
        Thread.sleep(1100);
        task.tick();
        assertEquals(1, runs[0]);
    }

    /**
     * build keeps the base query and appends the arguments last to first, percent-encoded as
     * UTF-8: x, q comes out as q, x, Я as %D0%AF, a space as %20 and & as %26, while ~ stays.
     * getParameters lists the base pairs in reverse and then the decoded arguments. Arguments
     * added to a copy go in front, and the source keeps its own arguments.
     */
    @Test
    void urlsBuildArgumentsInReverseOrderUrlEncoded() {
        final Url url = new Url("http://h/p?a=1&b=2", new UrlArguments(new String[] {"x", "q"}, new String[] {"1", "Я & b"}));
        assertEquals("http://h/p?a=1&b=2&q=%D0%AF%20%26%20b&x=1", url.build());
        assertArrayEquals(new String[] {"b=2", "a=1", "q=Я & b", "x=1"}, url.getParameters());
        final Url copy = new Url(url).addArguments(new UrlArguments(new String[] {"z"}, new String[] {"9~"}));
        assertEquals("http://h/p?a=1&b=2&z=9~&q=%D0%AF%20%26%20b&x=1", copy.build());
        assertEquals("http://h/p?a=1&b=2&q=%D0%AF%20%26%20b&x=1", url.build(), "a copy has its own arguments");

        final Url api = new Url("{api}&method=m").append("&sid=").append("s");
        api.replace("{api}", "http://h/api?v=3");
        assertEquals("http://h/api?v=3&method=m&sid=s", api.build());
        assertArrayEquals(new String[] {"sid=s", "method=m", "v=3"}, api.getParameters());
        assertTrue(api.equals("http://h/api?v=3&method=m&sid=s") && api.equals(new Url("http://h/api?v=3&method=m&sid=s")));
        assertEquals(new UrlArguments(new String[] {"k"}, new String[] {"v"}), new UrlArguments(new String[] {"k"}, new String[] {"v"}));

        // getHost drops the scheme, port, path and fragment and keeps the last two host labels. A
        // single label such as localhost stays whole.
        assertEquals("example.com", IoUtil.getHost("http://api.example.com/api.php?x=a.b"));
        assertEquals("example.org", IoUtil.getHost("https://cs1.audio.example.org:8080/u1/2.mp3"));
        assertEquals("localhost", IoUtil.getHost("localhost#x"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IoUtil.hash("abc"));
    }

    /**
     * inflate returns the bytes of a gzip body and throws IOException on plain bytes. The second
     * half sends audio.get through the running session's VkSession.load.
     */
    @Test
    void gzipBodiesAreInflatedAlsoOnTheWayFromTheApi() throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
            gzip.write("{\"response\":\"Привет\"}".getBytes(UTF_8));
        }
        assertEquals("{\"response\":\"Привет\"}", new String(Compression.inflate(body.toByteArray()), UTF_8));
        assertThrows(IOException.class, () -> Compression.inflate("plain".getBytes(UTF_8)));

        Phone.start();
        Phone.home();
        // The stand-in gzips its answer for a client that accepts gzip: a map means it was inflated.
        final Object answer = new VkSession(Mystiq.getVK()).load(new Url("{vk_api}&method=audio.get"), false);
        assertEquals(3, ((Hashtable) ((Hashtable) answer).get("error")).get("error_code"), String.valueOf(answer));
    }

    /**
     * A task that throws is queued first on the shared ApiRequest worker, and the request queued
     * after it must still be handled. The error answer must never reach onResponse, and onFinished
     * gets false. isSent is already true when execute returns, and isDone stays false.
     */
    @Test
    void noReloginRequestFailsOnTheWorkerWithoutSignOutAfterAThrowingTask() throws Exception {
        Phone.start();
        Phone.home();
        final TaskQueueThread worker = (TaskQueueThread) field(ApiRequest.class, "worker");
        worker.enqueue(() -> {
            throw new IllegalStateException("task fails");
        });
        final CompletableFuture<Boolean> finished = new CompletableFuture<>();
        final ApiRequest request = new ApiRequest(new Url("{vk_api}&method=audio.get"), new ApiCallback() {
            public void onResponse(final ApiRequest request, final Object result) {
                finished.completeExceptionally(new AssertionError("response " + result));
            }

            public void onFinished(final boolean ok) {
                finished.complete(ok);
            }
        }, true, false);
        request.execute(new VkSession(Mystiq.getVK()));
        assertTrue(request.isSent());
        assertFalse(finished.get(15, TimeUnit.SECONDS));
        Phone.waitFor(request::isFailed); // set just after the callback
        assertFalse(request.isDone());
        // the message follows the callback: wait for both reports on screen
        Phone.waitFor(() -> shown().indexOf("task fails") >= 0 && shown().indexOf("API error: 3") >= 0);
        // StartMenu on the stack would mean the session was dropped. The message lists every
        // screen.
        assertTrue(shown().indexOf("StartMenu") < 0, "not signed out: " + shown());
        Phone.home();
    }

    /**
     * One Phone.describe line per canvas screen, in the order canvasScreens gives them.
     */
    private static String shown() {
        final StringBuilder shown = new StringBuilder();
        for (final Object screen : Dialogs.canvasScreens()) {
            shown.append(Phone.describe((Command) screen)).append('\n');
        }
        return shown.toString();
    }
}
