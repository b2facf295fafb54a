package com.evsario.odp.beeline.log;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log entry
 *
 */
public class LogEntry {
    /** id */
    public long id;
    /** path */
    public String path;
    /** param */
    public String param;
    /** timestamp local */
    public long timestamp;
    /** timestamp gmt */
    public long timestampGmt;
    /** region */
    public String region;

    /**
     * Default constructor
     * @param id id
     * @param path path
     * @param param param
     * @param timestamp timestamp
     * @param timestampGMT timestamp gmt
     * @param region region
     */
    public LogEntry(final long id, final String path, final String param, final long timestamp, final long timestampGMT, final String region) {
        this.id = id;
        this.path = path;
        this.param = param;
        this.timestamp = timestamp;
        this.region = region;
        this.timestampGmt = timestampGMT;
    }

    /**
     * Returns date in string representation
     * @return string date
     */
    @SuppressLint("SimpleDateFormat")
    public String getDateString() {
        // The "HH" pattern gives hours 0 to 23, so midnight prints as 00. The result is always 14
        // digits with no separators, formatted in the device's default time zone.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateTimeFormat.format(new Date(this.timestamp));
    }

    /**
     * Returns date in string representation with GMT time
     * @return string date
     */
    public String getDateGmtString() {
        // No time zone is set on this formatter, so it also formats in the default zone. Only the
        // stored timestampGmt value differs from getDateString.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateTimeFormat.format(new Date(this.timestampGmt));
    }

    /**
     * Return number of seconds since 1st January 1970
     * @return number of seconds since 1st January 1970
     */
    public long getSecondsSince1stJan1970() {
        // Integer division drops the milliseconds: 1500 gives 1, and -1500 gives -1.
        return this.timestamp / 1000;
    }

    /**
     * Return number of seconds since 1st January 1970 (GMT time)
     * @return number of seconds since 1st January 1970
     */
    public long getSecondsSince1stJan1970Gmt() {
        return this.timestampGmt / 1000;
    }

    @Override
    public String toString() {
        // Both timestamps appear here in their formatted 14-digit form, not as raw milliseconds.
        String res = "LogEntry: id=" + this.id + ", path=" + this.path + ", param=" + param +
                ", timestamp=" + getDateString() + ", timestampGmt=" + getDateGmtString() + ", region=" + this.region;
        return res;
    }
}
