/*
 * Collects carrier APN settings as ContentValues keyed by Telephony.Carriers column names, ready
 * for APNUtils to insert. Builder setters chain, and each stores one column, replacing any earlier
 * value for it. Columns never set are left out of the insert. build hands the builder's own
 * ContentValues to the APN without copying, so setters called after build still change that APN.
 */
package com.alrilor.cup.lib.utils;

import android.content.ContentValues;
import android.provider.Telephony.Carriers;

public class APN {

    /**
     * Package-private so APNUtils can pass it straight to the content resolver.
     */
    final ContentValues values;

    private APN(ContentValues values) {
        this.values = values;
    }

    public static class Builder {

        private final ContentValues values = new ContentValues();

        public Builder setAuthtype(int authtype) {
            // Stored as an integer, while every other column goes in as text.
            values.put(Carriers.AUTH_TYPE, authtype);
            return this;
        }

        public Builder setApn(String apn) { return put(Carriers.APN, apn); }
        public Builder setName(String name) { return put(Carriers.NAME, name); }
        public Builder setMcc(String mcc) { return put(Carriers.MCC, mcc); }
        public Builder setMnc(String mnc) { return put(Carriers.MNC, mnc); }
        public Builder setNumeric(String numeric) { return put(Carriers.NUMERIC, numeric); }
        public Builder setMmsport(String mmsport) { return put(Carriers.MMSPORT, mmsport); }
        public Builder setMmsproxy(String mmsproxy) { return put(Carriers.MMSPROXY, mmsproxy); }
        public Builder setUser(String user) { return put(Carriers.USER, user); }
        public Builder setPassword(String password) { return put(Carriers.PASSWORD, password); }
        public Builder setServer(String server) { return put(Carriers.SERVER, server); }
        public Builder setPort(String port) { return put(Carriers.PORT, port); }
        public Builder setProxy(String proxy) { return put(Carriers.PROXY, proxy); }
        public Builder setMmsc(String mmsc) { return put(Carriers.MMSC, mmsc); }
        public Builder setType(String type) { return put(Carriers.TYPE, type); }

        private Builder put(String column, String value) {
            values.put(column, value);
            return this;
        }

        public APN build() {
            return new APN(values);
        }
    }
}
