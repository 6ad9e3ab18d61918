package com.alrilor.cup.admin;

interface DeviceParameterCallback {
}
