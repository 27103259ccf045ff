// Stand-in for App Inventor's runtime (no registry serves it): only what TaifunPdf and its screen use.
package com.google.appinventor.components.annotations;

public @interface SimpleObject {
  boolean external() default false;
}
