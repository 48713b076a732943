/*
 * Lists the XML data files in the current centre's data folder and uploads their records to a SQL
 * Server database, one file and one record at a time. onCreate loads three things: the uploaded-id
 * set, the GPS distance document and the synced-files document. showDataFiles then builds two
 * lists in the same order, one per file and one per record, and preparingSQL creates or extends
 * the server tables and one batched insert statement per child table. Synch, and later Resume,
 * start RecordUploadTask, which hands each record to onRecordSynch; pause and resume share
 * threadStatus and RecordLoop. onRecordSynch decides between InsertData and UpdateData from the
 * Master table. On a file's last record it flushes the batches, writes totals and the uploaded
 * ids, and drops that file from the head of the list.
 */
package org.pridefen.rcliquidtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vksindia.typewritter.Typewriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.pridefen.capi.adapter.SyncDetailsAdapter;
import org.pridefen.capi.classes.ClsDeclaration;
import org.pridefen.capi.classes.ClsFunction;
import org.pridefen.capi.classes.ClsSQLConnection;
import org.pridefen.capi.model.SQLSynchStructure;
import org.pridefen.capi.model.SynchFileDetails;
import org.pridefen.capi.model.SynchRecordDetails;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class SynchActivity extends Activity {

	Button btnStop;
	Button btnPause;
	LinearLayout linpause;
	ProgressBar pgb;
	TextView tvsyncStatus;
	ListView lstFDetails;
	LinearLayout linemail;
	/**
	 * Comma-separated names of the Fix columns, without brackets; createDataColumns builds it and
	 * removes its leading comma, and every child-table insert gets these columns after its own.
	 */
	String mFixedColumn = "";
	/**
	 * One "?" per fixed column, in the same order as mFixedColumn, joined by commas.
	 */
	String mFixedValueCol = "";
	String UploadStructureTblName = "_UploadStructure";
	/**
	 * mFixedColumn split into names; readStructure uses it to keep fixed fields out of the Missing
	 * table's column list.
	 */
	String[] mArrFixedCol;
	/**
	 * Respondent ids of the current file's records that were sent without error, each followed by
	 * a newline. They are written to the uploaded-records file only at the file's last record, and
	 * the string is cleared whenever a batch or a last-record step fails.
	 */
	String mRespId = "";
	final Context context;
	String missedTagTbl = "Missing";
	/**
	 * File rows shown in the list. Index 0 is always treated as the file whose records are being
	 * sent, so the order must match mSynchRecordDetails.
	 */
	List<SynchFileDetails> mSynchFileDetails;
	/**
	 * One entry per record to send, grouped by file in the same order as mSynchFileDetails;
	 * RecordUploadTask walks it by index.
	 */
	List<SynchRecordDetails> mSynchRecordDetails;
	SyncDetailsAdapter synAdp;
	/**
	 * Connection shared by the preparation and upload methods. Most callers reopen it when it is
	 * closed, and InsertDatafile and createDataTable replace it outright, so it must not be null
	 * before readStructure or createDataColumns run.
	 */
	Connection con;
	/**
	 * Project_Id of this project's Projects row, read by CreateTable and written literally into
	 * each new datafile row.
	 */
	int prjID;
	ClsSQLConnection clssql;
	/**
	 * Maps the prefixed table name (SynchSQLTableName_table) to its bracketed column list, which
	 * ends in a comma, such as "[q1],[q2],". The list does not include the fixed columns.
	 */
	HashMap<String, String> hsInsertQuery = new HashMap<String, String>();
	/**
	 * Same keys as hsInsertQuery, holding one "?," per listed column.
	 */
	HashMap<String, String> hsInsertValuesQuery = new HashMap<String, String>();
	/**
	 * Prepared insert per child table; entry i belongs to arrSQLTables entry i, and InsertData and
	 * UpdateData rely on that pairing.
	 */
	ArrayList<PreparedStatement> arrLstPreparedStmt;
	/**
	 * Field name to its target table, for structure rows whose Fix flag is false.
	 */
	HashMap<String, SQLSynchStructure> hsMapSQLSynchStruct;
	/**
	 * Child table names without the SynchSQLTableName prefix, in tableid order, including the
	 * Missing table.
	 */
	ArrayList<String> arrSQLTables;
	/**
	 * Cleared once a sync starts; onCreateOptionsMenu then returns false, so the menu is hidden.
	 */
	boolean blnMenuVisibility = true;
	ImageButton btnRefresh, btnSendData;
	FilenameFilter XMLFilter;
	/**
	 * Starts at 0, which is neither PAUSE_THREAD nor RESUME_THREAD, so a task running before Synch
	 * or Resume set it would send nothing and leave RecordLoop unchanged.
	 */
	int threadStatus = 0;
	final int PAUSE_THREAD = 1;
	final int RESUME_THREAD = 2;
	ImageButton btnSynch;
	String textPause, textResume;
	RelativeLayout relSynchDetails;
	/**
	 * Parsed distance file; its element names are data file names and its text is the distance
	 * passed to the datafile row.
	 */
	Document docGPSDistance;
	/**
	 * Parsed synced-files document; one element per completed file is appended to it and the whole
	 * document is rewritten.
	 */
	Document docSynchedFileDetails;
	/**
	 * Opened once in append mode in onCreate and closed when no files remain, either at the end of
	 * a sync or when the list comes up empty.
	 */
	BufferedWriter bw;
	FileOutputStream fos;
	/**
	 * Respondent ids already uploaded; showDataFiles skips records whose id is a key here unless
	 * all data is requested.
	 */
	HashMap<String, String> hsRec;
	int FileLoop = 0;
	/**
	 * Index in mSynchRecordDetails of the next record to send; each new RecordUploadTask starts
	 * from it.
	 */
	int RecordLoop = 0;
	TextToSpeech ttobj;
	String dataPath;

	/**
	 * Auto_File_Id returned by InsertDatafile for the file being sent; it is set at each file's
	 * first record and reused for that file's remaining records.
	 */
	int XML_FILE_ID = 0;
	boolean isThreadInterrupted = false;
	ClsFunction clsfn = new ClsFunction();

	/**
	 * Scratch SQL string shared by several methods, so its value only lasts until the next method
	 * reassigns it.
	 */
	String Query = "";

	/**
	 * An Activity is its own Context, so context simply aliases this for the anonymous listeners
	 * and runnables below.
	 */
	public SynchActivity() {
		context = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synch);
		// Reset here and before a refresh or sync.
		ClsDeclaration.showalldata = false;

		// Per-file counts of records whose success tag is "1" or "0"; onRecordSynch also resets
		// them at each file's first record.
		ClsDeclaration.SCount = 0;
		ClsDeclaration.UCount = 0;
		clssql = new ClsSQLConnection();
		// setLanguage runs in the init callback; speak calls made before init completes are not
		// guaranteed to be heard.
		ttobj = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						ttobj.setLanguage(Locale.UK);
					}
				});
		// Folder that showDataFiles scans for XML files.
		dataPath = ClsDeclaration.projectDirectory + "/Data/"
				+ ClsDeclaration.gcentreName;
		relSynchDetails = findViewById(R.id.relSynchDetails);
		// The pause button is toggled by comparing its text with these two strings, so its label
		// must match one of them exactly.
		textPause = getResources().getString(R.string.strSynchPause);
		textResume = getResources().getString(R.string.strSyncResume);
		linpause = findViewById(R.id.linpause);
		btnPause = findViewById(R.id.btnPause);
		btnPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing only sets the flag; the running task stops before its next record, after
				// the current one finishes.
				if (btnPause.getText().toString().equals(textPause)) {
					btnPause.setText(textResume);
					threadStatus = PAUSE_THREAD;

				} else if (btnPause.getText().toString().equals(textResume)) {
					btnPause.setText(textPause);
					threadStatus = RESUME_THREAD;
					onDataSynch();

				}
			}
		});
		btnStop = findViewById(R.id.btnStop);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop only finishes the activity.
				finish();

			}

		});
		// TO show data in list
		lstFDetails = findViewById(R.id.lstFileDetails);

		linemail = findViewById(R.id.linemail);
		btnRefresh = findViewById(R.id.imgRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh re-reads the uploaded-id file, so records whose ids were appended during
				// this session disappear from the rebuilt list.
				ClsDeclaration.showalldata = false;
				btnSynch.setVisibility(View.VISIBLE);
				hsRec = clsfn.readUploadedRec();
				showDataFiles(false);

			}
		});
		pgb = findViewById(R.id.pgbStatus);
		tvsyncStatus = findViewById(R.id.tvStatus);
		btnSynch = findViewById(R.id.btnSynch);
		btnSynch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ClsDeclaration.showalldata = false;
				int mTotalRec = 0;
				int mDeleteFiles = 0;
				// Delete Files not selected for synch operation
				for (int i = 0, mFileCount = synAdp.getCount(); i < mFileCount; i++) {
					// The record count is re-read for each file because earlier removals shrink
					// the list; the inner loop offsets its index with mDeleteRecInInnerLoop in the
					// same way.
					mTotalRec = mSynchRecordDetails.size();
					if (!mSynchFileDetails.get(i - mDeleteFiles)
							.getIsFileSelected()) {
						// Delete files from all the records
						for (int j = 0, mDeleteRecInInnerLoop = 0; j < mTotalRec; j++) {
							if (mSynchRecordDetails
									.get(j - mDeleteRecInInnerLoop).getFileName()
									.equals(mSynchFileDetails.get(i - mDeleteFiles)
											.getFileName())) {
								mSynchRecordDetails.remove((j - mDeleteRecInInnerLoop));
								mDeleteRecInInnerLoop++;
							}
						}

						// Delete the Files from Listview
						mSynchFileDetails.remove(i - mDeleteFiles);
						mDeleteFiles++;
					}

				}
				// The adapter holds mSynchFileDetails itself, so it only needs a refresh after the
				// removals.
				synAdp.notifyDataSetChanged();
				if (synAdp.getCount() > 0) {

					// check for connection
					if (new ClsFunction().hasInternetConnection(context)) {
						ClsDeclaration.pgbDlg.show();
						ClsDeclaration.pgbDlg
								.setMessage("Establishing connection to the server");
						ClsSQLConnection clss = new ClsSQLConnection();
						if (clss.connection(ClsSQLConnection.serverName,
								ClsSQLConnection.dbName, ClsSQLConnection.Uname,
								ClsSQLConnection.Pwd) == true) {
							blnMenuVisibility = false;
							invalidateOptionsMenu();

							// Defaults to "true", so the sync goes ahead when the Syncactive query
							// fails or returns no row for this device.
							String actve = "true";
							try {
								con = clssql.getConnObject(
										ClsSQLConnection.serverName,
										ClsSQLConnection.dbName,
										ClsSQLConnection.Uname,
										ClsSQLConnection.Pwd);

								// gdeviceId is parsed with Integer.parseInt, so it must be
								// numeric; a NumberFormatException is not handled by the
								// SQLException catch below.
								String strQuery = "Select Syncactive from "
										+ ClsDeclaration.projectName
										+ "_Reglap "
										+ " where device_id = '"
										+ Integer.parseInt(ClsDeclaration.gdeviceId)
										+ "'";
								ResultSet rs = con.createStatement()
										.executeQuery(strQuery);
								if (rs.next()) {

									actve = rs.getString("Syncactive");

								}
							} catch (SQLException e) {
								e.printStackTrace();
							}

							// Any casing of "true" passes; any other value stops the sync with a
							// dialog.
							if (actve.equalsIgnoreCase("True")) {

								// The action buttons are hidden while uploading, leaving only the
								// pause and stop bar.
								btnSynch.setVisibility(View.INVISIBLE);
								btnRefresh.setVisibility(View.INVISIBLE);
								btnSendData.setVisibility(View.INVISIBLE);
								linpause.setVisibility(View.VISIBLE);

								Date date = new Date();
								String loginTime = clsfn.mFormatDate(date,
										"dd-MMM-yyyy hh:mm:ss a");

								try {
									con = clssql.getConnObject(
											ClsSQLConnection.serverName,
											ClsSQLConnection.dbName,
											ClsSQLConnection.Uname,
											ClsSQLConnection.Pwd);
									// Marks the device's Reglap row as started. The fresh and
									// modified counts are concatenated into the SQL. The five ?
									// are bound in order: login time, centre, latitude, longitude,
									// address.
									String strUpdate = "update "
											+ ClsDeclaration.projectName
											+ "_Reglap set UplLoginTime = ?"
											+ " ,uplstatus = 'Sync Started', UplFreshRec ="
											+ ClsDeclaration.FreshCount
											+ ",UplModifiedRec = "
											+ ClsDeclaration.ModifyCount
											+ ", UplLogoutTime = '',UplCenter = ?"
											+ ", UplFileName = '', UplLatitude = ?"
											+ ", UplLogitude = ?"
											+ ", UplAddress = ?"
											+ ", Active = 'True' where device_id = '"
											+ Integer
													.parseInt(ClsDeclaration.gdeviceId)
											+ "'";
									
									
									prepareQuery(con, strUpdate, loginTime,
											ClsDeclaration.gcentreName,
											ClsDeclaration.lat,
											ClsDeclaration.lng,
											ClsDeclaration.gpsAddress)
											.executeUpdate();

								} catch (SQLException e) {
									e.printStackTrace();
								}

								// threadStatus must be RESUME_THREAD before the task starts, or
								// its loop sends nothing.
								threadStatus = RESUME_THREAD;
								// One progress step per selected file; onRecordSynch advances it
								// at each file's last record.
								pgb.setMax(synAdp.getCount());
								onDataSynch();

							} else {
								ClsDeclaration.pgbDlg.dismiss();
								// Reached when Syncactive holds anything other than true.
								createAlertDialog("Please Contact to vendor");

							}

						}else {
							Toast.makeText(
									getApplicationContext(),
									"Connection to the server failed.Please try again later",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								"Please connect to the Internet",
								Toast.LENGTH_LONG).show();
					}
				} else {

					tvsyncStatus.setText("No file selected to upload");
				}

			}

		});
		btnSendData = findViewById(R.id.button2);

		// The mail button is shown unless the flag is exactly "0"; showDataFiles applies the same
		// check.
		if (!ClsDeclaration.disablemailbtn.equals("0")) {

			btnSendData.setVisibility(View.VISIBLE);
		}
		// Builder reused on every click; message, icon and buttons are set again each time before
		// show.
		AlertDialog.Builder alert1 = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_DARK);
		alert1.setTitle(ClsDeclaration.projectName);

		btnSendData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert1.setMessage(ClsDeclaration.senddata1 + "\n\n"
						+ ClsDeclaration.senddata2 + "\n\n"
						+ ClsDeclaration.senddata3);

				alert1.setIcon(R.drawable.info);
				alert1.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								ClsDeclaration.isShowall = false;
								Intent i = new Intent(SynchActivity.this,
										DataSend.class);
								startActivity(i);

							}
						});
				alert1.setNegativeButton("No", null);

				alert1.setCancelable(false);
				alert1.show();
			}
		});

		// Accepts names ending in "xml" in any case; the check has no dot, so the suffix alone
		// decides.
		XMLFilter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase().endsWith("xml");
			}

		};
		// The static pgbDlg must already exist when onCreate runs, since it is dismissed here
		// before being replaced with one tied to this activity.
		ClsDeclaration.pgbDlg.dismiss();
		ClsDeclaration.pgbDlg = new ProgressDialog(SynchActivity.this);
		ClsDeclaration.pgbDlg.setMessage("Loading data files");
		ClsDeclaration.pgbDlg.show();
		// Waits half a second, then does the loading on the UI thread. The uploaded ids and the
		// distance document are read before showDataFiles uses them. The uploaded-records writer
		// is opened in append mode, and the synced-files document is loaded before any sync. SQL
		// preparation runs here when at least one file was found, else when All data lists one.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				runOnUiThread(new Runnable() {
					public void run() {

						hsRec = clsfn.readUploadedRec();
						readDistanceFile();
						try {
							fos = new FileOutputStream(new File(
									ClsDeclaration.uploadRerdDetail), true);
							bw = new BufferedWriter(new OutputStreamWriter(fos));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						createSynchFileDetails();
						showDataFiles(false);
						if (mSynchFileDetails.size() > 0) {
							ClsDeclaration.pgbDlg
									.setMessage("Preparing for data synchronization");
							ClsDeclaration.pgbDlg.show();
							preparingSQL();
							ClsDeclaration.pgbDlg.dismiss();
						}
					}
				});

				// Runs on the worker thread right after posting, without waiting for the UI
				// runnable; the runnable and showDataFiles dismiss the dialog themselves.
				ClsDeclaration.pgbDlg.dismiss();

			}
		}).start();

	}

	/**
	 * AsyncTask.execute must be called on the UI thread, so the worker only dismisses the dialog
	 * and posts the start back to the UI thread. Each call creates a new task that starts at
	 * RecordLoop.
	 */
	private void onDataSynch() {
		new Thread() {
			public void run() {
				ClsDeclaration.pgbDlg.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						new RecordUploadTask().execute("");// Task to upload
															// Records
					}
				});
			}
		}.start();
	}

	/**
	 * Sends records on a background thread. Its parameter is not read and its result is always
	 * true.
	 */
	class RecordUploadTask extends
			AsyncTask<Object, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			// Starts at RecordLoop so that a resumed task continues where the last one stopped. On
			// pause, RecordLoop points at the record not yet sent, so that record is sent first on
			// resume. RecordLoop follows each sent record, so a task that Resume starts while this
			// one still runs (AsyncTasks run one at a time) begins after this one's last record.
			for (int i = RecordLoop; i < mSynchRecordDetails.size(); i++) {
				// The DOM element of the record, kept from showDataFiles; it carries every tag
				// read by onRecordSynch and by the insert and update methods.
				Element element = mSynchRecordDetails.get(i).getnDataRow();
				if (threadStatus == RESUME_THREAD) {
					onRecordSynch(element, i);
					RecordLoop = i + 1;
				}else if(threadStatus==PAUSE_THREAD) {
					RecordLoop = i;
					break;
				}
			}

			return true;
		}

	}

	/**
	 * Sends one record on the task's thread and returns once the server work for that record is
	 * done. It decides whether to send, chooses InsertData or UpdateData, and at a file's last
	 * record writes totals and ids. List and label changes are posted to the UI thread and are not
	 * awaited. The head of mSynchFileDetails is taken as this record's file, which holds because
	 * files are removed from the head in record order.
	 */
	private void onRecordSynch(Element element, final int mCurrentRecIndex) {

		final String filePath = mSynchRecordDetails
				.get(mCurrentRecIndex).getFilePath();
		final String fileName = mSynchRecordDetails
				.get(mCurrentRecIndex).getFileName();
		final String xmlModifyTime = mSynchRecordDetails
				.get(mCurrentRecIndex).getXML_ModifyTime();
		final String centre = mSynchRecordDetails
				.get(mCurrentRecIndex).getmCenter();

		final boolean blnLastRec = mSynchRecordDetails.get(
				mCurrentRecIndex).isLastRecord();
		
		// At a file's first record the per-file counters restart and the datafile row is created
		// or refreshed. Its id is then used for every record of that file.
		if (mSynchRecordDetails.get(mCurrentRecIndex).isFirstRecord) {
			String distance = mSynchRecordDetails.get(mCurrentRecIndex)
					.getDistanceBWDay();
			ClsDeclaration.SCount = 0;
			ClsDeclaration.UCount = 0;
			XML_FILE_ID = InsertDatafile(filePath, xmlModifyTime, centre,
					distance);
		}

		// The success tag must exist; a "1" counts as successful, a "0" as unsuccessful, and any
		// other value in neither count.
		String success = element.getElementsByTagName(
				ClsDeclaration.fieldSuccess).item(0).getTextContent();

		if (success.equals("1")) {
			ClsDeclaration.SCount++;
		}
		if (success.equals("0")) {
			ClsDeclaration.UCount++;
		}

		String strRespid = element
				.getElementsByTagName(ClsDeclaration.fieldRespid).item(0)
				.getTextContent().toString();
		String strRespName = element
				.getElementsByTagName(ClsDeclaration.fieldRespName).item(0)
				.getTextContent().toString();
		final String strCentreName = element
				.getElementsByTagName(ClsDeclaration.fieldCentreName)
				.item(0).getTextContent().toString();

		String strUniqrespid = element
				.getElementsByTagName(ClsDeclaration.fieldUniqRespId)
				.item(0).getTextContent().toString();

		String ModStarttime = element
				.getElementsByTagName(
						ClsDeclaration.fieldModifiedStarttime).item(0)
				.getTextContent().toString();
		Connection cn = null;

		boolean blnUpdateR = false;
		// Looks up the Master row by respondent id, name, centre and unique id to get its stored
		// ModifiedTime and Full_Upload.
		String strQuery = "Select ModifiedTime,Full_Upload  from "
				+ ClsSQLConnection.dbName + ".dbo.["
				+ ClsDeclaration.SynchSQLTableName + "_Master]  where "
				+ ClsDeclaration.fieldRespid + " = ? and "
				+ ClsDeclaration.fieldRespName + " = ? and center = ? and "
				+ ClsDeclaration.fieldUniqRespId + "=?";
		try {
			cn = clssql.getConnObject(ClsSQLConnection.serverName,
					ClsSQLConnection.dbName, ClsSQLConnection.Uname,
					ClsSQLConnection.Pwd);
			ResultSet rs = prepareQuery(cn, strQuery, strRespid, strRespName,
					strCentreName, strUniqrespid).executeQuery();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd-MMM-yyyy hh:mm:ss a", Locale.UK);
			Date d1 = null;
			Date d2 = null;
			String fullUpl = "False";
			// To Check if the respondent record is old or has to be
			// inserted first time
			boolean nwRespondent = false;
			// nwRespondent means "send this record"; blnUpdateR, set when a Master row exists,
			// picks UpdateData over InsertData. No row means insert. A row with both times empty
			// is sent only when TBL2 has no row for the respondent. A row already marked
			// UploadStatus is skipped unless the server ModifiedTime is earlier than the record's
			// modified start time. Any other row is sent.
			if (rs.next()) {
				String dt1 = rs.getString(1);
				fullUpl = rs.getString("Full_Upload");

				// To check for Old Respondent coming for Realsynch
				if (dt1.equals("") & !ModStarttime.equals(""))
					nwRespondent = true;
				else if (dt1.equals("") & ModStarttime.equals("")) {
					// To check for old Respondent coming again
					String strQuery2 = "Select " + ClsDeclaration.fieldRespid
							+ "  from " + ClsSQLConnection.dbName
							+ ".dbo.[" + ClsDeclaration.SynchSQLTableName
							+ "_TBL2]  where "
							+ ClsDeclaration.fieldRespid + " = ? and "
							+ ClsDeclaration.fieldRespName
							+ " = ?  and "
							+ ClsDeclaration.fieldUniqRespId + "=?";
					// Reuses the first connection unless it has been closed.
					Connection cn2 = cn.isClosed() ? clssql
							.getConnObject(ClsSQLConnection.serverName,
									ClsSQLConnection.dbName,
									ClsSQLConnection.Uname,
									ClsSQLConnection.Pwd) : cn;
					ResultSet rs2 = prepareQuery(cn2, strQuery2, strRespid,
							strRespName, strUniqrespid).executeQuery();
					nwRespondent = !rs2.next();
				} else {
					if (fullUpl.equals(ClsDeclaration.UploadStatus)) {
						// Both times must be in "dd-MMM-yyyy hh:mm:ss a" with UK names. UpdateData
						// and InsertData store the record's modified start time as ModifiedTime,
						// so sending an unchanged record again gives d1 equal to d2, and it is
						// skipped. A ParseException jumps to the outer catch, which skips the
						// upload and the UI update for this record.
						d2 = sdf.parse(ModStarttime);
						d1 = sdf.parse(dt1);
						if (d1.compareTo(d2) >= 0) {
							nwRespondent = false;
						} else {
							nwRespondent = true;
						}
					} else {
						nwRespondent = true;
					}
				}

				blnUpdateR = true;
			} else {
				nwRespondent = true;
			}
			// Only the lookup used cn; the insert or update goes through the shared con.
			cn.close();

			boolean blnResult = false;
			if (nwRespondent) {
				if (blnUpdateR == false) {
					mSynchFileDetails.get(0).setsRespID(
							"Synchronizing record of "
									+ mSynchRecordDetails.get(mCurrentRecIndex)
											.getRespId());
					// InsertData and UpdateData return true on failure, so the fresh and modified
					// counters grow only when the send succeeded.
					blnResult = InsertData(element, strRespid, XML_FILE_ID,
							blnLastRec);
					if (blnResult == false) {
						ClsDeclaration.FreshCount++;
					}
				} else {
					mSynchFileDetails.get(0).setsRespID(
							"Updating record of "
									+ mSynchRecordDetails.get(mCurrentRecIndex)
											.getRespId());
					blnResult = UpdateData(element, strRespid, XML_FILE_ID,
							blnLastRec);
					if (blnResult == false) {
						ClsDeclaration.ModifyCount++;
					}
				}
			} else if (blnLastRec) {
				// A skipped last record still sends the rows queued for its file.
				try {
					for (PreparedStatement ps : arrLstPreparedStmt)
						for (int c : ps.executeBatch())
							if (c == Statement.EXECUTE_FAILED)
								mRespId = "";
				} catch (Exception e) {
					mRespId = "";
					e.printStackTrace();
				}
			}

			// Ids are written once per file, at its last record; with & both sides are evaluated,
			// which has no side effect here.
			if (!mRespId.equals("") & blnLastRec) {
				uploadedRecordDetails(mRespId);
				mRespId = "";
			}

			// Posted to the UI thread and not awaited, so the code after it, the datafile totals
			// and the progress update, can run before these UI changes.
			runOnUiThread(new Runnable() {
				public void run() {
					Animation slideOutRightAnim = AnimationUtils
							.loadAnimation(context,
									android.R.anim.slide_out_right);

					// Per-file bar: RecLen is the file's listed record count and RecNumber the
					// record's 1-based position among them.
					mSynchFileDetails.get(0).setMaxProgress(
							mSynchRecordDetails.get(mCurrentRecIndex)
									.getRecLen());
					mSynchFileDetails.get(0).setProgress(
							mSynchRecordDetails.get(mCurrentRecIndex)
									.getRecNumber());
					mSynchFileDetails.get(0).setFileStatus(
							"Record "
									+ mSynchRecordDetails.get(
											mCurrentRecIndex)
											.getRecNumber()
									+ " / "
									+ mSynchRecordDetails.get(
											mCurrentRecIndex).getRecLen());
					synAdp.notifyDataSetChanged();
					if (mSynchRecordDetails.get(mCurrentRecIndex)
							.isLastRecord()) {
						MediaPlayer mp = MediaPlayer.create(
								getApplicationContext(), R.raw.uploadsound);
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
						// Advances the file counter and shows the next file number. Example with 3
						// files: after the first completes the progress is 1 and the text reads
						// "File 2 of 3". After the last, the text is replaced by the success
						// message below.
						pgb.setProgress(pgb.getProgress() + 1);
						tvsyncStatus.setText("File "
								+ (pgb.getProgress() + 1) + " of "
								+ pgb.getMax() + " Total:"
								+ (ClsDeclaration.FreshCount + ClsDeclaration.ModifyCount));
						// getChildAt(0) is the top visible row, which shows the head file while
						// uploads run.
						lstFDetails.getChildAt(0).startAnimation(
								slideOutRightAnim);
						// Removing the head makes the next file index 0 for the following record.
						mSynchFileDetails.remove(0);
						synAdp.notifyDataSetChanged();
						try {
							// Adds an element named projectName_fileName whose text is the file's
							// modify time, then rewrites the whole synced-files document. Any
							// failure here, including an XML-invalid element name, is caught and
							// printed.
							Element root = docSynchedFileDetails
									.getDocumentElement();
							Element xmlElement = docSynchedFileDetails
									.createElement(ClsDeclaration.projectName
											+ "_" + fileName);
							xmlElement.setTextContent(xmlModifyTime);
							root.appendChild(xmlElement);
							DOMSource domSource = new DOMSource(
									docSynchedFileDetails);
							Transformer transformer = TransformerFactory
									.newInstance().newTransformer();
							StreamResult sr = new StreamResult(new File(
									ClsDeclaration.SynchedFilePath));
							transformer.transform(domSource, sr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// All selected files are done: the summary is shown and spoken, the writer is
					// closed, and the Reglap row is marked finished.
					if (mSynchFileDetails.size() == 0) {
						relSynchDetails.setVisibility(View.VISIBLE);
						Typewriter tw = findViewById(R.id.twFresh);
						tw.animateText(ClsDeclaration.FreshCount + "");
						tw.setCharacterDelay(50);
						Typewriter tw2 = findViewById(R.id.twModified);
						tw2.animateText(ClsDeclaration.ModifyCount + "");
						tw2.setCharacterDelay(150);
						String strText = "Data Synchronized successfully. Fresh "
								+ ClsDeclaration.FreshCount
								+ " Modified "
								+ ClsDeclaration.ModifyCount;
						ttobj.speak(strText, TextToSpeech.QUEUE_FLUSH,
								null);
						try {
							bw.close();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						relSynchDetails.startAnimation(slideOutRightAnim);
						Typewriter tw1 = findViewById(R.id.typewriter1);
						tw1.setVisibility(View.VISIBLE);
						tw1.setCharacterDelay(150);
						Date dt = Calendar.getInstance().getTime();
						tw1.animateText("SYNCH DETAIL As on "
								+ clsfn.mFormatDate(dt,
										"dd-MMM-yyyy hh:mm:ss a")
								+ "\nfrom Device Id-"
								+ ClsDeclaration.gdeviceId);
						tvsyncStatus.setText("Data Synchronized successfully");
						linpause.setVisibility(View.INVISIBLE);
						Connection cn = clssql.getConnObject(
								ClsSQLConnection.serverName,
								ClsSQLConnection.dbName,
								ClsSQLConnection.Uname,
								ClsSQLConnection.Pwd);

						Date date = new Date();
						String logoutTime = clsfn.mFormatDate(date,
								"dd-MMM-yyyy hh:mm:ss a");

						// Final Reglap update. The bound values are the last file's name with
						// ".xml" appended and the logout time, and the row's Active flag is set to
						// False.
						Query = "update "
								+ ClsDeclaration.projectName
								+ "_Reglap set UplFileName = ?"
								+ " ,UplLogoutTime = ?"
								+ ", Active = 'False' ,uplstatus = "
								+ "'Sync Finished', UplFreshRec ="
								+ ClsDeclaration.FreshCount
								+ ",UplModifiedRec = "
								+ ClsDeclaration.ModifyCount
								+ " where device_id = '"
								+ Integer
										.parseInt(ClsDeclaration.gdeviceId)
								+ "'";
						try {
							prepareQuery(cn, Query,
									ClsDeclaration.projectName + "_"
											+ fileName + ".xml",
									logoutTime).executeUpdate();

						} catch (SQLException e) {
							e.printStackTrace();
						}
						// Sync completed: clear today's quota flag
						if (ClsDeclaration.isQuotaCheckOn) {
							// The quota flag is keyed by today's date in dtPattern. Only a "true"
							// value is flipped to "false", and the properties are written back
							// whether or not anything changed.
							File file = new File(
									ClsDeclaration.settingIni);
							Properties props = new Properties();
							if (file.exists() == true) {
								String strDate;
								Date d = Calendar.getInstance().getTime();
								strDate = clsfn.mFormatDate(d,
										ClsDeclaration.dtPattern);

								props = clsfn
										.ReadIniProps(ClsDeclaration.settingIni);
								String strValue = (String) props
										.get(strDate);

								if ("true".equals(strValue)) {
									props.put(strDate, "false");
								}

								clsfn.writeToIniFile(props,
										ClsDeclaration.settingIni);
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Per-file totals on the datafile row matched by the file's full path, the same value
		// InsertDatafile stored as XML_Name. Example: SCount 7 and UCount 3 give Total 10,
		// Successful 7, Unsuccessful 3, Upload_count 10. A failure returns early and skips the
		// progress update below.
		if (blnLastRec) {
			try {
				String strUpdate = "Update ["
						+ ClsDeclaration.SynchSQLTableName
						+ "_datafile] set Total="
						+ (ClsDeclaration.SCount + ClsDeclaration.UCount)
						+ ",Successful=" + ClsDeclaration.SCount
						+ ",Unsuccessful=" + ClsDeclaration.UCount
						+ ",Upload_count="
						+ (ClsDeclaration.SCount + ClsDeclaration.UCount)
						+ " where XML_Name=?";
				prepareQuery(clssql.getConnObject(ClsSQLConnection.serverName,
						ClsSQLConnection.dbName, ClsSQLConnection.Uname,
						ClsSQLConnection.Pwd), strUpdate, filePath)
						.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			// Progress update for a file that is not the last one; the final Reglap update happens
			// in the UI runnable above. The record list tells the last file on this thread, as the
			// UI runnable may not have removed this file yet.
			if (blnLastRec & mCurrentRecIndex + 1 < mSynchRecordDetails.size()) {
				// pgb values are read on this thread, so they reflect whatever the posted UI
				// runnables have set so far.
				String strUpdate = "update "
						+ ClsDeclaration.projectName
						+ "_Reglap set UplFileName = ?"
						+ " ,uplStatus = 'Upload File "
						+ pgb.getProgress()
						+ " of "
						+ pgb.getMax()
						+ "',"
						+ "UplFreshRec ="
						+ ClsDeclaration.FreshCount
						+ ",UplModifiedRec = "
						+ ClsDeclaration.ModifyCount
						+ " where device_id = '"
						+ Integer.parseInt(ClsDeclaration.gdeviceId) + "'";
				try {
					// con must not be null here; the Synch button path and InsertDatafile assign
					// it before any record is sent.
					if (con.isClosed())
						con = clssql.getConnObject(
								ClsSQLConnection.serverName,
								ClsSQLConnection.dbName,
								ClsSQLConnection.Uname,
								ClsSQLConnection.Pwd);
					prepareQuery(con, strUpdate,
							ClsDeclaration.projectName + "_" + fileName
									+ ".xml").executeUpdate();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the respondent's Master row, deletes its old child rows at once, and queues fresh
	 * child rows in the shared prepared inserts. The queued rows run only at the file's last
	 * record. The return value is true on failure; on success the respondent id is appended to
	 * mRespId.
	 */
	private boolean UpdateData(Element element, String strRespid,
			int xmlFileId, boolean blnLastRec) {
		boolean blnResult = false;

		String strRespName = element
				.getElementsByTagName(ClsDeclaration.fieldRespName).item(0)
				.getTextContent().toString();
		String strUniqrespid = element
				.getElementsByTagName(ClsDeclaration.fieldUniqRespId).item(0)
				.getTextContent().toString();
		String ModStarttime = element
				.getElementsByTagName(ClsDeclaration.fieldModifiedStarttime)
				.item(0).getTextContent().toString();
		String ModEndTime = element
				.getElementsByTagName(ClsDeclaration.fieldModifiedEndTime)
				.item(0).getTextContent().toString();

		String strTL_Code = element
				.getElementsByTagName(ClsDeclaration.fieldTl_Code).item(0)
				.getTextContent().toString();
		String strTL_Name = element
				.getElementsByTagName(ClsDeclaration.fieldTL_Name).item(0)
				.getTextContent().toString();
		String strInterviewer_Code = element
				.getElementsByTagName(ClsDeclaration.fieldInterviewer_Code)
				.item(0).getTextContent().toString();
		String strInterviewer_Name = element
				.getElementsByTagName(ClsDeclaration.fieldInterviewerName)
				.item(0).getTextContent().toString();

		String strCompName = element.getElementsByTagName("CompName").item(0)
				.getTextContent().toString();
		String strSuccess = element
				.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0)
				.getTextContent().toString();
		String strStartime = element
				.getElementsByTagName(ClsDeclaration.fieldStartTime).item(0)
				.getTextContent().toString();
		String strEndTime = element
				.getElementsByTagName(ClsDeclaration.fieldEndTime).item(0)
				.getTextContent().toString();
		String InterviewDate = element
				.getElementsByTagName("Interview_Date").item(0)
				.getTextContent().toString();
		Date d = Calendar.getInstance().getTime();
		String uploadDate = clsfn.mFormatDate(d, "dd-MMM-yyyy hh:mm:ss a");
		// One statement that updates the Master row and then selects its AUTO_RESP_ID, which
		// becomes parameter 1 of every child insert. The record's modified start time is bound to
		// both ModStartTime and ModifiedTime; the later skip check in onRecordSynch compares
		// against that value.
		String Query = "Update ["
				+ ClsDeclaration.SynchSQLTableName
				+ "_Master] set Respondent_Name=?"
				+ ", TL_Id=?"
				+ ", TL_Name=?"
				+ ", Intrviewer_Id=?"
				+ ", Intrviewer_Name=?"
				+ ", uploadDate=convert(datetime, ? ,103)"
				+ " ,successful=?"
				+ ", StarTime=?"
				+ ", EndTime=?"
				+ ", ModStartTime=?"
				+ ", ModEndTime=?"
				+ ", ModifiedTime=?"
				+ ", InterviewDate=convert(datetime, ? ,103)"
				+ ", laptopname=? " + ",Upload_DevID=?";
		Query += " where " + ClsDeclaration.fieldRespid + "=? and "
				+ ClsDeclaration.fieldUniqRespId + "=?" + " and "
				+ ClsDeclaration.fieldRespName + "=?";
		Query += " select AUTO_RESP_ID from ["
				+ ClsDeclaration.SynchSQLTableName + "_Master] where "
				+ ClsDeclaration.fieldRespid + "=? "
				+ "and " + ClsDeclaration.fieldUniqRespId + "=? and "
				+ ClsDeclaration.fieldRespName + "=?";
		int id = 0;
		PreparedStatement ps;
		String strInsertCol = "";
		boolean blnLastInsert = false;
		boolean blnInsertLastRec = false;
		try {
			if (con.isClosed())
				con = clssql.getConnObject(ClsSQLConnection.serverName,
						ClsSQLConnection.dbName, ClsSQLConnection.Uname,
						ClsSQLConnection.Pwd);
			// Twenty-one values in ? order: fifteen for the SET list, then respondent id, unique
			// id and name twice, once for the update's WHERE and once for the select.
			ResultSet rset = prepareQuery(con, Query, strRespName, strTL_Code,
					strTL_Name, strInterviewer_Code, strInterviewer_Name,
					uploadDate, strSuccess, strStartime, strEndTime,
					ModStarttime, ModEndTime, ModStarttime, InterviewDate,
					strCompName, ClsDeclaration.gdeviceId, strRespid,
					strUniqrespid, strRespName, strRespid, strUniqrespid,
					strRespName).executeQuery();
			rset.next();
			id = rset.getInt(1);
			int[] cnt = null;
			// arrSQLTables and arrLstPreparedStmt must have the same order, since entry i of each
			// is paired here.
			for (int i = 0; i < arrSQLTables.size(); i++) {
				String strTblName = ClsDeclaration.SynchSQLTableName + "_"
						+ arrSQLTables.get(i);
				String strCheck = "if exists(select * from ["
						+ ClsDeclaration.SynchSQLTableName + "_"
						+ arrSQLTables.get(i) + "" + "] where "
						+ ClsDeclaration.fieldRespid + "=? and "
						+ ClsDeclaration.fieldUniqRespId + "=?"
						+ " and " + ClsDeclaration.fieldRespName + "=?) ";
				// The delete runs immediately for each child table, while the inserts that replace
				// those rows stay queued until the file's last record.
				strCheck = strCheck + "delete from "
						+ ClsDeclaration.SynchSQLTableName + "_"
						+ arrSQLTables.get(i) + " where "
						+ ClsDeclaration.fieldRespid + "=?"
						+ " and " + ClsDeclaration.fieldUniqRespId + "=?"
						+ " and " + ClsDeclaration.fieldRespName + "=?";
				if (con.isClosed())
					con = clssql.getConnObject(ClsSQLConnection.serverName,
							ClsSQLConnection.dbName, ClsSQLConnection.Uname,
							ClsSQLConnection.Pwd);
				prepareQuery(con, strCheck, strRespid, strUniqrespid,
						strRespName, strRespid, strUniqrespid, strRespName)
						.executeUpdate();
				ps = arrLstPreparedStmt.get(i);
				ps.setInt(1, id);
				strInsertCol = hsInsertQuery.get(strTblName) + mFixedColumn;
				// The column list matches the insert built by readStructure. Example: "[q1],[q2],"
				// plus "F1" splits into three names, stripped of brackets to q1, q2 and F1, and
				// bound to parameters 2, 3 and 4.
				String[] strcol = strInsertCol.split(",");
				String strCol = "";
				String strValue = "";
				for (int a = 0; a < strcol.length; a++) {
					strCol = strcol[a];
					strCol = strCol.replace("[", "");
					strCol = strCol.replace("]", "");

					// tags missing in the record are sent as empty values
					if (element.getElementsByTagName(strCol) != null)
						if (element.getElementsByTagName(strCol).item(0) != null)
							strValue = element.getElementsByTagName(strCol)
									.item(0).getTextContent();
						else
							strValue = "";
					else
						strValue = "";

					// Checks the column list, not the record's tags: any child table with a
					// fieldEndRec column marks the respondent as fully uploaded below.
					if (strCol.equals(ClsDeclaration.fieldEndRec))
						blnInsertLastRec = true;
					// parameter 1 is Auto_Resp_Id
					ps.setString(a + 2, strValue);
				}
				// Rows build up in each table's batch across all records of a file and are sent
				// together when blnLastRec is true.
				ps.addBatch();
				if (blnLastRec) {
					blnLastInsert = true;
					cnt = ps.executeBatch();
					for (int j = 0; j < cnt.length; j++) {
						if (cnt[j] == Statement.EXECUTE_FAILED) {
							blnResult = true;
							mRespId = "";
							break;
						}
					}
				}
			}
			// Sets Full_Upload to UploadStatus, which onRecordSynch later compares to decide
			// whether to skip a respondent.
			if (blnInsertLastRec) {
				Query = "update ["
						+ ClsDeclaration.SynchSQLTableName
						+ "_Master] set Full_Upload= '"
						+ ClsDeclaration.UploadStatus + "'";
				Query += " where " + ClsDeclaration.fieldRespid + " = ? "
						+ " and "
						+ ClsDeclaration.fieldUniqRespId + "=?"
						+ " and " + ClsDeclaration.fieldRespName
						+ "=?";
				if (con.isClosed())
					con = clssql.getConnObject(ClsSQLConnection.serverName,
							ClsSQLConnection.dbName, ClsSQLConnection.Uname,
							ClsSQLConnection.Pwd);
				prepareQuery(con, Query, strRespid, strUniqrespid, strRespName)
						.executeUpdate();
			}
			// With no child tables no batch runs, so a last record counts as a failure.
			if (cnt == null & blnLastRec)
				blnResult = true;
			// A failed last-record batch drops every id gathered for the file, not only this one.
			if (blnLastInsert & blnResult)
				mRespId = "";
		} catch (Exception e) {
			// If the exception came after a last-record batch began, the file's gathered ids are
			// dropped; on an earlier record only this record's id is left out.
			if (blnLastInsert)
				mRespId = "";
			blnResult = true;
			e.printStackTrace();

		}
		if (!blnResult)
			mRespId += strRespid + "\n";// resp ids of uploaded records

		return blnResult;
	}

	/**
	 * Inserts a new Master row and queues the respondent's child rows, following the same delete,
	 * batch and Full_Upload steps as UpdateData and returning true on failure.
	 */
	private boolean InsertData(Element element, String strRespid,
			int xmlFileId, boolean blnLastRec) {
		boolean blnResult = false;
		String strRespName = element
				.getElementsByTagName(ClsDeclaration.fieldRespName).item(0)
				.getTextContent().toString();
		String strCenterName = element
				.getElementsByTagName(ClsDeclaration.fieldCentreName).item(0)
				.getTextContent().toString();
		String strUniqrespid = element
				.getElementsByTagName(ClsDeclaration.fieldUniqRespId).item(0)
				.getTextContent().toString();
		String ModStarttime = element
				.getElementsByTagName(ClsDeclaration.fieldModifiedStarttime)
				.item(0).getTextContent().toString();
		String ModEndTime = element
				.getElementsByTagName(ClsDeclaration.fieldModifiedEndTime)
				.item(0).getTextContent().toString();

		String strTL_Code = element
				.getElementsByTagName(ClsDeclaration.fieldTl_Code).item(0)
				.getTextContent().toString();
		String strTL_Name = element
				.getElementsByTagName(ClsDeclaration.fieldTL_Name).item(0)
				.getTextContent().toString();
		String strInterviewer_Code = element
				.getElementsByTagName(ClsDeclaration.fieldInterviewer_Code)
				.item(0).getTextContent().toString();
		String strInterviewer_Name = element
				.getElementsByTagName(ClsDeclaration.fieldInterviewerName)
				.item(0).getTextContent().toString();

		String strCompName = element.getElementsByTagName("CompName").item(0)
				.getTextContent().toString();
		String strSuccess = element
				.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0)
				.getTextContent().toString();
		String strStartime = element
				.getElementsByTagName(ClsDeclaration.fieldStartTime).item(0)
				.getTextContent().toString();
		String strEndTime = element
				.getElementsByTagName(ClsDeclaration.fieldEndTime).item(0)
				.getTextContent().toString();
		String InterviewDate = element
				.getElementsByTagName("Interview_Date").item(0)
				.getTextContent().toString();
		Date d = Calendar.getInstance().getTime();
		String UploadDate = clsfn.mFormatDate(d, "dd-MMM-yyyy hh:mm:ss a");
		String UploadDate1 = clsfn.mFormatDate(d, "dd-MMM-yyyy");
		String Upload_DevID = element
				.getElementsByTagName(ClsDeclaration.fieldDeviceId).item(0)
				.getTextContent().toString();
		// Column and value lists line up position by position: Xml_file_ID takes the literal file
		// id, and Full_Upload starts as an empty string, set later only through the fieldEndRec
		// check.
		String strQuery = " Insert into ["
				+ ClsDeclaration.SynchSQLTableName
				+ "_Master] ("
				+ ClsDeclaration.fieldRespid
				+ " ,"
				+ ClsDeclaration.fieldUniqRespId
				+ ","
				+ ClsDeclaration.fieldRespName
				+ ""
				+ " , center ,"
				+ "TL_Id,"
				+ "TL_Name,"
				+ "Intrviewer_Id,"
				+ "Intrviewer_Name"
				+ " , laptopname"
				+ " ,uploadDate,"
				+ "successful";
		strQuery += ",ModifiedTime";
		strQuery += ",Xml_file_ID";
		strQuery += ",Full_Upload,StarTime,EndTime,ModStartTime,ModEndTime";
		strQuery += "" + ",InterviewDate,Upload_Date1,Upload_DevID,Data_Device_ID"
				+ ")";
		strQuery += "values" + "(?,?,?,?,?,?,?,?,?"
				+ ",convert(datetime, ? ,103)" + "  , ?";
		strQuery += ",?";
		strQuery += ",'" + xmlFileId + "'";
		String fileUploadComp = ",''" + ",?,?,?,?";
		String fileUploadComp2 = ",convert(datetime, ? ,103),?,?";
		String fileUploadComp3 = ",?";
		strQuery += fileUploadComp + fileUploadComp2 + fileUploadComp3
				+ ") Select @@identity as 'ident'";
		int id = 0;
		PreparedStatement ps;
		String strInsertCol = "";
		boolean blnLastInsert = false;
		boolean blnInsertLastRec = false;
		int[] cnt = null;
		try {
			if (con.isClosed())
				con = clssql.getConnObject(ClsSQLConnection.serverName,
						ClsSQLConnection.dbName, ClsSQLConnection.Uname,
						ClsSQLConnection.Pwd);
			// Twenty values in ? order. The record's modified start time goes to both ModifiedTime
			// and ModStartTime. The device's gdeviceId goes to Upload_DevID, and the record's own
			// device-id tag, held in the local named Upload_DevID, goes to Data_Device_ID.
			ResultSet rset = prepareQuery(con, strQuery, strRespid,
					strUniqrespid, strRespName, strCenterName, strTL_Code,
					strTL_Name, strInterviewer_Code, strInterviewer_Name,
					strCompName, UploadDate, strSuccess, ModStarttime,
					strStartime, strEndTime, ModStarttime, ModEndTime,
					InterviewDate, UploadDate1, ClsDeclaration.gdeviceId,
					Upload_DevID).executeQuery();
			rset.next();
			// @@identity from the batch's select is the new Master row's Auto_Resp_id, bound as
			// parameter 1 of each child insert.
			id = rset.getInt(1);

			for (int i = 0; i < arrSQLTables.size(); i++) {
				String strTblName = ClsDeclaration.SynchSQLTableName + "_"
						+ arrSQLTables.get(i);

				String strCheck = "if exists(select * from ["
						+ ClsDeclaration.SynchSQLTableName + "_"
						+ arrSQLTables.get(i) + "" + "] where "
						+ ClsDeclaration.fieldRespid + "=? and "
						+ ClsDeclaration.fieldUniqRespId + "=?"
						+ " and " + ClsDeclaration.fieldRespName + "=?) ";
				strCheck = strCheck + "delete from "
						+ ClsDeclaration.SynchSQLTableName + "_"
						+ arrSQLTables.get(i) + " where "
						+ ClsDeclaration.fieldRespid + "=?"
						+ " and " + ClsDeclaration.fieldUniqRespId + "=?"
						+ " and " + ClsDeclaration.fieldRespName + "=?";

				if (con.isClosed())
					con = clssql.getConnObject(ClsSQLConnection.serverName,
							ClsSQLConnection.dbName, ClsSQLConnection.Uname,
							ClsSQLConnection.Pwd);
				prepareQuery(con, strCheck, strRespid, strUniqrespid,
						strRespName, strRespid, strUniqrespid, strRespName)
						.executeUpdate();
				ps = arrLstPreparedStmt.get(i);
				ps.setInt(1, id);
				strInsertCol = hsInsertQuery.get(strTblName) + mFixedColumn;
				String[] strcol = strInsertCol.split(",");
				String strCol = "";
				String strValue = "";
				for (int a = 0; a < strcol.length; a++) {
					strCol = strcol[a];
					strCol = strCol.replace("[", "");
					strCol = strCol.replace("]", "");

					if (element.getElementsByTagName(strCol) != null)
						if (element.getElementsByTagName(strCol).item(0) != null)
							strValue = element.getElementsByTagName(strCol)
									.item(0).getTextContent();
						else
							strValue = "";
					else
						strValue = "";
					if (strCol.equals(ClsDeclaration.fieldEndRec)) {
						blnInsertLastRec = true;
					}
					// parameter 1 is Auto_Resp_Id
					ps.setString(a + 2, strValue);
				}
				ps.addBatch();
				if (blnLastRec) {
					blnLastInsert = true;
					cnt = ps.executeBatch();
					for (int j = 0; j < cnt.length; j++) {
						if (cnt[j] == Statement.EXECUTE_FAILED) {
							blnResult = true;
							mRespId = "";
							break;
						}
					}
				}
			}
			if (blnInsertLastRec) {
				String Query1 = "update ["
						+ ClsDeclaration.SynchSQLTableName
						+ "_Master] set Full_Upload= '"
						+ ClsDeclaration.UploadStatus + "'";
				Query1 += " where " + ClsDeclaration.fieldRespid + " = ? "
						+ " and "
						+ ClsDeclaration.fieldUniqRespId + "=?"
						+ " and " + ClsDeclaration.fieldRespName
						+ "=?";
				if (con.isClosed())
					con = clssql.getConnObject(ClsSQLConnection.serverName,
							ClsSQLConnection.dbName, ClsSQLConnection.Uname,
							ClsSQLConnection.Pwd);
				prepareQuery(con, Query1, strRespid, strUniqrespid, strRespName)
						.executeUpdate();
			}
			if (cnt == null & blnLastRec)
				blnResult = true;
			if (blnLastInsert & blnResult == true)
				mRespId = "";
		} catch (Exception e) {

			if (blnLastInsert)
				mRespId = "";
			blnResult = true;
			e.printStackTrace();
		}

		if (!blnResult)
			mRespId += strRespid + "\n";// resp ids of uploaded records

		return blnResult;
	}

	/**
	 * Finds the datafile row for this path and centre, updating its modify time if one exists, or
	 * inserts one otherwise. Either way the row's Auto_File_Id is returned, and a metadata row is
	 * added for that id. On any failure it returns 0, and uploadMetaData still runs with 0.
	 */
	private int InsertDatafile(String strXMLName, String strXMLModifyTime,
			String center, String distance) {
		int autofile_id = 0;
		Date dt = Calendar.getInstance().getTime();
		String strUploadDate = clsfn.mFormatDate(dt, "dd-MMM-yyyy hh:mm:ss a");
		// Both branches return a column named Auto_File_Id: select * in the update branch and the
		// @@identity alias in the insert branch.
		Query = "if exists(select * from ["
				+ ClsDeclaration.SynchSQLTableName + "_datafile] "
				+ "where xml_name=? and center=?"
				+ ")";
		Query += "begin update ["
				+ ClsDeclaration.SynchSQLTableName
				+ "_datafile] set XML_Modify_Time=?"
				+ "  where xml_name=? and center=?";
		Query += " select * from ["
				+ ClsDeclaration.SynchSQLTableName + "_datafile] where xml_name="
				+ "? and center=? end else ";

		Query += "Insert into " + ClsSQLConnection.dbName + ".dbo.["
				+ ClsDeclaration.SynchSQLTableName + "_datafile]"
				+ "(Project_Id,XML_Name,XML_Modify_Time,Upload_Time,Laptop_Name,Center,Laptop_Id,Uploaded_Comp,Distance) values";
		Query += "('" + prjID + "',?,?"
				+ ",";
		Query += "convert(datetime,?,103)";
		Query += ",?,"
				+ "?";
		Query += ",?";
		Query += ",?,?)"
				+ " Select @@identity as 'Auto_File_Id'";

		// Replaces the shared con with a fresh connection; later methods reuse it.
		con = clssql.getConnObject(ClsSQLConnection.serverName,
				ClsSQLConnection.dbName, ClsSQLConnection.Uname,
				ClsSQLConnection.Pwd);
		try {
			// Fifteen values: path and centre for the check, modify time, path and centre for the
			// update, path and centre for the select, then path, modify time, upload time, device
			// name, centre, gdeviceId, device name again and distance for the insert.
			ResultSet rset = prepareQuery(con, Query, strXMLName, center,
					strXMLModifyTime, strXMLName, center, strXMLName, center,
					strXMLName, strXMLModifyTime, strUploadDate, Build.DEVICE,
					center, ClsDeclaration.gdeviceId, Build.DEVICE, distance)
					.executeQuery();
			rset.next();
			autofile_id = rset.getInt("Auto_File_Id");
		} catch (Exception e) {
			e.printStackTrace();
			autofile_id = 0;
		}
		uploadMetaData(autofile_id);
		return autofile_id;
	}

	/**
	 * Builds each child table's column and value lists from the interview details asset, then
	 * prepares one insert per table. Its first two lines are skipped, and each later line must
	 * have at least two tab-separated fields, the second being the field name; a shorter line
	 * throws and the catch leaves arrLstPreparedStmt unset.
	 */
	private void readStructure() {
		try {
			InputStream stream = getAssets().open(
					ClsDeclaration.interviewDetails);
			InputStreamReader inputStream = new InputStreamReader(stream);
			BufferedReader buff = new BufferedReader(inputStream);
			String line = buff.readLine();
			int linecnt = 0;
			while (line != null) {
				if (linecnt > 1) {
					String mFieldName = line.split("\t")[1];
					boolean isFixed = false;
					// Mapped fields are added in brackets to their table's lists, in file order.
					if (hsMapSQLSynchStruct.containsKey(mFieldName)) {
						SQLSynchStructure clsSQLSynchStruct = hsMapSQLSynchStruct
								.get(mFieldName);
						String mTableName = clsSQLSynchStruct.getmTableName();
						if (hsInsertQuery.containsKey(mTableName)) {
							String strQ = hsInsertQuery.get(mTableName) + "["
									+ clsSQLSynchStruct.getmFieldName() + "],";
							String strVal = hsInsertValuesQuery.get(mTableName)
									+ "?,";
							hsInsertQuery.put(mTableName, strQ);
							hsInsertValuesQuery.put(mTableName, strVal);
						} else {
							String strQ = "["
									+ clsSQLSynchStruct.getmFieldName() + "],";
							String strVal = "?,";
							hsInsertQuery.put(mTableName, strQ);
							hsInsertValuesQuery.put(mTableName, strVal);
						}
					} else {
						// Check for field in Fixedcolumn Arrays
						isFixed = mArrFixedCol != null ? Arrays.asList(
								mArrFixedCol)
								.indexOf(mFieldName) > -1 ? true : false
								: false;
						String mTblName = ClsDeclaration.SynchSQLTableName
								+ "_" + missedTagTbl;
						String strQ = "";
						String strVal = "?,";
						if (!isFixed) {
							if (hsInsertQuery.containsKey(mTblName)) {
								strQ = hsInsertQuery.get(mTblName)
										+ mFieldName + ",";
								strVal = hsInsertValuesQuery.get(mTblName)
										+ "?,";
							} else {
								strQ = mFieldName + ",";
							}
						} else {
							// a fixed field keeps the Missing columns listed before it
							boolean blnListed = hsInsertQuery.containsKey(mTblName);
							strQ = blnListed ? hsInsertQuery.get(mTblName) : "";
							strVal = blnListed ? hsInsertValuesQuery.get(mTblName) : "";
						}
						// The Missing key is stored even when only fixed fields reached this
						// branch, in which case its lists stay empty.
						hsInsertQuery.put(mTblName, strQ);
						hsInsertValuesQuery.put(mTblName, strVal);
					}
				}
				line = buff.readLine();
				linecnt++;
			}
			if (con.isClosed())
				con = clssql.getConnObject(ClsSQLConnection.serverName,
						ClsSQLConnection.dbName, ClsSQLConnection.Uname,
						ClsSQLConnection.Pwd);
			// New Missing columns must exist on the server before the Missing insert is prepared.
			if (hsInsertQuery.containsKey(ClsDeclaration.SynchSQLTableName
					+ "_" + missedTagTbl)) {
				createMissingTagsTable();
			}
			arrLstPreparedStmt = new ArrayList<PreparedStatement>();
			String strTblName = "";
			String strInsert = "";
			String strValue = "";

			// The loop count comes from hsInsertQuery while names come from arrSQLTables, so each
			// table in arrSQLTables needs an entry.
			for (int i = 0; i < hsInsertQuery.size(); i++) {
				strTblName = ClsDeclaration.SynchSQLTableName + "_"
						+ arrSQLTables.get(i);
				strInsert = hsInsertQuery.get(strTblName) + mFixedColumn;
				strValue = hsInsertValuesQuery.get(strTblName) + mFixedValueCol;
				// Example continuing the one above, with F1 as the only fixed column: "insert into
				// [T_A](Auto_Resp_Id,[q1],F1)Values(?,?,?)". The value list is the per-field "?"
				// marks, the fixed marks, and a final ",?", one per listed column.
				strInsert = "insert into "
						+ "["
						+ strTblName
						+ "](Auto_Resp_Id,"
						+ strInsert + ")"
						+ "Values(" + strValue + ",?)";

				PreparedStatement ps = con.prepareStatement(strInsert);

				arrLstPreparedStmt.add(i, ps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one Metadata row per datafile id if none exists yet, storing device id, device name,
	 * ANDROID_ID, coordinates and address. The id is written literally into the SQL.
	 */
	private void uploadMetaData(int autofile_id) {
		try {
			String Str_DeviceId = "", Str_DeviceName = "", mAndroidId = "", mLatitude = "", mLongitude = "";
			Str_DeviceId = ClsDeclaration.gdeviceId;
			Str_DeviceName = Build.DEVICE;
			mAndroidId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			mLatitude = ClsDeclaration.lat;
			mLongitude = ClsDeclaration.lng;
			String str_RoadAddress = ClsDeclaration.gpsAddress;
			ClsSQLConnection clssql = new ClsSQLConnection();
			Connection cn = clssql.getConnObject(ClsSQLConnection.serverName,
					ClsSQLConnection.dbName, ClsSQLConnection.Uname,
					ClsSQLConnection.Pwd);
			String Query = "if not exists(select * from ["
					+ ClsDeclaration.SynchSQLTableName
					+ "_Metadata] where Auto_File_ID =" + autofile_id + ")";
			Query += " insert into ["
					+ ClsDeclaration.SynchSQLTableName
					+ "_Metadata](Auto_File_Id,Device_Id,Device_Name,Device_No,Latitude,Longitude,Upload_Add)";
			Query += "values(" + autofile_id + ",?,?,?,?,?,?)";
			prepareQuery(cn, Query, Str_DeviceId, Str_DeviceName, mAndroidId,
					mLatitude, mLongitude, str_RoadAddress).executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prepares SQL to be used for Synchronization
	 */
	private void preparingSQL() {
		// Order matters: CreateTable runs createDataTable, which fills arrSQLTables and opens con.
		// createDataColumns needs both, and it fills the fixed columns and field map that
		// readStructure needs. These steps append to mFixedColumn and hsInsertQuery, so the menu
		// path calls this only while arrSQLTables is still null.
		CreateTable();
		createDataColumns();
		readStructure();
	}

	/**
	 * Creates the Projects, Master, datafile, child and Metadata tables, each guarded by "if not
	 * exists" so repeated runs leave existing tables alone. It also makes sure this project has a
	 * Projects row and reads its id into prjID. Any failure clears blnUploadOn.
	 */
	private void CreateTable() {
		try {
			// creating table project
			Statement stmt = clssql.getConnObject(ClsSQLConnection.serverName,
					ClsSQLConnection.dbName, ClsSQLConnection.Uname,
					ClsSQLConnection.Pwd).createStatement();
			Query = "if not exists(select * from " + ClsSQLConnection.dbName
					+ ".dbo.sysobjects where name = 'projects' )";
			Query += "create table " + ClsSQLConnection.dbName + ".dbo."
					+ "Projects";
			Query += " ([Project_Id] int primary key identity(1,1),[Project_Name] nvarchar(50),[Last_Update] datetime,Total int,Successful int,Unsuccessful int,"
					+ "Active bit)";
			stmt.execute(Query);

			// Inserting data into project.
			Query = "if not exists(select * from " + ClsSQLConnection.dbName
					+ ".dbo.Projects where Project_Name = '"
					+ ClsDeclaration.projectName + "' )";
			Query += "insert into " + ClsSQLConnection.dbName
					+ ".dbo.Projects (Project_Name)";
			Query += "values('" + ClsDeclaration.projectName + "') "
					+ "select Project_Id from " + ClsSQLConnection.dbName
					+ ".dbo.Projects where Project_Name = '"
					+ ClsDeclaration.projectName + "'";

			// The batch inserts the project row only if it is missing, then selects its id either
			// way.
			ResultSet rs = stmt.executeQuery(Query);

			rs.next();
			prjID = rs.getInt(1);
			// creating a table having all the primary key fields including
			// auto_id
			Query = "if not exists (select * from " + ClsSQLConnection.dbName
					+ ".dbo.sysobjects  where name = '"
					+ ClsDeclaration.SynchSQLTableName
					+ "_Master') create table " + ClsSQLConnection.dbName
					+ ".dbo.[" + ClsDeclaration.SynchSQLTableName + "_Master] "
					+ "( ";
			Query += "Auto_Resp_id int primary key identity NOT NULL ";
			Query += ",[Xml_file_ID] [int] NULL ";
			Query += ", [" + ClsDeclaration.fieldRespid + "] nvarchar(100) ";
			Query += ",[" + ClsDeclaration.fieldUniqRespId + "] nvarchar(100) ";
			Query += ",[" + ClsDeclaration.fieldRespName + "] nvarchar(100) ";
			Query += " ,center nvarchar (100) ";

			Query += ",[TL_Id] [nvarchar](50) ";
			Query += ", [TL_Name] [nvarchar](50) ";
			Query += ", [Intrviewer_Id] [nvarchar](50) ";
			Query += ", [Intrviewer_Name] [nvarchar](50) ";
			Query += ", laptopname nvarchar (3000)";
			Query += ", uploadDate datetime";
			Query += ", Successful bit";
			Query += ", ModifiedTime nvarchar (3000)";
			Query += ",Download bit";
			Query += ",Full_Upload nvarchar (20)";
			Query += ",StarTime nvarchar (3000)";
			Query += ",EndTime nvarchar (3000)";
			Query += ",ModStartTime nvarchar (3000)";
			Query += ",ModEndTime nvarchar (3000) ";
			Query += ",InterviewDate datetime";
			Query += ",Upload_Date1 nvarchar (30)";
			Query += ",Upload_DevID nvarchar (30)";
			Query += ",Data_Device_ID nvarchar (10)";

			Query += ")";
			stmt.execute(Query);

			// creating a datafile table
			Query = "if not exists(select * from " + ClsSQLConnection.dbName
					+ ".dbo.sysobjects where name = '"
					+ ClsDeclaration.SynchSQLTableName + "_datafile' )";
			Query += "create table " + ClsSQLConnection.dbName + ".dbo."
					+ "[" + ClsDeclaration.SynchSQLTableName
					+ "_datafile]";
			Query += " ([Auto_File_Id] int primary key identity(1,1),[Project_Id] int"
					+ ", [XML_Name] nvarchar(250),[XML_Modify_Time]  nvarchar(50),[Upload_Time] datetime,Center nvarchar (50)"
					+ ",[Laptop_Id] int ,[Laptop_Name] nvarchar (50),Total int,Successful int,Unsuccessful int,[Upload_Count] "
					+ "int,[Uploaded_Comp] nvarchar (50),Distance nvarchar(50),Active bit)";
			stmt.execute(Query);

			createDataTable(); // creates the data tables listed in the upload
								// structure
			// creating the metadata table
			Query = "if not exists (select * from " + ClsSQLConnection.dbName
					+ ".dbo.sysobjects  where name = '"
					+ ClsDeclaration.SynchSQLTableName
					+ "_Metadata') create table [" + ClsDeclaration.SynchSQLTableName + "_Metadata](Auto_Meta_Id int primary key identity NOT NULL ,Auto_File_Id int"
					+ ",Device_Id nvarchar(5),Device_Name nvarchar(50),Device_No nvarchar(100),Latitude nvarchar(100),"
					+ "Longitude nvarchar(100),Upload_Add nvarchar(350))";
			stmt.execute(Query);
		} catch (Exception e) {
			ClsDeclaration.blnUploadOn = false;
			e.printStackTrace();
		}
	}

	/**
	 * Fills arrSQLTables in tableid order from the upload structure's distinct table names, adding
	 * the Missing table with tableid 0. It then creates every missing table, with an identity Srno
	 * and Auto_resp_id, in one batch. arrSQLTables is set to a new list even when the query fails.
	 */
	private void createDataTable() {
		arrSQLTables = new ArrayList<String>();
		Query = "select distinct  tablename ,tableid from ["
				+ ClsDeclaration.projectName + UploadStructureTblName
				+ "] where tablename<>''  " + " union select '" + missedTagTbl
				+ "' ,0 order by  tableid";
		con = clssql.getConnObject(ClsSQLConnection.serverName,
				ClsSQLConnection.dbName, ClsSQLConnection.Uname,
				ClsSQLConnection.Pwd);
		try {
			ResultSet rs = con.createStatement().executeQuery(Query);
			Query = "";
			int i = 0;
			String strTableName;
			while (rs.next()) {
				strTableName = rs.getString("tablename");
				arrSQLTables.add(i, strTableName);
				Query += "\nif not exists(select * from sysobjects where name='"
						+ ClsDeclaration.SynchSQLTableName
						+ "_"
						+ strTableName
						+ "' )"
						+ "create table "
						+ ClsDeclaration.SynchSQLTableName
						+ "_"
						+ strTableName
						+ "(Srno int primary key identity,Auto_resp_id int)";
				i++;
			}
			this.clssql.executeNonQuery(Query);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// To check if "Missing" tags table contains all tags read from the
	// interview details file
	private void createMissingTagsTable() {
		String insertValQuery = hsInsertQuery
				.get(ClsDeclaration.SynchSQLTableName + "_" + missedTagTbl);
		// String.split drops the trailing empty item, so "x,y," gives two names.
		String[] arrcol = insertValQuery.split(",");
		ArrayList<String> arrList = new ArrayList<String>();
		Query = "select sc.name from syscolumns sc inner join sysobjects so on sc.id=so.id "
				+ "where  so.name='"
				+ ClsDeclaration.SynchSQLTableName
				+ "_"
				+ missedTagTbl + "'";
		try {
			if (con.isClosed()) {
				con = clssql.getConnObject(ClsSQLConnection.serverName,
						ClsSQLConnection.dbName, ClsSQLConnection.Uname,
						ClsSQLConnection.Pwd);
			}
			ResultSet rs = con.createStatement().executeQuery(Query);
			String Query1 = "Alter table [" + ClsDeclaration.SynchSQLTableName
					+ "_" + missedTagTbl + "] add ";
			Query = "";
			while (rs.next()) {
				arrList.add(rs.getString("name"));
			}
			// Only columns absent from the server table are added, all as varchar(1500) in one
			// ALTER. Example: existing Srno, Auto_resp_id and x with list x,y gives "add [y]
			// varchar(1500)". No ALTER runs when none are absent.
			for (int k = 0; k < arrcol.length; k++) {
				if (arrList.indexOf(arrcol[k]) < 0) {
					Query += "[" + arrcol[k] + "] varchar(1500),";
				}
			}
			if (Query.length() > 0) {
				Query = Query.substring(0, Query.length() - 1);
				Query = Query1 + Query;

				try {
					if (con.isClosed()) {
						con = clssql.getConnObject(
								ClsSQLConnection.serverName,
								ClsSQLConnection.dbName,
								ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
					}
					clssql.executeNonQuery(Query);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createAlertDialog(String Message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(
				SynchActivity.this, AlertDialog.THEME_HOLO_DARK);
		alert.setTitle(ClsDeclaration.projectName);
		alert.setMessage(Message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

	/**
	 * Reads the upload structure. Fix rows go to the fixed column lists; other rows are mapped to
	 * their prefixed table. It then adds each table's absent columns as nvarchar(1500), including
	 * fields whose TableName is empty, which are added to every table.
	 */
	private void createDataColumns() {

		this.Query = "select * from [" + ClsDeclaration.projectName
				+ UploadStructureTblName + "] order by tablename";

		hsMapSQLSynchStruct = new HashMap<String, SQLSynchStructure>();
		try {

			if (con.isClosed()) {
				con = clssql.getConnObject(ClsSQLConnection.serverName,
						ClsSQLConnection.dbName, ClsSQLConnection.Uname,
						ClsSQLConnection.Pwd);
			}
			Statement stmtRS = con.createStatement();

			ResultSet rs = stmtRS.executeQuery(this.Query);
			while (rs.next()) {
				if (rs.getBoolean("Fix")) {
					mFixedColumn += "," + rs.getString("FieldName");
					mFixedValueCol += ",?";
				} else {
					// Create a Class for Storing the data
					SQLSynchStructure clsSQLSynchStruct = new SQLSynchStructure();
					clsSQLSynchStruct.setmFieldName(rs.getString("FieldName"));
					clsSQLSynchStruct.setmTableName(
							ClsDeclaration.SynchSQLTableName + "_"
									+ rs.getString("TableName"));
					hsMapSQLSynchStruct.put(rs.getString("FieldName"),
							clsSQLSynchStruct);
				}
			}
			// Removes the leading comma, so ",F1,F2" becomes "F1,F2"; with no Fix rows the string
			// is empty and substring(1) throws, and the catch skips the table changes below.
			mFixedColumn = mFixedColumn.substring(1);
			mFixedValueCol = mFixedValueCol.substring(1);
			mArrFixedCol = mFixedColumn.split(",");
			for (int i = 0; i < arrSQLTables.size(); i++) {
				if (!arrSQLTables.get(i).equals(
						ClsDeclaration.SynchSQLTableName + "_" + missedTagTbl)) {
					Query = "select FieldName from ["
							+ ClsDeclaration.projectName
							+ UploadStructureTblName
							+ "] "
							+ "where FieldName not in(select sc.name from syscolumns sc"
							+ " inner join sysobjects so on sc.id=so.id where"
							+ "  so.name='" + ClsDeclaration.SynchSQLTableName
							+ "_" + arrSQLTables.get(i) + "') "
							+ "and (TableName ='" + arrSQLTables.get(i)
							+ "' or TableName ='')";
					rs = stmtRS.executeQuery(Query);
					String strAlter = "Alter table "
							+ ClsDeclaration.SynchSQLTableName + "_"
							+ arrSQLTables.get(i) + " add ";
					String strVal = "";
					Query = "";
					while (rs.next()) {
						strVal = rs.getString("FieldName");
						Query += "[" + strVal + "] nvarchar(1500),";
					}
					if (Query.length() > 0) {
						Query = Query.substring(0, Query.length() - 1);
						Query = strAlter + Query;
						if (con.isClosed()) {
							con = clssql.getConnObject(
									ClsSQLConnection.serverName,
									ClsSQLConnection.dbName,
									ClsSQLConnection.Uname,
									ClsSQLConnection.Pwd);
						}
						clssql.executeNonQuery(Query);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds both lists from the XML files in dataPath, along with a new adapter. With
	 * blnshowalldata false, records whose respondent id is in hsRec are skipped. A file
	 * contributes a row only if at least one of its records is listed. When nothing is listed, the
	 * synch controls are hidden, a message is spoken and the uploaded-records writer is closed.
	 */
	private void showDataFiles(boolean blnshowalldata) {
		mSynchFileDetails = new ArrayList<SynchFileDetails>();

		File dir = new File(dataPath);
		File[] listFile;

		if (dir.exists()) {
			// populate the data

			listFile = dir.listFiles(XMLFilter);

			SynchFileDetails sf;
			synAdp = new SyncDetailsAdapter(mSynchFileDetails, this);
			lstFDetails.setAdapter(synAdp);
			int mSynchFileCount = 0;
			int mSynchRecCount = 0;
			String strFileName;
			mSynchRecordDetails = new ArrayList<SynchRecordDetails>();
			String strDistance;
			for (File file : listFile) {
				strFileName = file.getName();
				int firstDotPos = strFileName.indexOf(".");
				String fileNameOnly = strFileName.substring(0, firstDotPos);
				String XMLModifyTime = clsfn.mFormatDate(
						new Date(file.lastModified()), "dd-MMM-yyyy hh:mm:ss a");

				// Distance is looked up by the element named after the file; any failure,
				// including a missing distance document, gives "NA".
				try {
					strDistance = docGPSDistance
							.getElementsByTagName(fileNameOnly + ".xml").item(0)
							.getTextContent();
				} catch (Exception e1) {
					e1.printStackTrace();
					strDistance = "NA";
				}

				// if File name contains project Name there is no need to add
				// project name before filename
				strFileName = fileNameOnly.substring(ClsDeclaration.projectName
						.length() + 1);

				// Size in units of 1000 bytes.
				long mFilesize = file.length() / 1000;
				int mSCount = 0;
				int mUCount = 0;
				int mSynchRecCount_Old = mSynchRecCount;
				boolean blnFirst = true;
				
				try {

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					// Each child node of the root is taken as one record.
					Element doc = db.parse(file).getDocumentElement();
					int mTotalrecords = doc.getChildNodes().getLength();
					Element nDataRow;
					for (int i = 0; i < mTotalrecords; i++) {
						// Check if the record is already uploaded or not
						nDataRow = (Element) doc.getChildNodes().item(i);
						String strRespond_Id = "";
						strRespond_Id = nDataRow
								.getElementsByTagName(
										ClsDeclaration.fieldRespid).item(0)
								.getTextContent();
						boolean blnUploaded = false;
						if (!blnshowalldata) {
							blnUploaded = (hsRec.containsKey(strRespond_Id));
						}
						if (blnUploaded) {
							continue;
						}

						// Show only unuploaded records if IsUploaded false for
						// all records
						String isUploaded = nDataRow
								.getElementsByTagName(ClsDeclaration.fieldSuccess)
								.item(0).getTextContent();
						// Always false, so the success flag only decides which counter grows, and
						// every record not skipped above is listed.
						boolean blnIsUploaded = false & !isUploaded
								.equals("1");
						if (!blnIsUploaded) {
							// Counts for successfully and unsuccessfully
							// uploaded
							if (isUploaded.equals("1"))
								mSCount++;
							else
								mUCount++;

							// Add all the records from a file to a List
							SynchRecordDetails mSynchRecordDetails_obj = new SynchRecordDetails();
							mSynchRecordDetails_obj.setRespId(strRespond_Id);
							mSynchRecordDetails_obj.setRecLen(0);
							mSynchRecordDetails_obj
									.setDistanceBWDay(strDistance);
							// 1-based position among this file's listed records. Example: a file
							// of 5 records with 2 already uploaded lists 3, numbered 1 to 3, each
							// with RecLen 3 set below.
							mSynchRecordDetails_obj.setRecNumber(mSCount
									+ mUCount);
							mSynchRecordDetails_obj
									.setXML_ModifyTime(XMLModifyTime);
							mSynchRecordDetails_obj.setmCenter(ClsDeclaration.gcentreName);
							if (blnFirst) {
								mSynchRecordDetails_obj.setFirstRecord(true);
								blnFirst = false;
							} else
								mSynchRecordDetails_obj.setFirstRecord(false);
							mSynchRecordDetails_obj.setLastRecord(false);
							mSynchRecordDetails_obj.setFileName(strFileName);
							mSynchRecordDetails_obj.setFilePath(file
									.getAbsolutePath());
							mSynchRecordDetails_obj.setnDataRow(nDataRow);
							mSynchRecordDetails.add((mSynchRecCount), mSynchRecordDetails_obj);
							mSynchRecCount++;
						}
					}

					// mSynchRecCount - 1 is the last entry added so far, which is this file's last
					// listed record when it added any; otherwise that entry already has the flag.
					if (mSynchRecordDetails.size() > 0)
						mSynchRecordDetails.get(mSynchRecCount - 1)
								.setLastRecord(true);

				} catch (Exception e) {
					e.printStackTrace();
				}

				for (int i = mSynchRecCount_Old; i < mSynchRecCount; i++) {
					// Add No of Records for each file
					mSynchRecordDetails.get(i).setRecLen(mSCount + mUCount);
				}

				// Adding file rows only for files that added records keeps file order aligned with
				// record order, which onRecordSynch relies on.
				if (mSynchRecCount - mSynchRecCount_Old > 0) {
					// Binding the listview with sync activity
					sf = new SynchFileDetails(strFileName,
							file.getAbsolutePath(), mFilesize, "", true);
					sf.setsSuccessCount(mSCount);
					sf.setsUnsuccessCount(mUCount);
					mSynchFileDetails.add(mSynchFileCount, sf);
					mSynchFileCount++;
				}
			}
			synAdp.notifyDataSetChanged();
		}

		Typewriter tw = findViewById(R.id.typewriter1);

		if (mSynchFileDetails.size() == 0) {

			btnSynch.setVisibility(View.INVISIBLE);
			btnRefresh.setVisibility(View.INVISIBLE);
			if (!ClsDeclaration.disablemailbtn.equals("0")) {
				btnSendData.setVisibility(View.VISIBLE);
			}
			tw.setVisibility(View.VISIBLE);
			String strText = "OOPS!!!!. No Record found to synch";
			tw.setText(strText);
			ttobj.speak(strText, TextToSpeech.QUEUE_FLUSH, null);
			try {
				bw.close();
				fos.close();
			} catch (Exception e) {

				e.printStackTrace();
			}
			ClsDeclaration.pgbDlg.dismiss();
		} else {
			tw.setVisibility(View.INVISIBLE);
			btnSynch.setVisibility(View.VISIBLE);
			if (!ClsDeclaration.disablemailbtn.equals("0")) {
				btnSendData.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu hidden; invalidateOptionsMenu is called when a sync
		// starts so this runs again.
		if (blnMenuVisibility)
			getMenuInflater().inflate(R.menu.synch, menu);
		return blnMenuVisibility;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// All data lists already uploaded records too, and prepares the server side if onCreate
		// did not.
		case R.id.item_AllData:
			showDataFiles(true);
			if (arrSQLTables == null & mSynchFileDetails.size() > 0)
				preparingSQL();
			break;
		case R.id.item_NotSynch:
			showDataFiles(false);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates the synced-files document with an empty NewDataSet root if it is absent, then parses
	 * it. If parsing fails, the field stays null and the append in onRecordSynch throws into its
	 * own catch.
	 */
	private void createSynchFileDetails() {
		try {
			File file = new File(ClsDeclaration.SynchedFilePath);
			if(!file.exists()) {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(fos, "UTF-8");
				serializer.startDocument(null, true);
				serializer.setFeature(
						"http://xmlpull.org/v1/doc/features.html#indent-output",
						true);
				serializer.startTag(null, "NewDataSet");
				serializer.endTag(null, "NewDataSet");
				serializer.endDocument();
				serializer.flush();
				fos.close();
				docSynchedFileDetails = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			}else {
				docSynchedFileDetails=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	private void uploadedRecordDetails(String RespId) {

		try {
			// RespId already ends each id with a newline, so a file's ids follow one leading
			// newline. Example: "R1\nR2\n" is written as "\nR1\nR2\n".
			bw.write("\n" + RespId);
			bw.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Binds every value as a string by position starting at 1, so callers must pass values in the
	 * order the ? marks appear in sql.
	 */
	private PreparedStatement prepareQuery(Connection cn, String sql,
			String... values) throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setString(i + 1, values[i]);
		}
		return ps;
	}

	private void readDistanceFile() {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			// On failure docGPSDistance stays null, and showDataFiles then uses "NA" for every
			// distance.
			docGPSDistance = db.parse((new File(ClsDeclaration.latLngXMLPath)));
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
