/*
 * Kinds of failure that an HTTP response can report.
 */
package com.entity;

/**
 * 声明了错误类型...
 * 
 */
public enum HttpErrorType {
    NetWorkError,
    ConnectTimeOut,
    ServerTimeOut,
    IOError, ServerError
}
