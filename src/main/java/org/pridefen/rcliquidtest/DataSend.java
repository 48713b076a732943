/*
 * Runs entirely in onCreate. It lists the centre's data folder and keeps the files ending in
 * "xml". Unless isShowall is set, it drops those the synced-files document names. It then hands
 * the rest to a mail app through a chooser, or shows a toast when none remain. The activity
 * finishes either way, and the chooser runs on its own.
 */
package org.pridefen.rcliquidtest;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import org.pridefen.capi.classes.ClsDeclaration;
import org.w3c.dom.Document;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Hands the centre's data files (all, or those not yet synced) to the mail app, then closes.
 */
public class DataSend extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing folder gives null, which leads to the "No data file to send" toast.
		File[] files = new File(ClsDeclaration.projectDirectory + "/Data/"
				+ ClsDeclaration.gcentreName).listFiles();
		Document docSynched = null;
		if (!ClsDeclaration.isShowall) {
			try {
				// A missing or unparsable document leaves docSynched null, so every data file
				// counts as unsynced.
				docSynched = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new File(ClsDeclaration.SynchedFilePath));
			} catch (Exception e) {
				// nothing synced yet
			}
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				// The synced-files document names a file without its extension
				if (name.toLowerCase().endsWith("xml") && (docSynched == null
						|| docSynched.getElementsByTagName(name.substring(0,
								name.indexOf("."))).getLength() == 0)) {
					// "R12.xml" is skipped when the document holds any element named R12. The name
					// is cut at its first dot.
					uris.add(Uri.fromFile(file));
				}
			}
		}
		if (uris.size() == 0) {
			Toast.makeText(getApplicationContext(), "No data file to send",
					Toast.LENGTH_LONG).show();
		} else {
			Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
			send.setType("text/xml");
			send.putExtra(Intent.EXTRA_SUBJECT, ClsDeclaration.projectName
					+ " data of device " + ClsDeclaration.gdeviceId);
			send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(send, "Send data"));
		}
		finish();
	}
}
