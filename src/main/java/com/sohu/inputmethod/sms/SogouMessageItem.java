/*
 * Holds a copy of one SMS row's columns as plain fields. InboxSmsObserver fills it through the
 * static setters, one per column, and reads back the id. writeToParcel and the creator move it
 * between components as a parcel, so the order of writes here and the creator's order of reads
 * must stay the same.
 */
package com.sohu.inputmethod.sms;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SogouMessageItemCreator;

/**
 * One received text message (a row of the SMS provider), carried between the transfer steps in
 * intents and bundles. The static setters are for its creator, which reads it back from a parcel.
 */
public class SogouMessageItem implements Parcelable {
    private int id;
    private int threadId;
    private int type;
    private String address;
    private long date;
    private int read;
    private int status;
    private int protocol;
    private int person;
    private String body;
    private String serviceCenter;
    private boolean locked;
    private int errorCode;
    private int subscriptionId;

    /**
     * The fields stay at zero, false or null until the setters fill them.
     */
    public SogouMessageItem() {
    }

    /** The SMS row's id. */
    public int getId() {
        return id;
    }

    public int getThreadId() {
        return threadId;
    }

    /** The sender's number. */
    public String getAddress() {
        return address;
    }

    /**
     * Each static setter returns the value it stored, so it can be used inside an expression.
     */
    public static int setMessageId(SogouMessageItem item, int id) {
        return item.id = id;
    }

    public static int setThreadId(SogouMessageItem item, int threadId) {
        return item.threadId = threadId;
    }

    public static int setMessageType(SogouMessageItem item, int type) {
        return item.type = type;
    }

    public static String setAddress(SogouMessageItem item, String address) {
        return item.address = address;
    }

    /**
     * Milliseconds since the epoch, as read from the date column; 0 when the provider has no such
     * column.
     */
    public static long setDate(SogouMessageItem item, long date) {
        return item.date = date;
    }

    public static int setReadFlag(SogouMessageItem item, int read) {
        return item.read = read;
    }

    public static int setStatus(SogouMessageItem item, int status) {
        return item.status = status;
    }

    public static int setProtocol(SogouMessageItem item, int protocol) {
        return item.protocol = protocol;
    }

    public static int setPersonId(SogouMessageItem item, int person) {
        return item.person = person;
    }

    public static String setBody(SogouMessageItem item, String body) {
        return item.body = body;
    }

    public static String setServiceCenter(SogouMessageItem item, String serviceCenter) {
        return item.serviceCenter = serviceCenter;
    }

    /**
     * Set from the locked column, where any non-zero value means locked.
     */
    public static boolean setLocked(SogouMessageItem item, boolean locked) {
        return item.locked = locked;
    }

    public static int setErrorCode(SogouMessageItem item, int errorCode) {
        return item.errorCode = errorCode;
    }

    public static int setSubscriptionId(SogouMessageItem item, int subscriptionId) {
        return item.subscriptionId = subscriptionId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Written in the order SogouMessageItemCreator reads: three ints, the address, the date, four
     * ints, body and service center, then locked, error code and subscription.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(threadId);
        dest.writeInt(type);
        dest.writeString(address);
        dest.writeLong(date);
        dest.writeInt(read);
        dest.writeInt(status);
        dest.writeInt(protocol);
        dest.writeInt(person);
        dest.writeString(body);
        dest.writeString(serviceCenter);
        // The boolean is written as the int 1 or 0, so the creator has to read an int at this
        // position.
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(errorCode);
        // A new field has to be written here and read at the same position in the creator;
        // otherwise every later field is read from the wrong place.
        dest.writeInt(subscriptionId);
    }

    public static final Parcelable.Creator CREATOR = new SogouMessageItemCreator();
}
