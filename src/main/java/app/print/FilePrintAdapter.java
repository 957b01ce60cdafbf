/*
 * Prints an existing file by streaming its bytes unchanged to the print framework. onLayout
 * reports a document with an unknown page count, or cancels if asked. onWrite then copies the file
 * at filePath into the destination descriptor and reports to the callback that the write finished,
 * was cancelled or failed.
 */
package app.print;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FilePrintAdapter extends PrintDocumentAdapter {

    Context context;
    String filePath;

    public FilePrintAdapter(Context context, String filePath){
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // Cancellation is checked before any layout work, so the framework gets onLayoutCancelled
        // instead of a result.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {

            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.
                    Builder("servio");

            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();

            callback.onLayoutFinished(builder.build(), newAttributes.equals(oldAttributes));
        }
    }



    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

        // The file's stream is closed however the copy ends.
        try (InputStream input = new FileInputStream(new File(filePath))) {

            OutputStream output = new FileOutputStream(destination.getFileDescriptor());

            // Reads up to 16384 bytes at a time, so a 40,000-byte file usually goes in reads of
            // 16384, 16384 and 7232 bytes.
            byte[] buf = new byte[16384];
            int bytesRead;

            // copy the file to the print destination until done or cancelled
            while ((bytesRead = input.read(buf)) >= 0&&!cancellationSignal.isCanceled())
            {
                output.write(buf, 0, bytesRead);
            }

            // Cancellation is tested again after the loop, so a stopped copy reports
            // onWriteCancelled rather than finished. All pages are reported because the whole file
            // is passed through.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();

            } else {
                callback.onWriteFinished(new PageRange[]{
                        PageRange.ALL_PAGES
                });
            }

        } catch (Exception e) {
            // Any exception, a missing file included, is reported as a failure with its message.
            callback.onWriteFailed(e.getMessage());
            Log.e("TutorialCoder", e.getMessage());
            e.printStackTrace();
        }
    }


}
