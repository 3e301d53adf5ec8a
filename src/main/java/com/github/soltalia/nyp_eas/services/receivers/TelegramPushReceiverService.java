/*
 * Runs as a foreground Android service that polls a Telegram bot for group messages, decides which
 * senders may raise alerts, and turns accepted messages into Alert objects. Polling starts 15
 * seconds after onStartCommand or onBind, or when a network with internet capability becomes
 * available, and only when PagerUtils reports a pager subscription. Each listener callback fetches
 * a fresh batch of updates and skips update ids already seen. Each remaining group message goes
 * either straight to SendAlert or through a group-creator and sender-role check. Static sets of
 * handled ids and a static, date-sorted alert list are shared across instances and persisted
 * through StorageUtils, while the per-batch chat caches are emptied after every batch.
 */
package com.github.soltalia.nyp_eas.services.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.services.alerts.IncomingAlertHandler;
import com.github.soltalia.nyp_eas.utils.PagerUtils;
import com.github.soltalia.nyp_eas.utils.StorageUtils;
import com.pengrad.telegrambot.TelegramBot;
import com.pengrad.telegrambot.UpdatesListener;
import com.pengrad.telegrambot.model.ChatMember;
import com.pengrad.telegrambot.model.Message;
import com.pengrad.telegrambot.model.Update;
import com.pengrad.telegrambot.request.GetChatAdministrators;
import com.pengrad.telegrambot.request.GetChatMember;
import com.pengrad.telegrambot.request.GetUpdates;
import com.pengrad.telegrambot.response.GetChatAdministratorsResponse;
import com.pengrad.telegrambot.response.GetChatMemberResponse;
import com.pengrad.telegrambot.response.GetUpdatesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TelegramPushReceiverService extends Service {
    /**
     * Used as the notification channel id both when the channel is created and in every
     * notification built here, so the two must stay the same value.
     */
    private static final String BOT_ID = "NYP-eas-alerting-backend";
    private static final String BOT_API_BASE_URL = "https://bot.alerts.example:30777/Bot";
    private static final String BOT_API_TOKEN = "<BOT_API_TOKEN>";
    private static final String PAGER_API_TOKEN = "<PAGER_API_TOKEN>";

    /**
     * Static and built lazily in initializeBotConnection, only when the user is subscribed; it
     * stays null otherwise, and processPagerUpdates is reached only through the listener
     * registered on it.
     */
    private static TelegramBot pagerBot;
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    /**
     * Newest-first list of alerts from roughly the last two days; getRecentAlerts hands out this
     * same list, and iteration over it must hold the list's own lock, as the synchronized-list
     * wrapper requires.
     */
    private static final List<Alert> currentAlerts = Collections.synchronizedList(new ArrayList<>());
    /**
     * Update ids already handled; every new id is persisted at once through saveProcessedMessages,
     * and cleanupAlertList trims the set to the newest 500 ids.
     */
    private static final Set<Integer> processedUpdates = Collections
            .synchronizedSet(new HashSet<Integer>());
    /**
     * Chat id and message id of each message handed to SendAlert: message ids count per chat.
     */
    private static final Set<String> processedMessages = Collections
            .synchronizedSet(new HashSet<String>());
    /**
     * Exponent for the retry backoff; onAvailable resets it to 0, and once it reaches
     * MAX_RETRY_ATTEMPTS, initializeBotConnection refuses to connect.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_ATTEMPTS = 5;
    /**
     * Base delay in milliseconds; with retryCount 0 to 4 the backoff is 1000, 2000, 4000, 8000 and
     * 16000 ms.
     */
    private static final long INITIAL_RETRY_DELAY = 1000;
    /**
     * Guards against registering a second updates listener; it is cleared by the listener's error
     * handler, by a failed setup, and in onDestroy.
     */
    private Boolean isListening = false;
    private ConnectivityManager.NetworkCallback networkCallback;
    private static final int BACKGROUND_THREAD_PRIORITY = android.os.Process.THREAD_PRIORITY_BACKGROUND;
    private static final long TIM_USERID = 1761685103L;
    private static final long JOSHUA_USERID = 7085782329L;
    private static final long GREG_USERID = 5810035337L;
    /**
     * A group counts as a trusted alert source only when its creator's user id appears here; it
     * holds one entry, and that same id is also let through directly in processAlertUpdates.
     */
    private static final long[] CREATOR_WHITELIST_BY_ID =
            {
                    GREG_USERID,
            };
    /**
     * Counts listener batches, so the pruning in cleanupAlertList runs on every 10000th batch; the
     * threshold fits in a short, whose maximum is 32767.
     */
    private static short alertListCleanupHitCounter = 0;
    private static final short ALERT_LIST_CLEANUP_HIT_THRESHOLD = 10000;
    private StorageUtils storageUtils;
    /**
     * Plain maps used from the listener thread, keyed by chat id and by "chatId_userId"; they are
     * emptied after each batch, so role changes are seen on the next batch.
     */
    private Map<Long, List<ChatMember>> chatAdminsCache = new HashMap<>();
    private Map<String, ChatMember> chatMemberCache = new HashMap<>();


    /**
     * Registers for any network offering internet; each time one becomes available, the full retry
     * budget is restored and a connection attempt is made.
     */
    private void initNetworkCallback() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                retryCount = 0;
                initializeBotConnection();
            }
        };

        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        cm.registerNetworkCallback(request, networkCallback);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions, NotificationCompat
        // ignores the channel id given to the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    BOT_ID,
                    "Telegram Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Channel for Telegram message monitoring");
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns the live shared list rather than a copy, so callers see later additions and must
     * lock it while iterating.
     */
    public List<Alert> getRecentAlerts() {
        return TelegramPushReceiverService.currentAlerts;
    }

    /**
     * Rebuilds the shared list from storage, keeping only alerts newer than two days ago, newest
     * first. The lock is held for the whole rebuild so readers never see it half filled; on an
     * exception the list may be left cleared or partly filled, and the error is only logged.
     */
    public void populateAlertsDisplayListFromStorage(Context context) {
        if (context == null) {
            Log.w("TelegramService", "Context is null, cannot populate alerts from storage");
            return;
        }
        try {
            StorageUtils storageUtils = new StorageUtils(context);
            synchronized (TelegramPushReceiverService.currentAlerts) {
                TelegramPushReceiverService.currentAlerts.clear();
                long twoDays = twoDaysAgoInSeconds();
                List<Alert> alerts = storageUtils.loadAlerts();

                // Filter for recent alerts and add to currentAlerts
                for (Alert alert : alerts) {
                    if(alert != null) {
                        // alert.date is in seconds since the epoch, the same unit
                        // twoDaysAgoInSeconds returns, so the comparison is direct.
                        if (alert.date > twoDays) {
                            TelegramPushReceiverService.currentAlerts.add(alert);
                        }
                    }
                }
                TelegramPushReceiverService.currentAlerts.sort(java.util.Comparator.comparing((Alert a) -> a.date).reversed());
            }
            Log.d("TelegramService", "Populated " + TelegramPushReceiverService.currentAlerts.size() + " alerts from storage");
        } catch (Exception e) {
            Log.e("TelegramService", "Error populating alerts from storage", e);
        }
    }

    /**
     * getUserIdOfGroupChatCreator yields -1 when no creator is listed; no whitelist entry is -1,
     * so such groups are never trusted.
     */
    private static boolean isSentByTrustedAlertSource(Long creatorID) {
        return isGroupChatCreatedByWhitelistedCreatorById(creatorID);
    }

    /**
     * The channel is created before the foreground notification that uses its id, and the
     * foreground notification exists before the network callback can start a connection that
     * updates it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TelegramService", "onCreate called");
        createNotificationChannel();
        startForegroundService();
        initNetworkCallback();
    }

    /**
     * Each call only increments the counter until the 10000th call, which prunes old alerts and
     * then keeps the 500 highest update ids. For example, 1200 ids and 30 alerts give startIndex
     * 700, keeping the top 500; 300 ids give startIndex max(0, -200) = 0, keeping all.
     */
    private void cleanupAlertList() {
        alertListCleanupHitCounter++;

        if (alertListCleanupHitCounter < ALERT_LIST_CLEANUP_HIT_THRESHOLD) {
            return;
        }

        alertListCleanupHitCounter = 0;

        synchronized (processedUpdates) {
            cleanupAlerts();
            int updateIdsToKeep = 500;

            // Nothing is trimmed while the id count does not exceed the alert count, for example
            // 400 ids against 450 alerts.
            if (processedUpdates.size() <= TelegramPushReceiverService.currentAlerts.size()) {
                return;
            }

            List<Integer> sortedIds = new ArrayList<>();
            for (Integer updateId : processedUpdates) {
                // Null ids are dropped because sorting by natural order would throw on them.
                if (updateId != null) {
                    sortedIds.add(updateId);
                }
            }

            if (!sortedIds.isEmpty()) {
                Collections.sort(sortedIds);
            }

            int startIndex = Math.max(0, sortedIds.size() - updateIdsToKeep);
            // The clear and refill happen under the set's lock, which processAlertUpdates also
            // takes, so its membership check never sees the set empty.
            processedUpdates.clear();
            processedUpdates.addAll(sortedIds.subList(startIndex, sortedIds.size()));
        }
    }

    /**
     * Filtering keeps the alerts' relative order, so a newest-first list stays sorted. The cutoff
     * is recomputed on every iteration, so it can move forward slightly during the loop.
     */
    private void cleanupAlerts() {
        List<Alert> filteredAlerts = new ArrayList<>();
        // The shared synchronized list is refilled in place, under its own lock.
        synchronized (TelegramPushReceiverService.currentAlerts) {
            for (Alert alert : TelegramPushReceiverService.currentAlerts) {
                if (alert.date > twoDaysAgoInSeconds()) {
                    filteredAlerts.add(alert);
                }
            }
            TelegramPushReceiverService.currentAlerts.clear();
            TelegramPushReceiverService.currentAlerts.addAll(filteredAlerts);
        }
    }

    /**
     * Appends to the shared list without clearing it, so alerts already in memory can appear
     * twice; addToAlertsDisplayList removes such copies in its distinct pass.
     */
    private static void loadRecentAlerts(StorageUtils storageUtils) {
        List<Alert> allAlerts = storageUtils.loadAlerts();
        for (Alert alert : allAlerts) {
            if (alert.date > twoDaysAgoInSeconds()) {
                TelegramPushReceiverService.currentAlerts.add(alert);
            }
        }
    }

    /**
     * Notification id 1 is reused by updateServiceNotification, so status changes replace this
     * ongoing, silent notification instead of posting a second one.
     */
    private void startForegroundService() {
        Notification notification = new NotificationCompat.Builder(this, BOT_ID)
                .setContentTitle("NYPrepper Alert System")
                .setContentText("Listening for emergency alerts...")
                .setSmallIcon(R.drawable.ic_threat_red)
                .setOngoing(true)
                .setShowWhen(false)
                .setSilent(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        startForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    /**
     * Posting with FOREGROUND_NOTIFICATION_ID replaces the text of the existing foreground
     * notification; the builder settings match startForegroundService so only the text changes.
     */
    private void updateServiceNotification(String message) {
        Notification notification = new NotificationCompat.Builder(this, BOT_ID)
                .setContentTitle("NYPrepper Alert System")
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_threat_red)
                .setOngoing(true)
                .setShowWhen(false)
                .setSilent(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(FOREGROUND_NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start schedules another delayed connection attempt; if a listener is already
        // running, isListening makes that attempt return early. START_STICKY asks the system to
        // recreate the service after it is killed.
        onBind(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The attempt runs on the main looper 15000 ms later; returning null gives binding clients
        // no interface.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::initializeBotConnection, 15000);
        return null;
    }

    /**
     * The bot is built once, before the guard, so it exists even when retries are exhausted. For a
     * non-subscriber, pagerBot stays null, isListening becomes false and no listener is set, so a
     * later call tries again.
     */
    private void initializeBotConnection() {
        if (pagerBot == null && PagerUtils.isSubscribedToPagerMessages(this)) {
            pagerBot = new TelegramBot.Builder(PAGER_API_TOKEN)
                    .apiUrl(BOT_API_BASE_URL)
                    .build();
        }

        if(isListening || retryCount >= MAX_RETRY_ATTEMPTS) {
            Log.e("TelegramService", "Already listening or max retry attempts reached");
            return;
        }

        // Only a subscriber gets a listener below, so only then is this service listening.
        isListening = PagerUtils.isSubscribedToPagerMessages(this);

        try {
            updateServiceNotification("Connecting to Alerting Service...");
            if(PagerUtils.isSubscribedToPagerMessages(this)){
                // Asks the server to hold each poll open for up to 15 seconds when there are no
                // updates.
                GetUpdates getUpdates = new GetUpdates().timeout(15);
                // A network error (no response) schedules a retry with exponential backoff. An API
                // error response only logs and updates the notification; isListening is false
                // either way, so a later call may register again.
                pagerBot.setUpdatesListener(this::processUpdates,
                        (error) -> {
                            isListening = false;
                            if (error.response() != null) {
                                Log.e("TelegramService", "Telegram API error: " + error.response().description());
                                updateServiceNotification("Connection error. Retrying...");
                            } else {
                                Log.e("TelegramService", "Network error", error);
                                // For example, retryCount 2 gives (1 << 2) * 1000 = 4000 ms before
                                // the next attempt.
                                long backoffDelay = (1L << retryCount) * INITIAL_RETRY_DELAY;
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    // The count rises when the retry runs, not when it is
                                    // scheduled, so the fifth retry is the last one the guard
                                    // admits.
                                    retryCount++;
                                    initializeBotConnection();
                                }, backoffDelay);
                            }
                        },
                        getUpdates
                );
                // Shown as soon as the listener is registered, before any batch has arrived.
                updateServiceNotification("Listening for emergency alerts...");
            }
        } catch (Exception e) {
            isListening = false;
            Log.e("TelegramService", "Error initializing bot connection", e);
            updateServiceNotification("Connection error. Retrying...");
        }
    }

    /**
     * The batch passed in is not used; updates are fetched again by processPagerUpdates. Returning
     * CONFIRMED_UPDATES_ALL confirms the batch, so the next fetches move on to newer updates; an
     * update id that arrives again is filtered by processedUpdates.
     */
    private int processUpdates(List<Update> updates){
        Log.d("TelegramService", "telegram update received and executing listener code");
        // Runs on the listener's own thread, which does the polling work.
        android.os.Process.setThreadPriority(BACKGROUND_THREAD_PRIORITY);
        // On the first batch, the storage helper is created, recent alerts are loaded, and the
        // persisted update ids are restored, so updates handled in an earlier run are skipped.
        if (storageUtils == null) {
            storageUtils = new StorageUtils(this);
            loadRecentAlerts(storageUtils);
            synchronized (processedUpdates) {
                processedUpdates.clear();
                processedUpdates.addAll(storageUtils.loadProcessedMessages());
            }
        }
        cleanupAlertList();

        processPagerUpdates();
        return UpdatesListener.CONFIRMED_UPDATES_ALL;
    }

    private void processPagerUpdates(){
        // builds the updates request and executes it which fetches telegram messages in bulk
        try {
            // A blocking call that can wait up to the 15-second poll timeout; any exception from
            // the fetch or from processing the batch, including the wrapped interrupt, is logged
            // here and ends this batch.
            GetUpdatesResponse pagerUpdatesResponse = pagerBot.execute(new
                    GetUpdates().timeout(15));
            List<Update> pagerUpdates = pagerUpdatesResponse.updates();
            processAlertUpdates(pagerUpdates, pagerBot);
        } catch (Exception exception) {
            Log.e("TelegramService", "Error getting pager updates", exception);
        }
    }

    /**
     * Each update is claimed by id, then filtered. Messages from the one directly trusted user id
     * go straight to SendAlert; all others must pass the group-creator and sender-role checks.
     * After the batch, the thread sleeps 10 seconds before the caches are emptied.
     */
    private void processAlertUpdates(List<Update> updates, TelegramBot bot){
        // Processes all updates retrieved via listener code
        for (Update update : updates) {
            // The membership check and the add share one lock, so two threads cannot both claim
            // the same update id.
            synchronized (TelegramPushReceiverService.processedUpdates) {
                if (TelegramPushReceiverService.processedUpdates.contains(update.updateId())) {
                    continue;
                }
                Log.d("TelegramService", "Processing update: " + update.updateId());
                TelegramPushReceiverService.processedUpdates.add(update.updateId());
                // The whole id set is written on every new id, before the message is looked at, so
                // an update that later fails or is filtered still counts as processed.
                storageUtils.saveProcessedMessages(new ArrayList<>(TelegramPushReceiverService.processedUpdates));
            }

            Message message = update.message();
            // Messages in private chats, updates without a message, and messages missing chat,
            // sender or text are skipped, so only group text messages go further.
            if (isPrivateMessage(update) || message == null ||
                    message.chat() == null || message.from() == null || message.text() == null) {
                continue;
            }

            // A numeric comparison: the Long id unboxes against the primitive long constant.
            if (message.from().id() == GREG_USERID) {
                Log.d("TelegramService", "Message from Alex");
                SendAlert(message, this);
                continue;
            }

            ProcessMessageFromOtherSource(message, bot);
        }

        try {
            // Pauses the listener thread for 10 seconds after each batch, which spaces out the
            // repeated fetches. An interrupt is rethrown as a RuntimeException after the finally
            // block runs.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs even on interrupt, so the next batch always queries chat roles afresh.
            clearCaches();
        }
    }

    private void clearCaches() {
        chatAdminsCache.clear();
        chatMemberCache.clear();
        Log.d("TelegramService", "Cleared chat caches");
    }

    /**
     * A cache hit returns the stored list. On a failed response that names a migrated chat, the
     * call is retried once with the new id and the result is cached under that id. A failed
     * response or an exception returns null, and an empty list is not cached.
     */
    private List<ChatMember> getCachedChatAdministrators(Long chatId, TelegramBot bot) {
        // Check if we already have administrators for this chat in cache
        if (chatAdminsCache.containsKey(chatId)) {
            Log.d("TelegramService", "Using cached administrators for chat " + chatId);
            return chatAdminsCache.get(chatId);
        }

        try {
            GetChatAdministrators admins = new GetChatAdministrators(chatId);
            GetChatAdministratorsResponse adminsResponse = bot.execute(admins);
            if (!adminsResponse.isOk()) {
                // The group may have been migrated to a supergroup with a new chat id
                Long migratedChatId = adminsResponse.parameters().migrateToChatId();
                if (migratedChatId != null) {
                    // The cache key becomes the migrated id, so a later lookup with the old chat
                    // id misses the cache and goes through migration again.
                    chatId = migratedChatId;
                    adminsResponse = bot.execute(new GetChatAdministrators(migratedChatId));
                }
                if (!adminsResponse.isOk()) {
                    return null;
                }
            }
            List<ChatMember> administrators = adminsResponse.administrators();
            if (administrators != null && administrators.size() > 0) {
                chatAdminsCache.put(chatId, administrators);
                Log.d("TelegramService", "Cached " + administrators.size() + " administrators for chat " + chatId);
            }
            return administrators;
        } catch (Exception e) {
            Log.e("TelegramService", "Error getting chat administrators for chat " + chatId, e);
            return null;
        }
    }

    /**
     * The key joins chat and user ids, so chat -100123 and user 42 give "-100123_42". A null
     * member is not cached, and a failed response or exception returns null.
     */
    private ChatMember getCachedChatMember(Long chatId, Long messageFromId, TelegramBot bot) {
        // Create a composite key for chat member cache
        String chatMemberKey = chatId + "_" + messageFromId;

        if(chatMemberCache.containsKey(chatMemberKey)) {
            Log.d("TelegramService", "Using cached chat member for " + chatMemberKey);
            return chatMemberCache.get(chatMemberKey);
        }

        try {
            GetChatMember chatMember = new GetChatMember(chatId, messageFromId);
            GetChatMemberResponse chatMemberResponse = bot.execute(chatMember);
            if (chatMemberResponse != null && chatMemberResponse.isOk()) {
                ChatMember member = chatMemberResponse.chatMember();
                if (member != null) {
                    chatMemberCache.put(chatMemberKey, member);
                    Log.d("TelegramService", "Cached chat member for " + chatMemberKey);
                }
                return member;
            }
            return null;
        } catch (Exception e) {
            Log.e("TelegramService", "Error getting chat member for " + chatMemberKey, e);
            return null;
        }
    }

    private void ProcessMessageFromOtherSource(Message message, TelegramBot bot) {
        Log.d("TelegramService", "Processing message from firstName: " + message.from().firstName());
        // This first-name comparison only logs; it does not change which path the message takes.
        if(message.from().firstName().equals("Alex")){
            Log.d("TelegramService", "Message from Alex");
        }
        // Get chat administrators and find associated chat id of creator user id
        Long chatId = message.chat().id();
        Long messageFromId = message.from().id();
        List<ChatMember> administrators = getCachedChatAdministrators(chatId, bot);

        // Without a readable administrator list the creator cannot be found, so the message is
        // dropped.
        if(administrators == null || administrators.size() == 0) {
            return;
        }

        Log.d("TelegramService", "Found " + administrators.size() + " admins in chat " + message.chat().title());

        // When the creator is not whitelisted, the method ends without the member lookup, saving
        // one API call per such message.
        if (isSentByTrustedAlertSource(getUserIdOfGroupChatCreator(administrators))) {
            Log.d("TelegramService", "Trusted alert source is established. Checking if sender is admin or creator");
            // only admins or the creator of a trusted group chat may send alerts
            ChatMember chatMember = getCachedChatMember(chatId, messageFromId, bot);

            if (chatMember != null) {
                Log.d("TelegramService", "Sender is " + chatMember.status().name());
                if (chatMember.status() == ChatMember.Status.administrator ||
                        chatMember.status() == ChatMember.Status.creator) {
                    SendAlert(message, this);
                }
            }
        }
    }

    /**
     * A message is known by its chat id and message id, so the same message id from another chat
     * is a message of its own.
     */
    public static void SendAlert(Message message, Context context) {
        Log.d("TelegramService", "Sender is admin, Alex, or creator. Processing message");

        // Chat -100 with message 7 gives "-100_7"; without a chat the key starts with "null". The
        // key is recorded before the alert is built, so "clear" messages are marked as handled
        // too.
        String messageKey = (message.chat() != null ? message.chat().id() : null) + "_" + message.messageId();
        if (TelegramPushReceiverService.processedMessages.contains(messageKey)) {
            Log.d("TelegramService", "Message already processed. Skipping");
            return;
        }

        TelegramPushReceiverService.processedMessages.add(messageKey);

        Alert alert = constructAlertFromMessage(message);
        if(alert == null) {
            return;
        }
        Log.d("TelegramService", "Alert constructed from message. Sending out alert: " + alert.description);

        // The handler receives every message with a new key; the display list then gets the alert
        // only when contains finds no equal entry already there.
        IncomingAlertHandler.ProcessIncomingAlert(alert, context);

        if(TelegramPushReceiverService.currentAlerts.contains(alert)) {
            return;
        }

        // constructAlertFromMessage sets threatType to "PAGER" for pager groups; such alerts are
        // listed only for subscribers, while every other type is always listed.
        if(PagerUtils.isPagerMessage(alert.threatType)){
            if(PagerUtils.isSubscribedToPagerMessages(context)) {
                addToAlertsDisplayList(alert, context);
            }
        } else {
            addToAlertsDisplayList(alert, context);
        }
    }

    /**
     * Order matters: the new alert is added and the list sorted before stored alerts are appended,
     * and the dedupe below keeps the first entry per chat and messageId, so in-memory entries win over
     * copies just loaded from storage.
     */
    private static void addToAlertsDisplayList(Alert alert, Context context) {
        TelegramPushReceiverService.currentAlerts.add(alert);
        TelegramPushReceiverService.currentAlerts.sort(java.util.Comparator.comparing((Alert a) -> a.date).reversed());
        // A new storage helper is made per call, because this static method has no access to the
        // instance field.
        StorageUtils storageUtils = new StorageUtils(context);
        loadRecentAlerts(storageUtils);
        // This replaces the in-memory set with the stored ids and forgets the handed-on messages.
        synchronized (processedUpdates) {
            processedUpdates.clear();
            processedUpdates.addAll(storageUtils.loadProcessedMessages());
            processedMessages.clear();
        }
        // The HashSet relies on Alert's equals and hashCode, and the first occurrence in list
        // order is the one kept.
        List<Alert> distinctAlerts = new ArrayList<>();
        Set<Alert> seenAlerts = new HashSet<>();

        // Alerts are equal when chat and message id are, so each chat's message is kept.
        for (Alert a : TelegramPushReceiverService.currentAlerts) {
            if (!seenAlerts.contains(a)) {
                seenAlerts.add(a);
                distinctAlerts.add(a);
            }
        }

        TelegramPushReceiverService.currentAlerts.clear();
        TelegramPushReceiverService.currentAlerts.addAll(distinctAlerts);

        // The deduplicated list, including the alerts just read back from storage, is written back
        // through saveAlerts.
        storageUtils.saveAlerts(TelegramPushReceiverService.currentAlerts);
    }

    private static long twoDaysAgoInSeconds() {
        // With currentTimeMillis 200,000,000, the cutoff is (200,000,000 - 172,800,000) / 1000 =
        // 27,200 seconds.
        long twoDaysInMilliseconds = 60 * 60 * 24 * 2 * 1000L;
        long currentTimeMilliseconds = System.currentTimeMillis();
        long twoDaysAgoMilliseconds = (currentTimeMilliseconds - twoDaysInMilliseconds);
        return twoDaysAgoMilliseconds / 1000L;
    }

    /**
     * The text "clear", in any case, produces no alert. The group title becomes the threat type,
     * and any title containing "page" in any case, such as "Homepage", is mapped to "PAGER".
     */
    private static Alert constructAlertFromMessage(Message message) {
        String messageBody = message.text() != null ? message.text() : "";
        Alert alert = new Alert();
        alert.messageId = message.messageId();
        alert.chatId = message.chat() != null ? message.chat().id() : null;
        if(messageBody.toLowerCase().equals("clear")){
            return null;
        }
        alert.threatType = (message.chat() != null && message.chat().title() != null)
                ? message.chat().title() : "Unknown Chat";
        String pagerChatKeyword = "page";
        if(alert.threatType.toLowerCase().contains(pagerChatKeyword)) {
            alert.threatType = "PAGER";
        }
        alert.description = determineAlertDescription(message, messageBody, alert.threatType);
        // The message date is in Unix seconds, matching the unit of the two-day cutoff.
        alert.date = message.date().intValue();
        return alert;
    }

    /**
     * Messages from the directly trusted user id get a header naming the threat type. Others are
     * prefixed with the sender's username, or their first name when the username is missing; a
     * username "ops" gives "FROM: ops" followed by a newline and the text.
     */
    private static String determineAlertDescription(Message message, String messageBody, String threatType) {
        // recognizes the main alert source by user id rather than as another admin
        boolean isMainAlertSource = message.from() != null && message.from().id() != null
                && message.from().id() == GREG_USERID;
        if(isMainAlertSource) {
            return "NYPrepper - " + threatType + " Alert\n" + messageBody;
        }

        String from = (message.from() != null && message.from().username() != null)
                ? message.from().username() : "Unknown";
        if (from == "Unknown") {
            from = message.from().firstName();
        }
        from = isMainAlertSource ? "NYPrepper" : from;
        return "FROM: " + from + "\n" + messageBody;
    }

    /**
     * Returns the first member with creator status, or -1 when the list has none.
     */
    private static long getUserIdOfGroupChatCreator(List<ChatMember> administrators) {
        // Determines who created the group chat so we can identify which admins are allowed to send alerts
        for (ChatMember chatMember : administrators) {
            if (chatMember.status() == ChatMember.Status.creator) {
                return chatMember.user().id();
            }
        }
        return -1;
    }

    private static boolean isGroupChatCreatedByWhitelistedCreatorById(long userId) {
        for (long whitelistedUserId : CREATOR_WHITELIST_BY_ID) {
            if (whitelistedUserId == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the text of the chat type with "Private"; a null update, message or chat counts as
     * not private.
     */
    private static boolean isPrivateMessage(Update update) {
        return update != null && update.message() != null && update.message().chat() != null &&
                update.message().chat().type().toString().equals("Private");
    }

    @Override
    public void onDestroy() {
        // Clearing the flag first means any retry already scheduled on the main looper can
        // register a listener again.
        isListening = false;
        stopForeground(true);
        // The bot is static: its listener would keep polling for this destroyed service.
        if (pagerBot != null) {
            // pagerBot itself stays set, so a later instance of the service reuses the same bot.
            pagerBot.removeGetUpdatesListener();
        }

        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                cm.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                // callback was not registered
            }
        }

        super.onDestroy();
    }
}
