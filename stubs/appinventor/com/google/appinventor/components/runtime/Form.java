// Stand-in for App Inventor's runtime (no registry serves it): only what TaifunPdf and its screen use.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.List;

/** An App Inventor screen: an Activity that is its own container and tells its components of pause and resume. */
public class Form extends Activity implements ComponentContainer {
  private final List<OnPauseListener> onPauseListeners = new ArrayList<>();
  private final List<OnResumeListener> onResumeListeners = new ArrayList<>();

  @Override
  public Form $form() {
    return this;
  }

  @Override
  public Context $context() {
    return this;
  }

  public void registerForOnPause(OnPauseListener listener) {
    onPauseListeners.add(listener);
  }

  public void registerForOnResume(OnResumeListener listener) {
    onResumeListeners.add(listener);
  }

  @Override
  protected void onPause() {
    super.onPause();
    for (OnPauseListener listener : onPauseListeners) {
      listener.onPause();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    for (OnResumeListener listener : onResumeListeners) {
      listener.onResume();
    }
  }

  /** Receives the events of this screen's components; a screen overrides it to handle them. */
  public void dispatchEvent(Component component, String eventName, Object... args) {
  }
}
