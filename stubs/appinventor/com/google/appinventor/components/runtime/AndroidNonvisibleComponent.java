// Stand-in for App Inventor's runtime (no registry serves it): only what TaifunPdf and its screen use.
package com.google.appinventor.components.runtime;

public abstract class AndroidNonvisibleComponent implements Component {
  protected final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }
}
