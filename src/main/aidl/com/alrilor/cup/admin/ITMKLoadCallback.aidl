package com.alrilor.cup.admin;

interface ITMKLoadCallback {
    boolean onloadTMK(String tmk);
}
