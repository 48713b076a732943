/*
 * Walks the whole app once against the host's files and database that SynchActivityTest.layHost
 * prepares. It goes from the launcher to the Form, Synch and About screens, building each one with
 * open from the intent its launcher button queued. Each click has to be followed by its open
 * before the next click, because open takes the next queued intent. The Synch part uploads the two
 * records and then counts the respondents through the connection that layHost returned.
 */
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

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * The start example (no test): does the host's part under Robolectric, starts the app at its
 * launcher and prints what the screens show. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/**
	 * Takes the next intent that from started, builds screen with it, and runs it through create,
	 * start and resume. Call it right after the click that starts screen, or it opens whatever
	 * intent is next in the queue.
	 */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		// The host's part (see SynchActivityTest.layHost), with one data file
		Connection server = SynchActivityTest.layHost("survey");
		// One data file with two records not yet synched, named to match the Delhi_1 distance that
		// layHost writes.
		SynchActivityTest.write(new File(ClsDeclaration.projectDirectory,
				"Data/Delhi/RCLiquidTest_Delhi_1.xml"), "<NewDataSet>"
				+ SynchActivityTest.record("101", SynchActivityTest.OLD, "1")
				+ SynchActivityTest.record("102", SynchActivityTest.OLD, "2") + "</NewDataSet>");

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		System.out.println("== Launcher: " + label(main, R.id.btnForm) + " "
				+ label(main, R.id.btnSynch) + " " + label(main, R.id.btnAbout));

		main.findViewById(R.id.btnForm).performClick();
		FormActivity form = open(main, FormActivity.class);
		System.out.println("== Form, page " + ClsDeclaration.pgno + ": "
				+ ((TextView) form.relForm.findViewWithTag("ques")).getText());

		main.findViewById(R.id.btnSynch).performClick();
		final SynchActivity synch = open(main, SynchActivity.class);
		// Waits until the screen has built its file list and the ListView has laid out at least
		// one row, so that get(0) has a file to read.
		SynchActivityTest.idleUntil(() -> synch.mSynchFileDetails != null
				&& synch.lstFDetails.getChildCount() > 0);
		System.out.println("== Synch: file " + synch.mSynchFileDetails.get(0).getFileName()
				+ ", " + synch.mSynchRecordDetails.size() + " records not synched");
		// This is the Synch screen's own btnSynch. The upload is over when its file list has
		// emptied.
		synch.findViewById(R.id.btnSynch).performClick();
		SynchActivityTest.idleUntil(() -> synch.mSynchFileDetails.isEmpty());
		// Reads the database named "survey" through the connection layHost opened, which sees the
		// rows the app wrote.
		ResultSet rs = server.createStatement().executeQuery(
				"select count(*) from RCLiquidTest_Master");
		rs.next();
		System.out.println("== After Sync: " + synch.tvsyncStatus.getText() + ", "
				+ rs.getInt(1) + " respondents on the server");

		main.findViewById(R.id.btnAbout).performClick();
		AboutVKSActivity about = open(main, AboutVKSActivity.class);
		System.out.println("== About: " + shadowOf(about.webAbout).getLastLoadedUrl());
	}

	static String label(Activity activity, int id) {
		// Wraps the button text in brackets so the launcher line shows where each label ends.
		return "[" + ((Button) activity.findViewById(id)).getText() + "]";
	}
}
