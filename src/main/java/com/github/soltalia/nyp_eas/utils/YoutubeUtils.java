package com.github.soltalia.nyp_eas.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class YoutubeUtils {

    /**
     * Redirect to the live stream.
     * @param context The context of the activity or application.
     */
    public static void RedirectToStream(Context context) {
        // A fixed URL. The stream address is not configurable here.
        String videoUrl = "https://stream-redirect.example:30777/YoutubeRedirect/Live";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            // NEW_TASK lets this work when the context is not an Activity, such as a service or
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No web browser found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Redirect to the YouTube video.
     * @param context The context of the activity or application.
     * @param videoUrl The URL of the YouTube video.
     */
    public static void RedirectToVideo(Context context, String videoUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No web browser found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Simple, hand-written URL extractor for YouTube links.
     * @param messageText The message text containing the link.
     * @return The YouTube link in the message text, or null if not found.
     */
    public static String ExtractYoutubeLink(String messageText) {
        if (messageText == null || messageText.isEmpty()) {
            return null;
        }

        int startIndex = -1;

        // Case-insensitive search
        String lowerMessageText = messageText.toLowerCase();
        // Both domains are searched in the lower-cased text and the earlier match wins, so the
        // returned link keeps its original case.
        int youtubeDotCom = lowerMessageText.indexOf("youtube.com");
        int youtuDotBe = lowerMessageText.indexOf("youtu.be");

        int foundIndex = -1;
        if (youtubeDotCom != -1 && youtuDotBe != -1) {
            foundIndex = Math.min(youtubeDotCom, youtuDotBe);
        } else if (youtubeDotCom != -1) {
            foundIndex = youtubeDotCom;
        } else {
            foundIndex = youtuDotBe;
        }

        if (foundIndex != -1) {
            // backtrack from foundIndex to find the start of the URL
            startIndex = foundIndex;
            while (startIndex > 0) {
                char before = messageText.charAt(startIndex - 1);
                // Check if protocol or www exists before
                if (startIndex + 3 <= messageText.length() && messageText.substring(startIndex - 1, startIndex + 3).equalsIgnoreCase("http")) {
                    startIndex -= 1;
                    break;
                }
                if (startIndex + 2 <= messageText.length() && messageText.substring(startIndex - 1, startIndex + 2).equalsIgnoreCase("www")) {
                    startIndex -= 1;
                    break;
                }
                if (startIndex + 4 <= messageText.length() && messageText.substring(startIndex - 1, startIndex + 4).equalsIgnoreCase("youtu")) {
                    // might be "youtu.be" start
                    startIndex -= 1;
                    break;
                }
                // A colon counts only where no "//" follows it, so a scheme's colon is passed over.
                if (before == ' ' || before == '\n' || before == '\t' || before == '"' || before == '\''
                        || before == '(' || before == '[' || before == '<'
                        || (before == ':' && !messageText.startsWith("//", startIndex))) {
                    // Found a separator, so the previous char was the start
                    break;
                }
                startIndex--;
            }

            // Find the end of the URL
            int endIndex = foundIndex;
            while (endIndex < messageText.length()) {
                char c = messageText.charAt(endIndex);
                if (c == ' ' || c == '\n' || c == '"' || c == '\'' || c == ',' || c == ')') {
                    break;
                }
                endIndex++;
            }

            String foundLink = messageText.substring(startIndex, endIndex);

            // Post-processing: ensure it starts with http
            if (!foundLink.toLowerCase().startsWith("http")) {
                foundLink = "https://" + foundLink;
            }

            return foundLink;
        }

        return null;
    }
}
