/*
 * Loads the questionnaire and media tables from assets into ClsDeclaration and takes the
 * application's record as the answer source. It then opens at the row of the current page number.
 * Next and Previous move one row at a time, and each move rebuilds the layout through showPage.
 * There, ClsBaseDesign draws the question texts, fills the rotation, and adds the page's image,
 * video or recording views in media-table order. Leaving the activity stops the recorder service.
 */
package org.pridefen.rcliquidtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.pridefen.capi.classes.ClsBaseDesign;
import org.pridefen.capi.classes.ClsDeclaration;
import org.w3c.dom.Element;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Shows the questionnaire's pages with ClsBaseDesign, one at a time, with their media.
 */
public class FormActivity extends Activity {

	// The recording surface of the page, for RecorderService
	public static SurfaceHolder mSurfaceHolder;
	// Questionnaire: column names, language names, font sizes, then a row a page
	static final String QUESTIONNAIRE = "Questionnaire.txt";
	// Media: page, question, Image/Video/Record, file, loops, size
	static final String MEDIA = "Media.txt";
	/**
	 * Rows 0 to 2 are header rows, so pages start at index 3, and navigation never goes below it.
	 */
	static final int FIRST_PAGE_ROW = 3;
	RelativeLayout relForm;
	int mRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);
		relForm = findViewById(R.id.relForm);
		// Stored statically so page-building code can reach them; a playing video hides Next
		// through this field.
		ClsDeclaration.gbtnNext = findViewById(R.id.btnNext);
		ClsDeclaration.gbtnPrevious = findViewById(R.id.btnPrevious);
		try {
			ClsDeclaration.arrQre = readTable(QUESTIONNAIRE);
			ClsDeclaration.arrQreBinary = readTable(MEDIA);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		// getApplication must be a CAPIStructure. A null row keeps whatever gdataRow already held.
		Element row = ((CAPIStructure) getApplication()).getDataRow();
		if (row != null)
			ClsDeclaration.gdataRow = row;

		// The last row whose first column matches pgno wins; with no match, for example when pgno
		// is 0, the form starts at the first page. If pgno is 2 and row 4 reads "2", mRow becomes
		// 4.
		mRow = FIRST_PAGE_ROW;
		for (int i = FIRST_PAGE_ROW; i < ClsDeclaration.arrQre.length; i++) {
			if (ClsDeclaration.arrQre[i][0].equals(String.valueOf(ClsDeclaration.pgno)))
				mRow = i;
		}
		ClsDeclaration.gbtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next does nothing on the last row, and Previous does nothing on the first page
				// row.
				if (mRow + 1 < ClsDeclaration.arrQre.length)
					showPage(mRow + 1);
			}
		});
		ClsDeclaration.gbtnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRow > FIRST_PAGE_ROW)
					showPage(mRow - 1);
			}
		});
		showPage(mRow);
	}

	private void showPage(int row) {
		mRow = row;
		String[] page = ClsDeclaration.arrQre[row];
		// The page number must be numeric, or parseInt throws. Later visits resume at this page.
		ClsDeclaration.pgno = Integer.parseInt(page[0]);
		ClsDeclaration.mDisplQname = page[1];
		// Views from the previous page are removed before the new ones are built.
		relForm.removeAllViews();
		ClsBaseDesign design = new ClsBaseDesign();
		ClsBaseDesign.QuestionWd = getResources().getDisplayMetrics().widthPixels;
		// An empty regional column gives one language (1); otherwise both texts are shown (2).
		int language = page[ClsDeclaration.regcolumnnumber].equals("") ? 1 : 2;
		// Each create call takes the id returned by the one before and returns its own, so the
		// media views chain after the question block.
		int lastId = design.createBaseDesign(this, 0, relForm, "", language,
				new String[] { page[ClsDeclaration.standardLangCol],
						page[ClsDeclaration.regcolumnnumber] }, 0, false);
		// The option is put into the standard text first. With two languages, the second call
		// (true) does the same for the regional text.
		if (ClsDeclaration.mRotateOn) {
			design.ReplaceRotateStmt(relForm, 0, false, language);
			if (language == 2)
				design.ReplaceRotateStmt(relForm, 0, true, language);
		}
		// Media columns are: 0 page number, 2 kind, 3 file and 4 loop count. Rows of other pages
		// or of an unknown kind add nothing, and the loop count must be numeric.
		for (int i = 0; i < ClsDeclaration.arrQreBinary.length; i++) {
			String[] media = ClsDeclaration.arrQreBinary[i];
			if (!media[0].equals(page[0]))
				continue;
			int loops = Integer.parseInt(media[4]);
			if (media[2].equals("Image"))
				lastId = design.createImageDisplay(media[3], this, relForm, loops, lastId, i);
			else if (media[2].equals("Video"))
				lastId = design.createVideoDisplay(media[3], this, relForm, loops, lastId, i);
			else if (media[2].equals("Record"))
				lastId = design.createVideo(this, relForm, loops, lastId);
		}
	}

	/**
	 * Splits each non-empty line on tabs with limit -1, which keeps trailing empty cells;
	 * "1\tQ1\tHi\t" gives four cells, so an empty regional column still exists at index 3.
	 */
	private String[][] readTable(String asset) throws IOException {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(asset)));
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.equals(""))
				rows.add(line.split("\t", -1));
		}
		reader.close();
		return rows.toArray(new String[0][]);
	}

	@Override
	protected void onDestroy() {
		// Stops the recorder that a recording page may have started; stopping a service that is
		// not running has no effect.
		stopService(new Intent(this, RecorderService.class));
		super.onDestroy();
	}
}
