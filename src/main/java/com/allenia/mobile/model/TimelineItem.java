/*
 * A plain mutable record for one timeline entry. The constructor copies its sixteen arguments
 * straight into public fields. Getters exist only for the six String fields and the two double
 * fields.
 */
package com.allenia.mobile.model;

public class TimelineItem {
    /**
     * The fields are public, so callers can read or overwrite any value directly without going
     * through the getters.
     */
    public int kind;
    public int level;
    public long startTime;
    public String title;
    public String subtitle;
    public String detail;
    public double amount;
    public int count;
    public long created;
    public long updated;
    public long start;
    public long end;
    public String note;
    public String code;
    public String label;
    public double price;

    /**
     * The argument order differs from the field order: the strings come first, then count, price,
     * amount, kind, level and the five longs. Swapping the neighbouring doubles (price, amount) or
     * ints (kind, level) still compiles, so check call sites against this order.
     */
    public TimelineItem(String title, String subtitle, String detail, String note, String code, String label,
                        int count, double price, double amount, int kind, int level, long startTime, long created, long updated, long start, long end) {
        this.price = price;
        this.kind = kind;
        this.level = level;
        this.startTime = startTime;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.amount = amount;
        this.count = count;
        this.note = note;
        this.code = code;
        this.label = label;
        this.created = created;
        this.updated = updated;
        this.start = start;
        this.end = end;
    }

    public double getAmount() {
        return amount;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public String getNote() {
        return note;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

}
