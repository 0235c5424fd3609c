/*
 * Holds a server reply's status fields, which WebSocketResult.parseCommonMessage fills, defaulting
 * lastestSeq to -1 when the key is absent.
 */
package com.quadavio.push.internal.http.message;

/**
 * 通用消息
 * {"code":200,"reason":"...","lastest_seq":0}
 */
public class CommonMessage {
    //200=成功
    public int code;
    public String reason;
    //频道最新的消息序号, -1=没有
    public int lastestSeq;

    @Override
    public String toString() {
        return "CommonMessage:[code:" + code + ",reason:" + reason + ",lastestSeq:" + lastestSeq + "]";
    }
}
