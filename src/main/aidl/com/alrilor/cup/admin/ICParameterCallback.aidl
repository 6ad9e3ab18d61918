package com.alrilor.cup.admin;

interface ICParameterCallback {
}
