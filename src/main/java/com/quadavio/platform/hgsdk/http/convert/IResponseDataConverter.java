package com.quadavio.platform.hgsdk.http.convert;

import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * Turns a response body into response data; null when the body cannot be read.
 */
public interface IResponseDataConverter {

    Utils.ResponseData convert(String body);

}
