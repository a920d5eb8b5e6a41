/*
 * Holds one row of the report table as ReportDatabase.readRecord reads it, fields in the same
 * order as the table's columns. It is immutable and only exposes getters; the package-private
 * constructor means only code in this package builds one.
 */
package cn.jpush.android.data;

/**
 * One row of the stats database: the counts of one event type.
 */
public final class ReportRecord {
    private final String key;
    private final String appKey;
    private final String channel;
    private final String sdkVersion;
    private final String type;
    private final int statusSum;
    private final int count;
    /**
     * Together with mediumCount and slowCount: a record with any of the three above zero is one
     * that ReportDatabase counts as detailed.
     */
    private final int fastCount;
    private final int mediumCount;
    private final int slowCount;
    private final int reserved;

    /**
     * Arguments are positional in COLUMNS order; swapping two of the int counts still compiles, so
     * keep this order in line with readRecord.
     */
    ReportRecord(String key, String appKey, String channel, String sdkVersion, String type, int statusSum,
                 int count, int fastCount, int mediumCount, int slowCount, int reserved) {
        this.key = key;
        this.appKey = appKey;
        this.channel = channel;
        this.sdkVersion = sdkVersion;
        this.type = type;
        this.statusSum = statusSum;
        this.count = count;
        this.fastCount = fastCount;
        this.mediumCount = mediumCount;
        this.slowCount = slowCount;
        this.reserved = reserved;
    }

    public String getKey() {
        return key;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getType() {
        return type;
    }

    public int getStatusSum() {
        return statusSum;
    }

    public int getCount() {
        return count;
    }

    public int getFastCount() {
        return fastCount;
    }

    public int getMediumCount() {
        return mediumCount;
    }

    public int getSlowCount() {
        return slowCount;
    }

    public int getReserved() {
        return reserved;
    }
}
