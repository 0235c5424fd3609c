/*
 * Reads the account server's envelope by handing the whole body to Utils.getResponseFromJson.
 */
package com.quadavio.platform.hgsdk.http.convert;

import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * The account server's envelope {"status","msg","data"}.
 */
public class HGResponseDataConverter implements IResponseDataConverter {
    @Override
    public Utils.ResponseData convert(String body) {
        return Utils.getResponseFromJson(body);
    }
}
