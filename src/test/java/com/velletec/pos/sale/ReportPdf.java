/*
 * Runs a PrintDocumentAdapter through onStart, onLayout, onWrite and onFinish in one call. The
 * results come back through anonymous callbacks and are stored in one-element arrays. A failure in
 * either step becomes an AssertionError. The other helpers open the written PDF with PDFBox to
 * count pages or extract text, either for the whole file or for one page.
 */
package com.velletec.pos.sale;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;

/** Drives a PrintDocumentAdapter as the print spooler does (start, layout, write) and reads PDFs. */
final class ReportPdf {
    private ReportPdf() {
    }

    /** Lays the document out on the given media and writes all its pages to the file; returns the page count. */
    static int print(PrintDocumentAdapter adapter, PrintAttributes.MediaSize media, File out) throws IOException {
        // Fixed 300 dpi, no margins and colour, so only the media size differs between calls.
        PrintAttributes attrs = new PrintAttributes.Builder().setMediaSize(media)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
        // Arrays are used because the anonymous callbacks can only capture effectively final
        // locals. The checks that follow each call assume the adapter calls back before the call
        // returns.
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        final String[] failure = new String[1];
        adapter.onStart();
        adapter.onLayout(null, attrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                info[0] = i;
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                failure[0] = String.valueOf(error);
            }
        }, new Bundle());
        // A failed layout stops here, before anything is written.
        if (failure[0] != null) {
            throw new AssertionError("layout failed: " + failure[0]);
        }
        final boolean[] written = new boolean[1];
        // left open: closing a ParcelFileDescriptor under Robolectric on Java 17 needs java.io opened to it
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        {
            // Asks for every page in one write into the open descriptor.
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    written[0] = true;
                }

                @Override
                public void onWriteFailed(CharSequence error) {
                    failure[0] = String.valueOf(error);
                }
            });
        }
        // onFinish runs before the checks, so the adapter is finished even when the write failed.
        adapter.onFinish();
        // A write that never called back counts as a failure too, and the message then reads
        // "null".
        if (failure[0] != null || !written[0]) {
            throw new AssertionError("write failed: " + failure[0]);
        }
        // Returns -1 if layout never reported its info. The count from layout can also be
        // PrintDocumentInfo.PAGE_COUNT_UNKNOWN, which is -1 as well.
        return info[0] == null ? -1 : info[0].getPageCount();
    }

    /** A file under target/report-pdfs (kept after the run, to be looked at). */
    static File file(String name) {
        // The relative path resolves against the working directory, and mkdirs leaves an existing
        // directory as it is.
        File dir = new File("target/report-pdfs");
        dir.mkdirs();
        return new File(dir, name);
    }

    static String text(File pdf) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    static String text(File pdf, int page) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            PDFTextStripper stripper = new PDFTextStripper();
            // PDFTextStripper pages are 1-based, so page 1 is the first page.
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            return stripper.getText(doc);
        }
    }

    static int pages(File pdf) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            return doc.getNumberOfPages();
        }
    }
}
