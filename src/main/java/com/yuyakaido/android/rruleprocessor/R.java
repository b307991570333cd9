package com.yuyakaido.android.rruleprocessor;

public final class R {
}
