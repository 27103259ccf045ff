// Stand-in for App Inventor's runtime (no registry serves it): only what TaifunPdf and its screen use.
package com.google.appinventor.components.runtime;

/** The Companion's screen: its apps' assets are not packaged but kept on external storage. */
public class ReplForm extends Form {
}
