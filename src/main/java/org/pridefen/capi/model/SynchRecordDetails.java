/*
 * Mutable carrier of one record waiting to go to the server: its respondent id, source file name
 * and path, time and centre strings, two counters, two flags and the record's DOM element. Every
 * field is null, false or zero until its setter runs.
 */
package org.pridefen.capi.model;

import org.w3c.dom.Element;

/** One record of a data file waiting to be synced. */
public class SynchRecordDetails {
    /**
     * Public and written through setFirstRecord. It has no getter, so readers use the field
     * directly.
     */
    public boolean isFirstRecord;
    private boolean isLastRecord;
    /**
     * All of these are null until set.
     */
    private String respId, fileName, filePath, XML_ModifyTime, mCenter, distanceBWDay;
    private int recLen, recNumber;
    /**
     * Only the reference is kept, so the element stays part of its parsed document, and edits made
     * through it show in that document.
     */
    private Element nDataRow;

    public void setFirstRecord(boolean isFirstRecord) {
        this.isFirstRecord = isFirstRecord;
    }

    public boolean isLastRecord() {
        return isLastRecord;
    }

    public void setLastRecord(boolean isLastRecord) {
        this.isLastRecord = isLastRecord;
    }

    public String getRespId() {
        return respId;
    }

    public void setRespId(String respId) {
        this.respId = respId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getXML_ModifyTime() {
        return XML_ModifyTime;
    }

    public void setXML_ModifyTime(String XML_ModifyTime) {
        this.XML_ModifyTime = XML_ModifyTime;
    }

    public String getmCenter() {
        return mCenter;
    }

    public void setmCenter(String mCenter) {
        this.mCenter = mCenter;
    }

    public String getDistanceBWDay() {
        return distanceBWDay;
    }

    public void setDistanceBWDay(String distanceBWDay) {
        this.distanceBWDay = distanceBWDay;
    }

    public int getRecLen() {
        return recLen;
    }

    public void setRecLen(int recLen) {
        this.recLen = recLen;
    }

    public int getRecNumber() {
        return recNumber;
    }

    public void setRecNumber(int recNumber) {
        this.recNumber = recNumber;
    }

    public Element getnDataRow() {
        return nDataRow;
    }

    public void setnDataRow(Element nDataRow) {
        this.nDataRow = nDataRow;
    }
}
