/*
 * Mutable state for one data file on the Synch screen. The constructor fixes the name, path, size,
 * status and selection. The sync work then updates the status, record counts, current respondent
 * id and progress through the setters. SyncDetailsAdapter reads these to redraw the row, and its
 * check box writes the selection.
 */
package org.pridefen.capi.model;

/** A data file as the Synch screen's list shows it. */
public class SynchFileDetails {
    private String fileName;
    private String filePath;
    /**
     * The adapter shows this with " KB" after it and does no conversion.
     */
    private long fileSize;
    private String fileStatus;
    private boolean isFileSelected;
    /**
     * Starts as "" rather than null, so the row shows an empty id before the first record.
     */
    private String sRespID = "";
    /**
     * All are zero until set. The bar shows progress against maxProgress, so a max of 0 shows an
     * empty bar.
     */
    private int sSuccessCount, sUnsuccessCount, maxProgress, progress;

    public SynchFileDetails(String fileName, String filePath, long fileSize, String fileStatus,
                            boolean isFileSelected) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileStatus = fileStatus;
        this.isFileSelected = isFileSelected;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    public boolean getIsFileSelected() {
        return isFileSelected;
    }

    public void setIsFileSelected(boolean isFileSelected) {
        this.isFileSelected = isFileSelected;
    }

    public String getsRespID() {
        return sRespID;
    }

    public void setsRespID(String sRespID) {
        this.sRespID = sRespID;
    }

    public int getsSuccessCount() {
        return sSuccessCount;
    }

    public void setsSuccessCount(int sSuccessCount) {
        this.sSuccessCount = sSuccessCount;
    }

    public int getsUnsuccessCount() {
        return sUnsuccessCount;
    }

    public void setsUnsuccessCount(int sUnsuccessCount) {
        this.sUnsuccessCount = sUnsuccessCount;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
