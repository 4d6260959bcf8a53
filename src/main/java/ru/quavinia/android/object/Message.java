/*
 * Carries one sent photo message through a Parcel so it can pass between screens, and converts it
 * into the chat's own message type for display. The Parcel constructor reads muid, text, date and
 * attachment in exactly the order writeToParcel writes them. Changing either order alone would
 * scramble the fields.
 */
package ru.quavinia.android.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A message the attach screen sent (a photo), handed back to the chat to show at once.
 */
public class Message implements Parcelable {

    private final long muid;
    private final String text;
    private final long date;
    private final String attachment;

    public Message(long muid, String text, long date, String attachment) {
        this.muid = muid;
        this.text = text;
        this.date = date;
        this.attachment = attachment;
    }

    protected Message(Parcel in) {
        muid = in.readLong();
        text = in.readString();
        date = in.readLong();
        attachment = in.readString();
    }

    /** The chat's message, sent by ownLogin to contactLogin. */
    public ru.quavinia.android.vo.Message toMessage(String ownLogin, String contactLogin) {
        // The date field holds epoch milliseconds and is wrapped into a Date. contactLogin is
        // passed before ownLogin, followed by the fixed string "inbox" and null as the last
        // argument.
        return new ru.quavinia.android.vo.Message(muid, contactLogin, ownLogin, text, new Date(date), "inbox", null);
    }

    /** The URL of the attached photo. */
    public String getAttachment() {
        return attachment;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(muid);
        dest.writeString(text);
        dest.writeLong(date);
        dest.writeString(attachment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
