/*
 * Stands in for Android's PdfRenderer when a test lists it in @Config: it measures page sizes from
 * the PDF's text and draws nothing. The constructor reads the whole file and keeps one width and
 * height per page object. openPage then builds a real Page by reflection and gives that page's
 * shadow its size. ShadowPage answers getWidth and getHeight from that size, and its render leaves
 * the bitmap unchanged.
 */
package com.zenveria.android.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host support: Android's PdfRenderer runs on the native pdfium, which Robolectric lacks. This one reads the pages
 * of the PDF file and their sizes (the page objects and their MediaBox) and renders them as Robolectric's canvas
 * draws: nothing.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    /**
     * Captures the four numbers of a MediaBox: left, bottom, right and top.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    /** Width and height in points of each page, in the file's order. */
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        // ISO-8859-1 maps every byte to one char, so binary streams decode without errors and the
        // markers can still be matched.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("not a PDF");
        }
        Matcher documentBox = MEDIA_BOX.matcher(pdf);
        // The first MediaBox anywhere in the file serves pages that have none of their own; 612 by
        // 792 is used if the file has none at all.
        int[] defaultSize = documentBox.find() ? size(documentBox) : new int[] {612, 792};
        for (String object : pdf.split("endobj")) {
            // (?s) lets the pattern span line breaks, and the lookahead rejects /Pages and any
            // longer name that starts with /Page.
            if (object.matches("(?s).*/Type\\s*/Page(?![s\\w]).*")) {
                Matcher box = MEDIA_BOX.matcher(object);
                pages.add(box.find() ? size(box) : defaultSize);
            }
        }
    }

    /**
     * Size is right minus left and top minus bottom, rounded; for example [0 0 595.28 841.89]
     * gives 595 by 842.
     */
    private static int[] size(Matcher box) {
        return new int[] {
                Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
    }

    @Implementation
    protected int getPageCount() {
        return pages.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pages.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // Page's constructor is not public; the call runs ShadowPage's empty __constructor__, so
        // no native code is reached.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        ShadowPage shadowPage = Shadow.extract(page);
        // The shadow shares the array kept in pages.
        shadowPage.size = pages.get(index);
        return page;
    }

    @Implementation
    protected void close() {
        try {
            // Only the descriptor is released; an IOException is ignored.
            input.close();
        } catch (IOException ignored) {
            // closed already
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
