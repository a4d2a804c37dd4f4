/*
 * Shows a local PDF in a dialog sized from the screen width and lets the user swipe between two
 * files: the base path and that path with "_raw" appended, both given without ".pdf". setPdfName
 * must store the base path before onCreateView, which loads it at once. The last page seen becomes
 * the start page of every later load, and load errors schedule delayed retries of whichever
 * variant isRight marks as showing.
 */
package com.alritor.piletester.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.alritor.piletester.R;
import com.alritor.piletester.data.view.OnSwipeTouchListener;

import java.io.File;

public class ProjectPdfViewer extends DialogFragment implements OnPageChangeListener, OnLoadCompleteListener {
    /**
     * pdf파일을 보여주는 view
     */
    PDFView pdfView;
    /**
     * 현재 페이지 번호
     */
    Integer pageNumber = 0;

    /**
     * Counts the retries scheduled by errorListener; it is only ever incremented, so at most five
     * retries happen over this fragment's lifetime.
     */
    int retryCount = 0;

    String file;

    /**
     * True while the "_raw" variant is showing; the swipe handlers and the retry both read it to
     * pick the path.
     */
    boolean isRight = false;

    public ProjectPdfViewer() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        Context context = getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int windowWidth = metrics.widthPixels;
        int windowHeight = metrics.heightPixels;

        // Height is the width divided by a fixed ratio, so a 1080 px wide screen gives a dialog of
        // 1080 x 1528 px.
        getDialog().getWindow().setLayout(windowWidth, (int)(windowWidth/0.70665085f));
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_project_pdfviewer, container, false);

        pdfView = (PDFView) view.findViewById(R.id.layout_view_project_pdfviewer);

        // swipe left shows the "_raw" variant, swipe right goes back to the original
        pdfView.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public void onSwipeRight() {
                // Ignored unless the raw variant is showing, so repeated right swipes don't reload
                // the same file.
                if (!isRight) {
                    return;
                }
                isRight = false;
                showPDF(file);
            }

            @Override
            public void onSwipeLeft() {
                if (isRight) {
                    return;
                }
                isRight = true;
                showPDF(file + "_raw");
            }
        });
        // Loads the base variant first; if setPdfName was never called, the path built here
        // becomes "null.pdf".
        showPDF(file);

        return view;
    }

    public void setPdfName(String file) {
        this.file = file;
    }

    // display pdf
    public void showPDF(String file) {
        // Appends the extension to the local parameter only; the field keeps the bare path that
        // the "_raw" name is built from.
        file += ".pdf";
        // A missing file returns quietly without loading, so no error callback and no retry
        // follow.
        if (!(new File(file).exists())) {
            return;
        }
        PDFView.Configurator configurator = pdfView.fromFile(new File(file));
        configurator.defaultPage(pageNumber);
        configurator.onPageChange(this);
        configurator.enableAnnotationRendering(true);
        configurator.onLoad(this);
        configurator.onError(errorListener);
        configurator.scrollHandle(new DefaultScrollHandle(getActivity().getApplicationContext()));
        configurator.load();
    }

    OnErrorListener errorListener = new OnErrorListener() {
        @Override
        public void onError(Throwable t) {
            t.printStackTrace();
            // retry up to 5 times, one second apart, the variant shown, while the viewer is still open
            if (retryCount < 5) {
                retryCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isAdded skips the reload once the fragment is detached, because showPDF
                        // needs pdfView and getActivity().
                        if (isAdded()) showPDF(isRight ? file + "_raw" : file);
                    }
                }, 1000L);
            }
        }
    };

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
    }

    @Override
    public void loadComplete(int nbPages) {

    }

}
