package com.quadavio.platform.hguseragreement;

/**
 * Receives the outcome of HGGameProtocol.showGameProtocol as the JSON text of Util.getResult.
 */
public interface HGGameProtocolCallback {
    void OnProtocolStatus(String json);
}
