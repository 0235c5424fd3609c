package com.quadavio.webviewcore.bean;

/**
 * Why a web view session ended; each constant carries its own note.
 */
public enum ExitCode {
    MANUAL,    //手动退出
    TIMEOUT,                //超时退出
    ERROR                   //发生加载错误
}
