package com.cyreza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: an App Inventor screen doing what its blocks would do with TaifunPdf, under Robolectric.
 * mvn -q test -Dtest=ExampleScreen -Dpdf=file:///path/doc.pdf -Dpage=2 -Drendered=file:///path/page2.png
 * (and -Dquality, -Dmode, -Dalpha, -Dsuppress where wanted).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleScreen {

  /** A screen that keeps the arguments of each Opened event it receives. */
  public static class Screen extends Form {
    final List<Object[]> opened = new ArrayList<>();

    @Override
    public void dispatchEvent(Component component, String eventName, Object... args) {
      opened.add(args);
    }
  }

  /** Lets the main looper run until the count-th Opened event has arrived, and returns it. */
  static Object[] awaitOpened(List<Object[]> opened, int count) throws InterruptedException {
    for (int i = 0; i < 1000 && opened.size() < count; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return opened.get(count - 1);
  }

  @Test
  public void run() throws InterruptedException {
    ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
    Screen screen = controller.get();
    TaifunPdf pdf = new TaifunPdf(screen);
    if (System.getProperty("rendered") != null) {
      pdf.RenderedFilename(System.getProperty("rendered"));
    }
    pdf.Quality(Integer.getInteger("quality", 72));
    pdf.RenderMode(System.getProperty("mode", "DISPLAY"));
    pdf.HasAlpha(Boolean.getBoolean("alpha"));
    pdf.SuppressWarnings(Boolean.getBoolean("suppress"));

    pdf.Open(System.getProperty("pdf", "//three.pdf"));
    Object[] opened = awaitOpened(screen.opened, 1);
    System.out.println("Opened: " + opened[0] + ", " + opened[1]);
    if ((Boolean) opened[0]) {
      System.out.println("NumberOfPages: " + pdf.NumberOfPages());
      System.out.println("Render: " + pdf.Render(Integer.getInteger("page", 1)));
      if (ShadowToast.getTextOfLatestToast() != null) {
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
      }
      controller.pause().resume();
      opened = awaitOpened(screen.opened, 2);
      System.out.println("Opened after pause and resume: " + opened[0] + ", " + opened[1]);
    }
  }
}
