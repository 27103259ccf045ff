// Stand-in for App Inventor's runtime (no registry serves it): only what TaifunPdf and its screen use.
package com.google.appinventor.components.runtime;

public final class EventDispatcher {
  private EventDispatcher() {
  }

  /** Hands the event to the screen that holds the component. */
  public static void dispatchEvent(Component component, String eventName, Object... args) {
    ((AndroidNonvisibleComponent) component).form.dispatchEvent(component, eventName, args);
  }
}
