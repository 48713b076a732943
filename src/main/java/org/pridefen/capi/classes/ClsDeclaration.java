/*
 * Holds the app's settings, file paths, and the state of the sync and the current interview as
 * public static fields. Every screen reads and writes these fields directly, with no locking. The
 * paths are built once, in field order, when the class is first used, so changing projectName
 * later leaves them as they were. MainActivity fills the device fields from the settings file, and
 * FormActivity fills the form state as pages change.
 */
package org.pridefen.capi.classes;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.Button;

import org.w3c.dom.Element;

/**
 * Settings, paths and interview state shared by the screens.
 */
public class ClsDeclaration {
    public static String projectName = "RCLiquidTest";
    // Server tables are named after this prefix (Projects, <prefix>_Master, <prefix>_TBL1, ...)
    public static String SynchSQLTableName = projectName;
    /**
     * This is the project folder on external storage. Every path below starts from it, and the
     * data files sit under Data/<centre name>.
     */
    public static String projectDirectory = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/" + projectName;
    public static String settingIni = projectDirectory + "/Setting.ini";
    // Ids of uploaded respondents, one a line
    public static String uploadRerdDetail = projectDirectory + "/UploadedRecords.txt";
    /**
     * An XML document whose element names are the names, without extension, of data files already
     * synced; DataSend leaves those files out.
     */
    public static String SynchedFilePath = projectDirectory + "/SynchedFiles.xml";
    public static String latLngXMLPath = projectDirectory + "/GPSDistance.xml";
    // Assets
    public static String interviewDetails = "InterviewDetails.txt";
    public static String ImageCapiPath = "Images/";
    public static String dtPattern = "dd-MM-yyyy";

    // Tags of a data record
    public static String fieldRespid = "Respondent_Id";
    public static String fieldUniqRespId = "Unique_Resp_Id";
    public static String fieldRespName = "Respondent_Name";
    public static String fieldCentreName = "Centre";
    public static String fieldDeviceId = "Device_Id";
    public static String fieldSuccess = "Success";
    public static String fieldStartTime = "StartTime";
    public static String fieldEndTime = "EndTime";
    public static String fieldModifiedStarttime = "ModifiedStartTime";
    public static String fieldModifiedEndTime = "ModifiedEndTime";
    public static String fieldTl_Code = "TL_Code";
    public static String fieldTL_Name = "TL_Name";
    public static String fieldInterviewer_Code = "Interviewer_Code";
    public static String fieldInterviewerName = "Interviewer_Name";
    // Present only in completed interviews
    public static String fieldEndRec = "EndRec";
    // Full_Upload value of a respondent whose whole record is on the server
    public static String UploadStatus = "Complete";

    // Read from the settings file at start
    public static String gcentreName = "";
    /**
     * Goes into the subject line of the mail that DataSend builds.
     */
    public static String gdeviceId = "";
    public static String disablemailbtn = "";
    public static String senddata1 = "Send the data files by mail?";
    public static String senddata2 = "Use this only when the server cannot be reached.";
    public static String senddata3 = "The mail app opens with the files attached.";

    // Synch state
    public static ProgressDialog pgbDlg;
    public static int SCount, UCount, FreshCount, ModifyCount;
    /**
     * When isShowall is true, DataSend sends every data file instead of only the unsynced ones.
     */
    public static boolean showalldata, isShowall, blnUploadOn, isQuotaCheckOn;
    public static String lat = "", lng = "", gpsAddress = "";

    // Form state
    public static String[][] arrQre, arrQreBinary;
    /**
     * These are column indexes into a page row of arrQre: column 2 is the standard text and column
     * 3 the regional one. An empty column 3 makes the page single-language.
     */
    public static int standardLangCol = 2, regcolumnnumber = 3;
    /**
     * pgno is the page number on show, and FormActivity resumes at the row whose first column
     * equals it. mRotateIndex picks the entry of the ClsRotation arrays.
     */
    public static int pgno, mRotateIndex, mVideolooping;
    public static String mDisplQname = "";
    public static String showPrevious = "Y";
    /**
     * isgotoclick turns on the "$" replacement in ClsFunction.replaceTag.
     */
    public static boolean isgotoclick, mRotateOn, gblnTranslation;
    public static boolean ApplyFont, ApplyFontSizeToQuestionText;
    public static Typeface standardFnt, regionalFnt;
    public static float standardViewFntSize, regionalViewFntSize;
    /**
     * The record element whose child tags answer the "<TAG>" placeholders. FormActivity sets it
     * from the application when the application has one.
     */
    public static Element gdataRow;
    /**
     * Set by FormActivity to the buttons of its current layout, so page-building code can show or
     * hide them.
     */
    public static Button gbtnNext, gbtnPrevious;
}
