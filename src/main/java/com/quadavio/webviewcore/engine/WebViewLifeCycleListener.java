/*
 * Base class with a no-op onDestroy hook that subclasses may override.
 */
package com.quadavio.webviewcore.engine;

public abstract class WebViewLifeCycleListener {
  public void onDestroy() {};
}
