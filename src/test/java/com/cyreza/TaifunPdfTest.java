/*
 * Checks TaifunPdf on a Robolectric screen: PDFs written with PDFBox to external storage, the
 * bundled three.pdf asset, and the Companion's asset folder are opened by name, then rendered to
 * image files. Open reports back through an Opened event that arrives later, so each check waits
 * with awaitOpened. Its count is the running total of events on that screen, so within a test the
 * counts go 1, 2, 3 in call order. Pause and resume are driven through the activity controller to
 * check that TaifunPdf closes and reopens with the screen.
 */
package com.cyreza;

import static com.cyreza.ExampleScreen.awaitOpened;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ReplForm;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaifunPdfTest {

  /** The Companion's screen, keeping its Opened events. */
  public static class ReplScreen extends ReplForm {
    /**
     * Kept in arrival order, so the n-th Opened event is at index n - 1.
     */
    final List<Object[]> opened = new ArrayList<>();

    @Override
    public void dispatchEvent(Component component, String eventName, Object... args) {
      opened.add(args);
    }
  }

  /**
   * Names with one leading slash resolve under this folder, as Render's returned paths show.
   */
  private final File sd = Environment.getExternalStorageDirectory();
  private ActivityController<ExampleScreen.Screen> controller;
  private ExampleScreen.Screen screen;
  private TaifunPdf pdf;

  @Before
  public void setUp() {
    // setup() takes the activity through resume before TaifunPdf is built, so later pause and
    // resume calls reach it.
    controller = Robolectric.buildActivity(ExampleScreen.Screen.class).setup();
    screen = controller.get();
    pdf = new TaifunPdf(screen);
  }

  /**
   * Writes blank pages of PDFBox's default size, creating the parent folders first.
   */
  private static void writePdf(File file, int pages) throws IOException {
    file.getParentFile().mkdirs();
    try (PDDocument document = new PDDocument()) {
      for (int i = 0; i < pages; i++) {
        document.addPage(new PDPage());
      }
      document.save(file);
    }
  }

  /**
   * count must be the screen's total of Opened events once this one arrives, not a per-call
   * number.
   */
  private void assertOpened(String name, int count, boolean successful, String response)
      throws InterruptedException {
    pdf.Open(name);
    assertArrayEquals(new Object[] {successful, response}, awaitOpened(screen.opened, count));
  }

  @Test
  public void opensFromExternalStorageAFullPathAndTheAssets() throws Exception {
    // With nothing opened, the page count is 0 rather than an error.
    assertEquals(0, pdf.NumberOfPages());
    writePdf(new File(sd, "docs/two.pdf"), 2);
    assertOpened("/docs/two.pdf", 1, true, "/docs/two.pdf");
    assertEquals(2, pdf.NumberOfPages());
    // The response repeats the name exactly as given, in each of the four forms.
    assertOpened("docs/two.pdf", 2, true, "docs/two.pdf");
    assertOpened("file://" + sd + "/docs/two.pdf", 3, true, "file://" + sd + "/docs/two.pdf");
    assertOpened("//three.pdf", 4, true, "//three.pdf");
    assertEquals(3, pdf.NumberOfPages());
    // An asset named with a double slash is copied into the cache folder under its own name before
    // it is opened.
    assertTrue(new File(screen.getCacheDir(), "three.pdf").exists());
  }

  @Test
  public void companionOpensAssetsFromExternalStorage() throws Exception {
    // For a ReplForm, a double-slash asset name resolves under AppInventor/assets on external
    // storage.
    writePdf(new File(sd, "AppInventor/assets/two.pdf"), 2);
    ReplScreen repl = Robolectric.buildActivity(ReplScreen.class).setup().get();
    TaifunPdf replPdf = new TaifunPdf(repl);
    replPdf.Open("//two.pdf");
    assertArrayEquals(new Object[] {true, "//two.pdf"}, awaitOpened(repl.opened, 1));
    assertEquals(2, replPdf.NumberOfPages());
  }

  @Test
  public void rendersAPageAtTheQualityAsPngOrJpeg() throws Exception {
    assertOpened("//three.pdf", 1, true, "//three.pdf");
    pdf.Quality(144);
    pdf.RenderedFilename("/out/page2.png");
    // Render returns the absolute path, external storage plus the relative name.
    assertEquals(sd + "/out/page2.png", pdf.Render(2));
    Bitmap page = BitmapFactory.decodeFile(sd + "/out/page2.png");
    assertEquals(400, page.getWidth());
    assertEquals(600, page.getHeight());
    assertEquals(Color.rgb(0, 153, 0), page.getPixel(200, 250)); // page 2's green box
    // The file extension picks the format, so a .jpg name writes a JPEG.
    pdf.RenderedFilename("/out/page1.jpg");
    assertEquals(sd + "/out/page1.jpg", pdf.Render(1));
    BitmapFactory.Options options = new BitmapFactory.Options();
    BitmapFactory.decodeFile(sd + "/out/page1.jpg", options);
    assertEquals("image/jpeg", options.outMimeType);
  }

  @Test
  public void pauseClosesAndResumeReopens() throws Exception {
    assertOpened("//three.pdf", 1, true, "//three.pdf");
    pdf.RenderedFilename("/Pictures/pdf/temp.png");
    File temp = new File(pdf.Render(1));
    assertTrue(temp.exists());
    controller.pause();
    assertEquals(0, pdf.NumberOfPages());
    // Pause deletes the rendered file as well as closing the document.
    assertFalse(temp.exists());
    assertEquals("", pdf.Render(1));
    assertEquals("No pdf file opened.", ShadowToast.getTextOfLatestToast());
    controller.resume();
    // Resume reopens the last name by itself and fires a second Opened event.
    assertArrayEquals(new Object[] {true, "//three.pdf"}, awaitOpened(screen.opened, 2));
    assertEquals(3, pdf.NumberOfPages());
  }

  @Test
  public void missingOrBrokenFilesDoNotOpen() throws Exception {
    assertOpened("/none.pdf", 1, false, "Pdf file does not exist.");
    // A failed open leaves nothing to reopen, which is why the next Open's event is the 2nd.
    controller.pause().resume();
    Files.write(new File(sd, "bad.pdf").toPath(), "no pdf".getBytes());
    pdf.Open("/bad.pdf");
    assertEquals(false, awaitOpened(screen.opened, 2)[0]);
    // The sleep and idle give any background reopen time to post its event before the count is
    // checked.
    controller.pause().resume();
    Thread.sleep(200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, screen.opened.size());
    try (PDDocument document = new PDDocument()) {
      document.addPage(new PDPage());
      // Encrypted with a user password, so opening without one fails with the renderer's
      // SecurityException message.
      document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
      document.save(new File(sd, "locked.pdf"));
    }
    assertOpened("/locked.pdf", 3, false, "password required or incorrect password");
    // A directory at the copy's path makes the asset copy fail, and that failure is also shown as
    // a toast.
    new File(screen.getCacheDir(), "three.pdf").mkdirs(); // the asset's copy can't be written
    pdf.Open("//three.pdf");
    Object[] failed = awaitOpened(screen.opened, 4);
    assertEquals(false, failed[0]);
    assertEquals(failed[1], ShadowToast.getTextOfLatestToast());
  }

  private void assertRefused(int page, String toast) {
    assertEquals("", pdf.Render(page));
    assertEquals(toast, ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void renderRefusesWithAToastUnlessSuppressed() throws Exception {
    assertRefused(1, "No pdf file opened.");
    assertOpened("//three.pdf", 1, true, "//three.pdf");
    pdf.RenderedFilename("/out/page.png");
    // Page 0 and page 4 of a three-page file are both refused with an empty path.
    assertRefused(0, "Page must be > 0");
    assertRefused(4, "Page 4 is not available. \nNumber of pages is 3");
    assertEquals(sd + "/out/page.png", pdf.Render(3));
    pdf.RenderedFilename("/out/page.gif");
    assertRefused(1, "RenderedFileName is invalid, file extension must be png or jpg.");
    pdf.RenderedFilename("//page.png");
    assertRefused(1, "RenderedFileName is invalid, can't create a file in the assets.");
    // Clears the last toast so that null proves suppression, not an earlier message.
    ShadowToast.reset();
    pdf.SuppressWarnings(true);
    assertRefused(1, null);
  }

  @Test
  public void hasAlphaDrawsAWhiteBackdrop() throws Exception {
    assertOpened("//three.pdf", 1, true, "//three.pdf");
    pdf.RenderedFilename("/out/page.png");
    // The page paints nothing at its corner, so the pixel stays transparent unless HasAlpha adds
    // the white backdrop.
    assertEquals(Color.TRANSPARENT, BitmapFactory.decodeFile(pdf.Render(1)).getPixel(0, 0));
    pdf.HasAlpha(true);
    assertEquals(Color.WHITE, BitmapFactory.decodeFile(pdf.Render(1)).getPixel(0, 0));
  }
}
