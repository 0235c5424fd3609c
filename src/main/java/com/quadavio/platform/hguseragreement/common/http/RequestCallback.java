package com.quadavio.platform.hguseragreement.common.http;

/**
 * Receives a request's result: the response body on success, or a failure code.
 */
public interface RequestCallback {
    void failed(int code);
    void success( String result );
}
