/*
 * Tests the Telegram receiver end to end and directly. End to end, the service's bot polls
 * BackendStub over HTTPS on port 30777, which reads a bot.json written to a temporary folder.
 * Directly, the tests call SendAlert, cleanupAlertList and populateAlertsDisplayListFromStorage.
 * Static state that outlives a test is reset before each one: cached settings, the shared
 * pagerBot, the processed update and message sets, and the shared alert list. The bot's listener
 * is removed after each test. Robolectric's main looper is paused, so end-to-end tests drive it
 * themselves. startService advances looper time, and awaitStored alternates real sleeps with
 * idling until a message id appears in storage.
 */
package com.github.soltalia.nyp_eas.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.utils.Singleton;
import com.github.soltalia.nyp_eas.utils.StorageUtils;
import com.google.gson.Gson;
import com.pengrad.telegrambot.TelegramBot;
import com.pengrad.telegrambot.model.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class TelegramPushReceiverServiceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null unless the test called backend(), which is why stop() checks it.
     */
    private BackendStub server;

    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(Singleton.class, "mSettings", null);
        // Cleared so startService builds a new bot against this test's backend instead of reusing
        // one from an earlier test.
        ReflectionHelpers.setStaticField(TelegramPushReceiverService.class, "pagerBot", null);
        ReflectionHelpers.<Set<?>>getStaticField(TelegramPushReceiverService.class, "processedUpdates").clear();
        ReflectionHelpers.<Set<?>>getStaticField(TelegramPushReceiverService.class, "processedMessages").clear();
        alerts().clear();
    }

    @After
    public void stop() {
        // The bot is static, so its getUpdates polling would carry on into the next test unless
        // its listener is removed. The field is then cleared, and only after that is the backend
        // stopped.
        TelegramBot bot = ReflectionHelpers.getStaticField(TelegramPushReceiverService.class, "pagerBot");
        if (bot != null) bot.removeGetUpdatesListener();
        ReflectionHelpers.setStaticField(TelegramPushReceiverService.class, "pagerBot", null);
        if (server != null) server.stop();
    }

    private static List<Alert> alerts() {
        return new TelegramPushReceiverService().getRecentAlerts();
    }

    private static List<Integer> ids(List<Alert> alerts) {
        List<Integer> ids = new ArrayList<>();
        for (Alert a : alerts) ids.add(a.messageId);
        return ids;
    }

    private void receivePager(boolean on) {
        // commit() writes synchronously, so the value is in place before the service or SendAlert
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("receive_pager", on).commit();
    }

    private static Message message(int id, long fromId, String title, long date, String text) {
        return message(id, -5, fromId, title, date, text);
    }

    /**
     * Gson fills the library's Message from Telegram-shaped JSON written with ' for ". The
     * sender's username is "u" plus its id, which is why a description can read "FROM:
     * u1761685103".
     */
    private static Message message(int id, long chatId, long fromId, String title, long date, String text) {
        return new Gson().fromJson(("{'message_id':" + id + ",'from':{'id':" + fromId + ",'first_name':'F','username':'u" + fromId
                + "'},'chat':{'id':" + chatId + ",'type':'supergroup','title':'" + title + "'},'date':" + date + ",'text':'" + text + "'}")
                .replace('\'', '"'), Message.class);
    }

    /**
     * A creator-status member entry for user 5810035337, reused as a member of several chats.
     */
    private static final String GREG = "{'user':{'id':5810035337,'first_name':'Greg'},'status':'creator'}";

    /** Starts the backend with these chats and messages, as bot.json's JSON with ' for ". */
    private void backend(String chats, String messages) throws Exception {
        Files.writeString(tmp.getRoot().toPath().resolve("bot.json"),
                ("{'chats':[" + chats + "],'messages':[" + messages + "]}").replace('\'', '"'));
        // The port is fixed at 30777, and the keystore path comes from the backend.keystore system
        // property, so Paths.get throws at once if that property is unset.
        server = BackendStub.start(30777, Paths.get(System.getProperty("backend.keystore")), tmp.getRoot().toPath());
    }

    /** Runs the main looper until message id is stored as an alert, for at most 40 s. */
    private void awaitStored(int messageId) throws InterruptedException {
        StorageUtils storage = new StorageUtils(context);
        // Bot work runs on real threads, so each pass sleeps 200 ms of real time and then runs
        // whatever that work posted to the main looper. The loop ends when the id is stored or 40
        // s have passed.
        for (long end = System.currentTimeMillis() + 40000; !ids(storage.loadAlerts()).contains(messageId) && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Also reached after a timeout, so a message that was never stored fails here.
        assertTrue(ids(storage.loadAlerts()).contains(messageId));
    }

    /** Starts the service as the app does and lets its 15 s connection delay pass. */
    private static ServiceController<TelegramPushReceiverService> startService() {
        ServiceController<TelegramPushReceiverService> controller =
                Robolectric.buildService(TelegramPushReceiverService.class).create().startCommand(0, 1);
        // idleFor moves the paused looper's clock on by 15 s and runs the tasks due in that span,
        // with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        return controller;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void listenerTurnsOnlyTrustedAdminMessagesIntoAlerts() throws Exception {
        String tim = "{'user':{'id':1761685103,'first_name':'Tim','username':'tim_nyp'},'status':'administrator'}";
        // Messages 0 to 7 become updates 1000 to 1007 with message ids 1 to 8. Chat -101 (RED) has
        // a creator and an administrator, -102 (YELLOW) has a different creator, -103 is a pager
        // chat and 5810035337 is a private chat. Only ids 6, 7 and 8 are expected to become
        // alerts.
        backend("{'id':-101,'type':'supergroup','title':'RED','members':[" + GREG + "," + tim
                + ",{'user':{'id':7085782329,'first_name':'Joshua'},'status':'member'}]},"
                + "{'id':-102,'type':'supergroup','title':'YELLOW','members':["
                + "{'user':{'id':4242424242,'first_name':'Dana'},'status':'creator'}," + tim + "]},"
                + "{'id':-103,'type':'supergroup','title':'Night Pager','members':[" + GREG + "," + tim + "]},"
                + "{'id':5810035337,'type':'private','first_name':'Greg','members':[" + GREG + "]}",
                "{'chat_id':-101,'from_id':1761685103,'date':-90,'text':'seen before'},"
                + "{'chat_id':-102,'from_id':1761685103,'date':-80,'text':'untrusted chat'},"
                + "{'chat_id':-101,'from_id':7085782329,'date':-70,'text':'not an admin'},"
                + "{'chat_id':5810035337,'from_id':5810035337,'date':-60,'text':'private chat'},"
                + "{'chat_id':-101,'from_id':1761685103,'date':-50,'text':'Clear'},"
                + "{'chat_id':-101,'from_id':1761685103,'date':-40,'text':'Tornado warning'},"
                + "{'chat_id':-103,'from_id':1761685103,'date':-30,'text':'Team check-in'},"
                + "{'chat_id':-102,'from_id':5810035337,'date':-20,'text':'Boil water'}");
        new StorageUtils(context).saveProcessedMessages(Arrays.asList(1000)); // update 1000 was handled before
        // Turns pager handling on so that the message in chat -103 counts.
        receivePager(true);

        ServiceController<TelegramPushReceiverService> controller = startService();
        // message i is update 1000 + i with message id i + 1; the last one is an alert, so once it is
        // stored (SendAlert's last step) the whole batch has been judged
        awaitStored(8);
        controller.destroy();

        // Greg's own messages skip the trust checks, even in an untrusted chat
        assertEquals(Arrays.asList(8, 7, 6), ids(alerts()));
        assertEquals("NYPrepper - YELLOW Alert\nBoil water", alerts().get(0).description);
        // Index 1 is message 7, from chat -103, and is typed PAGER instead of by its chat title.
        assertEquals("PAGER", alerts().get(1).threatType);
        assertEquals("FROM: tim_nyp\nTornado warning", alerts().get(2).description);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Messages 2 to 5 are rejected, so none of them may leave a notification.
        for (int id = 2; id <= 5; id++) assertNull("message " + id, shadowOf(nm).getNotification(id));
        assertNotNull(shadowOf(nm).getNotification(6));
        assertNotNull(shadowOf(nm).getNotification(7));
        assertEquals(new HashSet<>(Arrays.asList(6, 7, 8)), new HashSet<>(ids(new StorageUtils(context).loadAlerts())));
    }

    @Test
    public void listenerMovesOnPastAFullBatchOfUpdates() throws Exception {
        // 100 private messages fill the first batch; the alert after them is update 1100
        StringBuilder messages = new StringBuilder();
        // No date means date 0, which the backend turns into now, so every message is recent.
        for (int i = 0; i < 100; i++) messages.append("{'chat_id':5810035337,'from_id':5810035337,'text':'hi'},");
        backend("{'id':-101,'type':'supergroup','title':'RED','members':[" + GREG + "]},"
                + "{'id':5810035337,'type':'private','first_name':'Greg','members':[" + GREG + "]}",
                messages + "{'chat_id':-101,'from_id':5810035337,'text':'Tornado warning'}");
        receivePager(true);

        ServiceController<TelegramPushReceiverService> controller = startService();
        // A batch holds at most 100 updates, so message 101 (update 1100) only arrives in a later
        // getUpdates call. That call must confirm the first batch with an offset past 1099, so the
        // test passes only if the service moves on.
        awaitStored(101);
        controller.destroy();
        assertEquals(Arrays.asList(101), ids(alerts()));
    }

    @Test
    public void subscribingLaterStartsTheListenerAndLeavesTheMainThreadPriority() throws Exception {
        backend("{'id':-101,'type':'supergroup','title':'RED','members':[" + GREG + "]}",
                "{'chat_id':-101,'from_id':5810035337,'text':'Tornado warning'}");
        receivePager(false);
        ServiceController<TelegramPushReceiverService> controller = startService();
        // Priority 0 is the default, so starting the service must not change the main thread's
        // priority.
        assertEquals(0, android.os.Process.getThreadPriority(android.os.Process.myTid()));

        receivePager(true);
        // After the preference is turned on, the test calls onAvailable on each registered network
        // callback, the path it expects to start the listener. The Network argument is null, so
        // the callbacks must not need it.
        for (ConnectivityManager.NetworkCallback callback
                : shadowOf(context.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        awaitStored(1);
        controller.destroy();
        // After the listener has run, the main thread's priority must still be the default.
        assertEquals(0, android.os.Process.getThreadPriority(android.os.Process.myTid()));
    }

    @Test
    public void cleanupKeepsTheSharedListAndDropsOldAlerts() {
        ReflectionHelpers.setStaticField(TelegramPushReceiverService.class, "alertListCleanupHitCounter", (short) 9999);
        List<Alert> shared = alerts();
        Alert fresh = new Alert();
        fresh.messageId = 70;
        fresh.date = (int) now();
        Alert old = new Alert();
        old.messageId = 71;
        // Three days old, outside the two-day window, so cleanup is expected to drop it.
        old.date = (int) now() - 3 * 86400;
        shared.addAll(Arrays.asList(fresh, old));

        ReflectionHelpers.callInstanceMethod(new TelegramPushReceiverService(), "cleanupAlertList");

        // Cleanup must edit the shared list in place rather than replace it, so every holder of
        // the old reference sees the removal.
        assertSame(shared, alerts());
        assertEquals(Arrays.asList(70), ids(shared));
    }

    @Test
    public void sameMessageIdFromAnotherChatIsAnAlertOfItsOwn() {
        // With pager handling off, the Night Pager message is expected to be dropped.
        receivePager(false);
        TelegramPushReceiverService.SendAlert(message(60, -7, 5810035337L, "Night Pager", now(), "ping"), context);
        TelegramPushReceiverService.SendAlert(message(60, -5, 5810035337L, "RED", now() - 1, "Tornado"), context);
        // Message id 60 appears in three chats, and chats -5 and -6 give separate alerts. YELLOW
        // comes first because its date is one second newer than RED's.
        TelegramPushReceiverService.SendAlert(message(60, -6, 5810035337L, "YELLOW", now(), "Boil water"), context);

        assertEquals(Arrays.asList("YELLOW", "RED"), Arrays.asList(alerts().get(0).threatType, alerts().get(1).threatType));
        assertEquals(2, new StorageUtils(context).loadAlerts().size());
    }

    @Test
    public void aMessageIsListedOnceAndItsNewCopyWins() {
        Alert stored = new Alert();
        stored.messageId = 40;
        stored.chatId = -5L;
        stored.description = "stored copy";
        stored.date = (int) now() - 10;
        Alert old = new Alert();
        old.messageId = 41;
        old.date = (int) now() - 3 * 86400;
        // Storage holds an older copy of message 40 in chat -5, the chat message() uses, plus a
        // three-day-old alert 41.
        new StorageUtils(context).saveAlerts(Arrays.asList(stored, old));
        NotificationManager nm = context.getSystemService(NotificationManager.class);

        TelegramPushReceiverService.SendAlert(message(40, 1761685103L, "RED", now(), "fresh"), context);
        nm.cancelAll();
        TelegramPushReceiverService.SendAlert(message(40, 1761685103L, "RED", now(), "fresh"), context);

        assertNotNull(shadowOf(nm).getNotification(40)); // shown again, but listed once
        assertEquals(Arrays.asList(40), ids(alerts()));
        assertEquals("FROM: u1761685103\nfresh", alerts().get(0).description);
        // Storage ends with one entry for 40: the old alert 41 is gone and the stored copy has
        // been replaced.
        assertEquals(Arrays.asList(40), ids(new StorageUtils(context).loadAlerts()));
    }

    @Test
    public void populateKeepsTheLastTwoDaysNewestFirst() {
        // Pairs of message id and age in seconds: 100 s, 50 s and three days.
        int[][] idAndAge = {{50, 100}, {51, 50}, {52, 3 * 86400}};
        List<Alert> stored = new ArrayList<>();
        for (int[] ia : idAndAge) {
            Alert a = new Alert();
            a.messageId = ia[0];
            a.date = (int) now() - ia[1];
            stored.add(a);
        }
        stored.add(null);
        new StorageUtils(context).saveAlerts(stored);
        // The list already holds the stale alert 52 before populating, so the result shows that it
        // is dropped rather than kept.
        alerts().add(stored.get(2));

        new TelegramPushReceiverService().populateAlertsDisplayListFromStorage(context);
        // 51 is newer than 50, so it comes first, and 52 falls outside the two days.
        assertEquals(Arrays.asList(51, 50), ids(alerts()));
    }

    @Test
    public void pagerAlertIsNeitherShownNorListedWhileUnsubscribed() {
        receivePager(false);
        TelegramPushReceiverService.SendAlert(message(30, 5810035337L, "Pager", now(), "ping"), context);
        assertTrue(alerts().isEmpty());
        assertTrue(new StorageUtils(context).loadAlerts().isEmpty());
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
