// Stand-in for App Inventor's runtime (no registry serves it): only what TaifunPdf and its screen use.
package com.google.appinventor.components.runtime;

public interface OnResumeListener {
  void onResume();
}
