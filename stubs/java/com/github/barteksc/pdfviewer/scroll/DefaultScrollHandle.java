/*
 * Stand-in for AndroidPdfViewer's DefaultScrollHandle; the stand-in PDFView does not scroll.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    /**
     * The context is ignored; the library's handle is a view built from it.
     */
    public DefaultScrollHandle(Context context) {
    }
}
