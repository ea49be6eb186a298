package kr.rendavex.shopping.event;

/**
 * The file name the upload server gave back, null until assigned or when the upload failed.
 */
public class UploadResultEvent {
    /**
     * A null covers both a failed upload and a result that was never set.
     */
    public String fileName;
}
