package com.oblalor.android.jujiabibei.model;

/**
 * In-memory count of unread notices, shown as the badge on the booking tab.
 */
public class SLNoticeCacheBean {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "SLNoticeCacheBean{count=" + count + '}';
    }
}
