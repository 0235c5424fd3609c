/*
 * Callback that receives the URL of a link tapped in the notice text.
 */
package com.quadavio.userprotocolplugin.language;

public interface ClickSpan {

    void openUrl(String url);

}
