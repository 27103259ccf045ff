// Stand-in for Android's PdfRenderer under Robolectric, which has none that works at SDK 35:
// shadows of PdfRenderer and PdfRenderer.Page that hand the work on to Apache PDFBox.
package com.cyreza.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  @RealObject private PdfRenderer realRenderer;
  private PDDocument document;
  private boolean closed;
  private boolean pageOpen;

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    try {
      document = Loader.loadPDF(new RandomAccessReadBuffer(new FileInputStream(input.getFileDescriptor())));
    } catch (InvalidPasswordException e) {
      throw new SecurityException("password required or incorrect password"); // as Android's
    }
  }

  @Implementation
  protected int getPageCount() {
    throwIfClosed();
    return document.getNumberOfPages();
  }

  @Implementation
  protected PdfRenderer.Page openPage(int index) {
    throwIfClosed();
    if (pageOpen) {
      throw new IllegalStateException("Current page not closed");
    }
    if (index < 0 || index >= document.getNumberOfPages()) {
      throw new IllegalArgumentException("Invalid page index");
    }
    pageOpen = true;
    return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
        ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
  }

  @Implementation
  protected void close() throws IOException {
    throwIfClosed();
    if (pageOpen) {
      throw new IllegalStateException("Current page not closed");
    }
    closed = true;
    document.close();
  }

  private void throwIfClosed() {
    if (closed) {
      throw new IllegalStateException("Already closed");
    }
  }

  @Implements(PdfRenderer.Page.class)
  public static class ShadowPage {
    private ShadowPdfRenderer renderer;
    private int index;
    private boolean closed;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      this.renderer = Shadow.extract(renderer);
      this.index = index;
    }

    private PDRectangle size() {
      return renderer.document.getPage(index).getCropBox();
    }

    @Implementation
    protected int getWidth() {
      return (int) size().getWidth();
    }

    @Implementation
    protected int getHeight() {
      return (int) size().getHeight();
    }

    /** Draws the page scaled to fill the bitmap; what the page does not paint stays transparent. */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode)
        throws IOException {
      throwIfClosed();
      // Only the bitmap's size is used here: destClip and transform are ignored, the bitmap's
      // config is not checked, and any mode other than print renders for display. Android applies
      // the clip and matrix, throws for a bitmap that is not ARGB_8888, and throws for a mode that
      // is neither display nor print.
      int width = destination.getWidth();
      int height = destination.getHeight();
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = image.createGraphics();
      graphics.setBackground(new Color(0, true)); // PDFBox clears the page with it
      new PDFRenderer(renderer.document).renderPageToGraphics(index, graphics,
          width / size().getWidth(), height / size().getHeight(),
          renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT ? RenderDestination.PRINT : RenderDestination.VIEW);
      graphics.dispose();
      destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    @Implementation
    protected void close() {
      throwIfClosed();
      closed = true;
      renderer.pageOpen = false;
    }

    private void throwIfClosed() {
      if (closed || renderer.closed) {
        throw new IllegalStateException("Already closed");
      }
    }
  }
}
