// Stand-in for App Inventor's runtime (no registry serves it): only what TaifunPdf and its screen use.
package com.google.appinventor.components.annotations;

import com.google.appinventor.components.common.ComponentCategory;

public @interface DesignerComponent {
  int version();
  String description() default "";
  String helpUrl() default "";
  ComponentCategory category();
  boolean nonVisible() default false;
  String iconName() default "";
}
