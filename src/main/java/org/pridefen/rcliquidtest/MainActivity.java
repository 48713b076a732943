/*
 * Copies the settings into statics in onCreate, so they are in place before any screen that reads
 * them can be opened. Each button starts one activity.
 */
package org.pridefen.rcliquidtest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.pridefen.capi.classes.ClsDeclaration;
import org.pridefen.capi.classes.ClsFunction;
import org.pridefen.capi.classes.ClsSQLConnection;

import java.util.Properties;

/**
 * The launcher: reads the settings file and opens the Form, Synch and About screens.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A missing settings file yields empty properties, so every value below falls back to its
		// default.
		Properties props = new ClsFunction().ReadIniProps(ClsDeclaration.settingIni);
		ClsSQLConnection.serverName = props.getProperty("ServerName", "");
		ClsSQLConnection.dbName = props.getProperty("DBName", "");
		ClsSQLConnection.Uname = props.getProperty("UserName", "");
		ClsSQLConnection.Pwd = props.getProperty("Password", "");
		// The scheme keeps its built-in value unless the file names another.
		ClsSQLConnection.jdbcScheme = props.getProperty("JdbcScheme",
				ClsSQLConnection.jdbcScheme);
		ClsDeclaration.gcentreName = props.getProperty("CentreName", "");
		ClsDeclaration.gdeviceId = props.getProperty("DeviceId", "");

		findViewById(R.id.btnForm).setOnClickListener(this);
		findViewById(R.id.btnSynch).setOnClickListener(this);
		findViewById(R.id.btnAbout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnForm:
			startActivity(new Intent(this, FormActivity.class));
			break;
		case R.id.btnSynch:
			// SynchActivity dismisses this dialog once it has started
			ClsDeclaration.pgbDlg = ProgressDialog.show(this,
					ClsDeclaration.projectName, "Loading data files");
			startActivity(new Intent(this, SynchActivity.class));
			break;
		case R.id.btnAbout:
			startActivity(new Intent(this, AboutVKSActivity.class));
			break;
		}
	}
}
