package com.evsavex.common;

/** 听歌历史记录 **/ 
public class ListenHistoryHelper {
}
