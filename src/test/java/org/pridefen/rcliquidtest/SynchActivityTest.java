/*
 * Robolectric tests of the Synch screen against a JDBC driver that runs the app's SQL on an
 * in-memory database. Before each test, layHost makes a fresh database named by the clock, a
 * settings file pointing at it, an empty Data/Delhi folder and the distances file. Each test then
 * writes XML data files with dataFile and record, opens the screen through the launcher with
 * openSynch, and uploads with sync. Afterwards it checks the screen, the static counters in
 * ClsDeclaration and the server's tables through count and text. idleUntil drives the main looper
 * and real time together, so work that the upload task posts back gets to run. taskThread moves
 * upload tasks to one worker thread where a test needs them off the main thread.
 */
package org.pridefen.rcliquidtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vksindia.typewritter.Typewriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridefen.capi.classes.ClsDeclaration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SynchActivityTest {
	/**
	 * Must match StandInDriver.SCHEME, or DriverManager finds no driver for these URLs.
	 */
	static final String SCHEME = "jdbc:standin:sqlserver://";
	/**
	 * NEW is later than OLD. A record whose ModifiedStartTime is NEW counts as edited since it was
	 * uploaded with OLD.
	 */
	static final String OLD = "01-Dec-2026 10:00:00 AM", NEW = "02-Dec-2026 10:00:00 AM";
	/**
	 * A new name for each test. The driver keeps every named database for the life of the JVM, so
	 * a reused name would carry rows over.
	 */
	String db;
	File dataDir;
	SynchActivity synch;

	@Before
	public void setUp() throws Exception {
		db = "test" + System.nanoTime();
		layHost(db);
		dataDir = new File(ClsDeclaration.projectDirectory, "Data/Delhi");
		// These static counters outlive a test, and the assertions read them as counts for this
		// test alone.
		ClsDeclaration.FreshCount = 0;
		ClsDeclaration.ModifyCount = 0;
	}

	/**
	 * The host's part: the stand-in server with the schema file and this device's row, the
	 * settings file, an empty Data folder, the GPS module's distances and the upload sound.
	 */
	static Connection layHost(String db) throws Exception {
		// Loading the class runs its static block, which registers the driver with DriverManager.
		Class.forName("standin.sqlserver.StandInDriver");
		Connection con = DriverManager.getConnection(SCHEME + "localhost/" + db, "sa", "");
		// The whole schema file runs as one batch.
		con.createStatement().execute(new String(Files.readAllBytes(
				Paths.get("src/main/sql/server_schema.sql")), "UTF-8"));
		// This device's row on the server. Its device_id matches DeviceId=7 in the settings
		// written below.
		con.createStatement().execute("insert into RCLiquidTest_Reglap (device_id, Syncactive)"
				+ " values ('7', 'True')");
		File project = new File(ClsDeclaration.projectDirectory);
		// Clears files left by an earlier test, including the synched-file and uploaded-record
		// lists, before recreating the empty Data folder.
		deleteTree(project);
		new File(project, "Data/Delhi").mkdirs();
		// JdbcScheme sends the app's connection to the driver under test rather than a real
		// server. DBName ties it to this test's database.
		write(new File(ClsDeclaration.settingIni), "ServerName=localhost\nDBName=" + db
				+ "\nUserName=sa\nPassword=\nJdbcScheme=" + SCHEME
				+ "\nCentreName=Delhi\nDeviceId=7\n");
		// One distance per data file name the tests use. Each is 2.5, which the first test reads
		// back as the file's Distance.
		StringBuilder distances = new StringBuilder("<NewDataSet>");
		for (String file : new String[] { "A", "B", "C", "Delhi_1" })
			distances.append("<RCLiquidTest_" + file + ".xml>2.5</RCLiquidTest_" + file + ".xml>");
		write(new File(ClsDeclaration.latLngXMLPath), distances + "</NewDataSet>");
		// Gives the shadow media player information for the upload sound, so it can be prepared
		// and played in tests.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ "org.pridefen.rcliquidtest/" + R.raw.uploadsound),
				new ShadowMediaPlayer.MediaInfo());
		// the upload task runs where the run can follow it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return con;
	}

	@After
	public void tearDown() {
		// Drops the executor override so the next test starts with the default one.
		ShadowPausedAsyncTask.reset();
		// One test turns this static flag on, and clearing it keeps that from reaching later
		// tests.
		ClsDeclaration.isQuotaCheckOn = false;
	}

	/**
	 * A new connection on each call. The data is still there because the driver opens the database
	 * with DB_CLOSE_DELAY=-1.
	 */
	Connection server() throws SQLException {
		return DriverManager.getConnection(SCHEME + "localhost/" + db, "sa", "");
	}

	static void write(File file, String text) throws IOException {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	/**
	 * Deletes depth first, so each folder is empty before its own delete. listFiles gives null for
	 * a plain file or a missing path, which ends the recursion.
	 */
	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	/**
	 * Builds one <Table> element for a data file. modifiedStart fills both ModifiedStartTime and
	 * ModifiedEndTime, and q1 fills both Q1 and Q3. For example, record("201", OLD, "3") gives
	 * Respondent_Id 201, Unique_Resp_Id U201 and Q1 3.
	 */
	static String record(String id, String modifiedStart, String q1) {
		String[][] tags = { { "Respondent_Id", id }, { "Unique_Resp_Id", "U" + id },
				{ "Respondent_Name", "Name " + id }, { "Centre", "Delhi" }, { "Device_Id", "7" },
				{ "Success", "1" }, { "StartTime", OLD }, { "EndTime", OLD },
				{ "ModifiedStartTime", modifiedStart }, { "ModifiedEndTime", modifiedStart },
				{ "TL_Code", "T1" }, { "TL_Name", "Lead" }, { "Interviewer_Code", "I1" },
				{ "Interviewer_Name", "Asha" }, { "CompName", "tab7" },
				{ "Interview_Date", "01/12/2026" }, { "Q1", q1 }, { "Q2", "4" },
				{ "Remarks", "ok " + id }, { "Q3", q1 }, { "EndRec", "1" } };
		StringBuilder xml = new StringBuilder("<Table>");
		for (String[] tag : tags)
			xml.append('<').append(tag[0]).append('>').append(tag[1]).append("</")
					.append(tag[0]).append('>');
		return xml.append("</Table>").toString();
	}

	/**
	 * Writes Data/Delhi/RCLiquidTest_<name>.xml, replacing any earlier file of that name.
	 */
	void dataFile(String name, String... records) throws IOException {
		write(new File(dataDir, "RCLiquidTest_" + name + ".xml"),
				"<NewDataSet>" + String.join("", records) + "</NewDataSet>");
	}

	/** Runs the main looper, with time passing, until done says so. */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		// Each round sleeps 20 ms of real time for other threads and then advances the looper
		// clock by 20 ms. After 200 rounds, about four seconds, the assertion below fails with
		// "timed out".
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("timed out", done.call());
	}

	/** Opens the Synch screen from the start's Synch button and waits until it has loaded. */
	void openSynch() throws Exception {
		// Builds a new launcher each time, so a test can open the Synch screen again after
		// changing its data files.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnSynch).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<SynchActivity> controller = Robolectric.buildActivity(
				SynchActivity.class, intent).setup();
		synch = controller.get();
		// First waits for the file list to exist. It is filled later than creation, since the wait
		// is needed.
		idleUntil(() -> synch.mSynchFileDetails != null);
		// Then waits until the ListView has a row, or until there is no file, where no row will
		// come.
		idleUntil(() -> synch.mSynchFileDetails.isEmpty() || synch.lstFDetails.getChildCount() > 0);
	}

	void sync() throws Exception {
		synch.findViewById(R.id.btnSynch).performClick();
		// An empty file list is the sign that every checked file was uploaded.
		idleUntil(() -> synch.mSynchFileDetails.isEmpty());
	}

	/** The upload tasks on a thread of their own, one after another, as on a device. */
	static ThreadPoolExecutor taskThread() {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		ShadowPausedAsyncTask.overrideExecutor(executor);
		return executor;
	}

	String status() {
		return ((TextView) synch.findViewById(R.id.tvStatus)).getText().toString();
	}

	/**
	 * Reads column 1 of the first row, so the query must return a row.
	 */
	int count(String sql) throws SQLException {
		ResultSet rs = server().createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	String text(String sql) throws SQLException {
		ResultSet rs = server().createStatement().executeQuery(sql);
		// Gives null when the query returns no row.
		return rs.next() ? rs.getString(1) : null;
	}

	@Test
	public void syncUploadsEveryRecordAndRecordsTheSync() throws Exception {
		// Five records in two files, which the assertions below count.
		dataFile("A", record("101", OLD, "1"), record("102", OLD, "2"));
		dataFile("B", record("201", OLD, "3"), record("202", OLD, "1"), record("203", OLD, "2"));
		openSynch();
		// One adapter entry per file, not per record.
		assertEquals(2, synch.synAdp.getCount());
		sync();

		assertEquals("Data Synchronized successfully", status());
		assertEquals(1, count("select count(*) from Projects where Project_Name = 'RCLiquidTest'"));
		assertEquals(5, count("select count(*) from RCLiquidTest_Master"));
		assertEquals(5, count("select count(*) from RCLiquidTest_TBL1"));
		assertEquals(5, count("select count(*) from RCLiquidTest_TBL2 where EndRec = '1'"));
		// Respondent 201 was written with Q1 = "3", so the join must match the TBL1 row to its
		// master row.
		assertEquals("3", text("select t.Q1 from RCLiquidTest_TBL1 t join RCLiquidTest_Master m"
				+ " on t.Auto_Resp_Id = m.Auto_Resp_id where m.Respondent_Id = '201'"));
		// Remarks is in no table of the structure; the fixed Respondent_Name after it keeps it
		assertEquals("ok 202", text("select Remarks from RCLiquidTest_Missing"
				+ " where Respondent_Id = '202'"));
		assertEquals(5, count("select count(*) from RCLiquidTest_Master where Full_Upload = 'Complete'"));
		// File B held three records, and its Distance comes from the distances file layHost wrote.
		assertEquals(3, count("select Total from RCLiquidTest_datafile where XML_Name like '%_B.xml'"));
		assertEquals("2.5", text("select Distance from RCLiquidTest_datafile where XML_Name like '%_B.xml'"));
		assertEquals(2, count("select count(*) from RCLiquidTest_Metadata"));
		assertEquals("Sync Finished", text("select uplstatus from RCLiquidTest_Reglap"));
		assertEquals(5, count("select UplFreshRec from RCLiquidTest_Reglap"));
		String uploaded = new String(Files.readAllBytes(Paths.get(ClsDeclaration.uploadRerdDetail)));
		assertTrue(uploaded.contains("101") && uploaded.contains("203"));
		String synced = new String(Files.readAllBytes(Paths.get(ClsDeclaration.SynchedFilePath)));
		assertTrue(synced.contains("RCLiquidTest_A") && synced.contains("RCLiquidTest_B"));
	}

	@Test
	public void syncUnderAllDataInsertsNewUpdatesNewerAndSkipsUnchanged() throws Exception {
		dataFile("A", record("101", OLD, "1"), record("102", OLD, "1"));
		openSynch();
		sync();
		// The fresh count after the first upload. The second upload must leave it unchanged
		// because no new respondent appears.
		int fresh = ClsDeclaration.FreshCount;
		// the usual case: only 101 was edited since, and the unchanged 102 stays last
		dataFile("A", record("101", NEW, "5"), record("102", OLD, "5"));
		openSynch();
		// The records were uploaded already, so only All Data lists file A again.
		shadowOf(synch).clickMenuItem(R.id.item_AllData);
		assertEquals(1, synch.synAdp.getCount());
		sync();

		for (String[] column : new String[][] { { "TBL1", "Q1" }, { "TBL2", "Q3" } }) {
			String answer = "select t." + column[1] + " from RCLiquidTest_" + column[0]
					+ " t join RCLiquidTest_Master m on t.Auto_Resp_Id = m.Auto_Resp_id"
					+ " where m.Respondent_Id = ";
			// 101 has a newer ModifiedStartTime, so its answers become 5.
			assertEquals("5", text(answer + "'101'"));
			// 102 has an unchanged ModifiedStartTime, so its answers stay at 1 although the file
			// now says 5.
			assertEquals("1", text(answer + "'102'"));
		}
		assertEquals(NEW, text("select ModifiedTime from RCLiquidTest_Master where Respondent_Id = '101'"));
		assertEquals(2, count("select count(*) from RCLiquidTest_Master"));
		assertEquals(2, count("select count(*) from RCLiquidTest_TBL2"));
		// Only 101 counts as a modification, and no row is added.
		assertEquals(1, ClsDeclaration.ModifyCount);
		assertEquals(fresh, ClsDeclaration.FreshCount);
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void uncheckedFilesAreLeftOut() throws Exception {
		dataFile("A", record("101", OLD, "1"));
		dataFile("B", record("201", OLD, "1"));
		dataFile("C", record("301", OLD, "1"));
		openSynch();
		assertEquals(3, synch.lstFDetails.getChildCount());
		// files 2 and 3 of the list unchecked
		for (int row = 1; row < 3; row++)
			synch.lstFDetails.getChildAt(row).findViewById(R.id.chkFile).performClick();
		String first = synch.mSynchFileDetails.get(0).getFileName();
		sync();

		// The list order is read from the screen, not assumed. For example, if the first file is
		// "B", then 'B' - 'A' + 1 = 2 and the expected respondent is "201".
		assertEquals((first.charAt(0) - 'A' + 1) + "01",
				text("select Respondent_Id from RCLiquidTest_Master"));
		assertEquals(1, count("select count(*) from RCLiquidTest_Master"));
		assertEquals(1, count("select count(*) from RCLiquidTest_datafile"));
	}

	@Test
	public void listShowsNotSynchedRecordsUnlessAllDataIsChosen() throws Exception {
		dataFile("A", record("101", OLD, "1"), record("102", OLD, "1"));
		openSynch();
		sync();
		// After a full upload, the refreshed not-synched view lists no file.
		synch.findViewById(R.id.imgRefresh).performClick();
		assertEquals(0, synch.synAdp.getCount());
		dataFile("B", record("201", OLD, "1"));
		openSynch();
		// A is synched already, so only the new file B is listed.
		assertEquals(1, synch.mSynchFileDetails.size());
		assertEquals("B", synch.mSynchFileDetails.get(0).getFileName());
		Menu menu = new RoboMenu(synch);
		assertTrue(synch.onCreateOptionsMenu(menu));
		assertTrue(menu.findItem(R.id.item_AllData).isVisible());
		shadowOf(synch).clickMenuItem(R.id.item_AllData);
		// All Data lists both files and all three records. Not Synch then brings back only B.
		assertEquals(2, synch.mSynchFileDetails.size());
		assertEquals(3, synch.mSynchRecordDetails.size());
		shadowOf(synch).clickMenuItem(R.id.item_NotSynch);
		assertEquals(1, synch.mSynchFileDetails.size());
		synch.findViewById(R.id.imgRefresh).performClick();
		assertEquals(1, synch.synAdp.getCount());
	}

	@Test
	public void pauseStopsAfterTheCurrentRecordAndResumeGoesOn() throws Exception {
		dataFile("A", record("101", OLD, "1"), record("102", OLD, "1"));
		dataFile("B", record("201", OLD, "1"));
		openSynch();
		synch.findViewById(R.id.btnSynch).performClick();
		final Button pause = synch.findViewById(R.id.btnPause);
		// the user presses Pause while the first record is shown
		synch.synAdp.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				synch.synAdp.unregisterDataSetObserver(this);
				pause.performClick();
			}
		});
		// Waits until the screen has stopped the upload.
		idleUntil(() -> synch.threadStatus == synch.PAUSE_THREAD);
		// Lets anything still posted run, so the count below proves that no further record went up
		// after the pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, count("select count(*) from RCLiquidTest_Master"));
		assertEquals("Resume", pause.getText().toString());

		// The second click on the same button resumes the upload.
		pause.performClick();
		idleUntil(() -> synch.mSynchFileDetails.isEmpty());
		assertEquals(3, count("select count(*) from RCLiquidTest_Master"));
		// 102 must appear once, so resuming does not upload a record twice.
		assertEquals(1, count("select count(*) from RCLiquidTest_Master where Respondent_Id = '102'"));
		synch.findViewById(R.id.btnStop).performClick();
		assertTrue(synch.isFinishing());
	}

	@Test
	public void resumeBeforeTheTaskReachesTheNextRecordSendsEachRecordOnce() throws Exception {
		dataFile("A", record("101", OLD, "1"), record("102", OLD, "1"));
		openSynch();
		// Set before the click, so the upload task runs on the worker thread while the clicks
		// below run on the main thread.
		ThreadPoolExecutor tasks = taskThread();
		synch.findViewById(R.id.btnSynch).performClick();
		Button pause = synch.findViewById(R.id.btnPause);
		// Pause and then Resume straight away, before the task can reach the second record.
		pause.performClick();
		pause.performClick();
		// the task that Resume starts runs after the first one, which went on
		idleUntil(() -> tasks.getCompletedTaskCount() == 2);
		// Runs the screen updates that the two tasks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		tasks.shutdown();
		assertTrue(synch.mSynchFileDetails.isEmpty());
		assertEquals(2, count("select count(*) from RCLiquidTest_Master"));
		// Each of the two records is inserted once, although two tasks ran.
		assertEquals(2, ClsDeclaration.FreshCount);
	}

	@Test
	public void syncEndsWhenTheQuotaCheckHasNoFlagForToday() throws Exception {
		// Turns the quota check on. The test expects the upload to end normally when no quota flag
		// exists for today.
		ClsDeclaration.isQuotaCheckOn = true;
		dataFile("A", record("101", OLD, "1"));
		openSynch();
		ThreadPoolExecutor tasks = taskThread();
		sync();
		// Waits until the single upload task has ended, so the status below is final.
		idleUntil(() -> tasks.getCompletedTaskCount() == 1);
		tasks.shutdown();
		assertEquals("Data Synchronized successfully", status());
	}

	@Test
	public void emptyDataFolderSaysNoRecord() throws Exception {
		openSynch();
		Typewriter message = synch.findViewById(R.id.typewriter1);
		assertEquals("OOPS!!!!. No Record found to synch", message.getText().toString());
		assertEquals(View.VISIBLE, message.getVisibility());
		// With nothing to upload, the Synch button is hidden and the message takes its place.
		assertEquals(View.INVISIBLE, synch.findViewById(R.id.btnSynch).getVisibility());
	}

	@Test
	public void sendDataMailsTheFilesNotYetSynched() throws Exception {
		dataFile("A", record("101", OLD, "1"));
		dataFile("B", record("201", OLD, "1"));
		// Marks A as synched, so only B should be mailed.
		write(new File(ClsDeclaration.SynchedFilePath),
				"<NewDataSet><RCLiquidTest_A>" + OLD + "</RCLiquidTest_A></NewDataSet>");
		openSynch();
		synch.findViewById(R.id.button2).performClick();
		// Confirms the dialog that button2 opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click handler and the activity start it posts.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(synch).getNextStartedActivity();
		DataSend send = Robolectric.buildActivity(DataSend.class, intent).setup().get();

		Intent chooser = shadowOf(send).getNextStartedActivity();
		// The chooser carries the actual send intent under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		assertTrue(files.get(0).getPath().endsWith("RCLiquidTest_B.xml"));
		// DataSend closes itself after starting the chooser.
		assertTrue(send.isFinishing());
	}
}
