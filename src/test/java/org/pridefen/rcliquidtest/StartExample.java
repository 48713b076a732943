package org.pridefen.rcliquidtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridefen.capi.classes.ClsDeclaration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * The start example (no test): does the host's part under Robolectric, starts the app at its
 * launcher and prints what the screens show. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		// The host's part: the SQL Server stand-in with the schema file, this device's row, the
		// settings file, one data file, the GPS distances and the upload sound
		Class.forName("standin.sqlserver.StandInDriver");
		Connection server = DriverManager.getConnection(SynchActivityTest.SCHEME + "localhost/survey");
		server.createStatement().execute(new String(Files.readAllBytes(
				Paths.get("src/main/sql/server_schema.sql")), "UTF-8"));
		server.createStatement().execute("insert into RCLiquidTest_Reglap (device_id, Syncactive)"
				+ " values ('7', 'True')");
		File data = new File(ClsDeclaration.projectDirectory, "Data/Delhi");
		data.mkdirs();
		SynchActivityTest.write(new File(ClsDeclaration.settingIni), "ServerName=localhost\n"
				+ "DBName=survey\nUserName=sa\nPassword=\nJdbcScheme=" + SynchActivityTest.SCHEME
				+ "\nCentreName=Delhi\nDeviceId=7\n");
		SynchActivityTest.write(new File(data, "RCLiquidTest_Delhi_1.xml"), "<NewDataSet>"
				+ SynchActivityTest.record("101", SynchActivityTest.OLD, "1")
				+ SynchActivityTest.record("102", SynchActivityTest.OLD, "2") + "</NewDataSet>");
		SynchActivityTest.write(new File(ClsDeclaration.latLngXMLPath),
				"<NewDataSet><RCLiquidTest_Delhi_1.xml>3</RCLiquidTest_Delhi_1.xml></NewDataSet>");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ "org.pridefen.rcliquidtest/" + R.raw.uploadsound),
				new ShadowMediaPlayer.MediaInfo());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		System.out.println("== Launcher: " + label(main, R.id.btnForm) + " "
				+ label(main, R.id.btnSynch) + " " + label(main, R.id.btnAbout));

		main.findViewById(R.id.btnForm).performClick();
		FormActivity form = open(main, FormActivity.class);
		System.out.println("== Form, page " + ClsDeclaration.pgno + ": "
				+ ((TextView) form.relForm.findViewWithTag("ques")).getText());

		main.findViewById(R.id.btnSynch).performClick();
		final SynchActivity synch = open(main, SynchActivity.class);
		SynchActivityTest.idleUntil(() -> synch.mSynchFileDetails != null
				&& synch.lstFDetails.getChildCount() > 0);
		System.out.println("== Synch: file " + synch.mSynchFileDetails.get(0).getFileName()
				+ ", " + synch.mSynchRecordDetails.size() + " records not synched");
		synch.findViewById(R.id.btnSynch).performClick();
		SynchActivityTest.idleUntil(() -> synch.mSynchFileDetails.isEmpty());
		ResultSet rs = server.createStatement().executeQuery(
				"select count(*) from RCLiquidTest_Master");
		rs.next();
		System.out.println("== After Sync: " + synch.tvsyncStatus.getText() + ", "
				+ rs.getInt(1) + " respondents on the server");

		main.findViewById(R.id.btnAbout).performClick();
		AboutVKSActivity about = open(main, AboutVKSActivity.class);
		System.out.println("== About: " + shadowOf(about.WebOverQuota).getLastLoadedUrl());
	}

	static String label(Activity activity, int id) {
		return "[" + ((Button) activity.findViewById(id)).getText() + "]";
	}
}
