/*
 * Replaces PdfDocument on the host so app code can build PDFs under Robolectric and tests can read
 * them. Each started page gets a page-sized white bitmap and a canvas on it. The canvas draws
 * normally and also records every non-blank text with its page position and size. Pages must be
 * started, drawn on and finished in that order; getPages reports only finished pages. writeTo
 * turns every started page into a PDF page holding the bitmap as an image, with the recorded texts
 * laid over it invisibly. The file looks like the drawn page, and its text can still be extracted.
 */
package com.velletec.pos.sale;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the PDF backend Robolectric lacks (PdfDocument's natives): each page is a
 * canvas on a page-sized bitmap (real drawing under GraphicsMode NATIVE) that also notes every
 * text it draws with its position. writeTo writes a real PDF with PDFBox: the page image, and the
 * noted texts as invisible text at their places, so the file renders like the page and its text
 * can be read back.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * One recorded text, with its position and size already mapped into page pixels.
     */
    private static final class Text {
        final String text;
        final float x, y, size;

        Text(String text, float x, float y, float size) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    /**
     * Records text as the canvas draws it. The depth count lets only the outermost drawText call
     * record, so an overload that reaches another overload through super does not record the same
     * text twice.
     */
    private static final class PageCanvas extends Canvas {
        final List<Text> texts = new ArrayList<>();
        private int depth;

        PageCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        private void note(CharSequence text, float x, float y, Paint paint) {
            // Blank or whitespace-only text is skipped, since it adds nothing to read back.
            if (depth > 1 || text == null || text.toString().trim().isEmpty()) {
                return;
            }
            String s = text.toString();
            float width = paint.measureText(s);
            // The anchor x depends on alignment, and the recorded x is moved to the left edge. For
            // text 40 wide, centred at 100, x becomes 80; right-aligned at 100, it becomes 60.
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                x -= width / 2;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x -= width;
            }
            // The current matrix maps the point into page coordinates, so translated or scaled
            // drawing is recorded where it appears. The text size is mapped the same way and kept
            // at 1 or more.
            Matrix m = getMatrix();
            float[] p = {x, y};
            m.mapPoints(p);
            texts.add(new Text(s, p[0], p[1], Math.max(1f, m.mapRadius(paint.getTextSize()))));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            depth++;
            note(text, x, y, paint);
            super.drawText(text, x, y, paint);
            depth--;
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            depth++;
            note(text.substring(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
            depth--;
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            depth++;
            note(new String(text, index, count), x, y, paint);
            super.drawText(text, index, count, x, y, paint);
            depth--;
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            depth++;
            note(text.subSequence(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
            depth--;
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            depth++;
            note(text.subSequence(start, end), x, y, paint);
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
            depth--;
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
            depth++;
            note(new String(text, index, count), x, y, paint);
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
            depth--;
        }
    }

    private static final class Sheet {
        final PdfDocument.PageInfo info;
        final Bitmap bitmap;
        final PageCanvas canvas;

        Sheet(PdfDocument.PageInfo info) {
            this.info = info;
            // One pixel per PDF point, because writeTo sizes the PDF page from the same width and
            // height.
            bitmap = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            // Erased to opaque white, since the image written later drops alpha and unpainted
            // transparent pixels would otherwise come out black.
            bitmap.eraseColor(0xFFFFFFFF);
            canvas = new PageCanvas(bitmap);
        }
    }

    /**
     * Every started page, in order; writeTo and close work from this list.
     */
    private final List<Sheet> sheets = new ArrayList<>();
    /**
     * Only finished pages, which are what getPages returns.
     */
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();

    @Implementation
    public PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        Sheet sheet = new Sheet(pageInfo);
        sheets.add(sheet);
        try {
            // Page's constructor is not public, so it is reached by reflection to hand the app a
            // Page drawing on the sheet's canvas.
            Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            c.setAccessible(true);
            return c.newInstance(sheet.canvas, pageInfo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    public void finishPage(PdfDocument.Page page) {
        infos.add(page.getInfo());
    }

    @Implementation
    public List<PdfDocument.PageInfo> getPages() {
        return infos;
    }

    @Implementation
    public void writeTo(OutputStream out) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (Sheet sheet : sheets) {
                // Each PDF page takes the page's width and height as its size in points.
                float w = sheet.info.getPageWidth(), h = sheet.info.getPageHeight();
                PDPage page = new PDPage(new PDRectangle(w, h));
                doc.addPage(page);
                // The ARGB pixels are copied row by row into an RGB image that PDFBox can embed
                // without loss.
                int[] px = new int[sheet.bitmap.getWidth() * sheet.bitmap.getHeight()];
                sheet.bitmap.getPixels(px, 0, sheet.bitmap.getWidth(), 0, 0, sheet.bitmap.getWidth(), sheet.bitmap.getHeight());
                BufferedImage image = new BufferedImage(sheet.bitmap.getWidth(), sheet.bitmap.getHeight(), BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, sheet.bitmap.getWidth(), sheet.bitmap.getHeight(), px, 0, sheet.bitmap.getWidth());
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    // The image fills the whole page, and the recorded texts are written on top of
                    // it.
                    cs.drawImage(LosslessFactory.createFromImage(doc, image), 0, 0, w, h);
                    for (Text t : sheet.canvas.texts) {
                        cs.beginText();
                        // NEITHER draws no fill and no stroke, so the text is invisible but still
                        // extractable.
                        cs.setRenderingMode(RenderingMode.NEITHER);
                        cs.setFont(font, t.size);
                        // PDF measures y upward from the bottom, but the canvas measures it
                        // downward from the top. On a page 842 high, a text at y 100 is placed at
                        // 742.
                        cs.newLineAtOffset(t.x, h - t.y);
                        cs.showText(winAnsi(t.text));
                        cs.endText();
                    }
                }
            }
            // Saves the whole document, and the stream is flushed after the document is closed.
            doc.save(out);
        }
        out.flush();
    }

    @Implementation
    public void close() {
        // Drops the page bitmaps; the finished-page infos stay in place.
        sheets.clear();
    }

    /**
     * The standard Helvetica font only encodes single-byte characters. Control characters, 0x7F to
     * 0x9F and anything above 0xFF become '?' so showText does not fail. For example, a currency
     * sign outside Latin-1 is written as '?'.
     */
    private static String winAnsi(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append(c < 0x20 || (c >= 0x7F && c < 0xA0) || c > 0xFF ? '?' : c);
        }
        return b.toString();
    }
}
