package com.github.soltalia.nyp_eas.models;

import java.util.Objects;

/**
 * An alert built from a Telegram message. Gson stores lists of these, so the fields stay public
 * and plain. Two alerts are equal when their messageId and chatId are equal (message ids count per
 * chat), whatever the other fields hold.
 */
public class Alert {
    public Integer messageId;
    public Long chatId;
    public String threatType;
    public String description;
    /**
     * Unix seconds, as given by the message.
     */
    public int date;

    public Alert() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Alert)) return false;
        return Objects.equals(messageId, ((Alert) o).messageId) && Objects.equals(chatId, ((Alert) o).chatId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(messageId, chatId);
    }
}
