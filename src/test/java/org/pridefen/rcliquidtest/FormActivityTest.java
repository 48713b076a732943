/*
 * Robolectric tests of the form, opened the way a user opens it: from MainActivity's Form button.
 * They rely on the app's asset tables: page 1 has marked-up text with an answer, page 2 an image,
 * and page 3 a video and a recording view. Other tests build a question block directly through
 * ClsBaseDesign with chosen texts. ClsDeclaration statics carry over between tests, so tearDown
 * resets the page, record and rotation flag.
 */
package org.pridefen.rcliquidtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridefen.capi.classes.ClsBaseDesign;
import org.pridefen.capi.classes.ClsDeclaration;
import org.pridefen.capi.classes.ClsRotation;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest {

	/**
	 * Registers a 1000 ms media length for the file the video page plays, so the shadow player can
	 * prepare it and reach completion.
	 */
	@Before
	public void setUp() {
		// the host's part: the advertisement that the video page plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/RCLiquidTest/Video Files/advert.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		// With pgno back at 0, the next form opens at the first page row.
		ClsDeclaration.pgno = 0;
		ClsDeclaration.gdataRow = null;
		ClsDeclaration.mRotateOn = false;
	}

	static Element row(String xml) throws Exception {
		// Parses the XML and returns its root element, used as the answer record.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	/** The form as the start's Form button opens it. */
	static ActivityController<FormActivity> openForm() {
		// setupActivity runs MainActivity through onCreate, so the settings are read. The click
		// only records the intent, which then builds the form; the controller lets tests drive the
		// lifecycle.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnForm).performClick();
		return Robolectric.buildActivity(FormActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
	}

	static <T> T child(FormActivity form, Class<T> type) {
		// Searches only the direct children of relForm and returns the first of the type, or null.
		for (int i = 0; i < form.relForm.getChildCount(); i++)
			if (type.isInstance(form.relForm.getChildAt(i)))
				return type.cast(form.relForm.getChildAt(i));
		return null;
	}

	static <T> T span(TextView view, Class<T> type, String text) {
		// Asserts that exactly one span of the type touches the first occurrence of the text and
		// spans it exactly, then returns that span.
		Spanned spanned = (Spanned) view.getText();
		int start = spanned.toString().indexOf(text);
		T[] spans = spanned.getSpans(start, start + text.length(), type);
		assertEquals(text, 1, spans.length);
		assertEquals(start, spanned.getSpanStart(spans[0]));
		assertEquals(start + text.length(), spanned.getSpanEnd(spans[0]));
		return spans[0];
	}

	@Test
	public void firstPageShowsBothTextsWithAnswersAndMarkers() throws Exception {
		((CAPIStructure) RuntimeEnvironment.getApplication()).setDataRow(
				row("<Table><Respondent_Name>Ravi</Respondent_Name></Table>"));
		FormActivity form = openForm().get();
		TextView std = form.relForm.findViewWithTag("ques");
		TextView reg = form.relForm.findViewWithTag("quesReg");
		assertEquals("Hello Ravi, this is a short survey about soft drinks.\nPlease answer honestly.",
				std.getText().toString());
		span(std, BackgroundColorSpan.class, "short");
		assertEquals(Typeface.BOLD, span(std, StyleSpan.class, "soft drinks").getStyle());
		span(std, UnderlineSpan.class, "honestly");
		assertTrue(reg.getText().toString().startsWith("नमस्ते Ravi"));
		// The "#" markers must be gone from the regional text too.
		assertFalse(reg.getText().toString().contains("#"));
	}

	@Test
	public void imageOpensZoomDialogThatItsCloseImageDismisses() {
		FormActivity form = openForm().get();
		// One Next reaches page 2, whose image opens a zoom dialog on click.
		ClsDeclaration.gbtnNext.performClick();
		assertEquals(2, ClsDeclaration.pgno);
		ImageView image = child(form, ImageView.class);
		assertTrue(image.getDrawable() != null);
		image.performClick();
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(zoom.isShowing());
		zoom.findViewById(R.id.imgZoomClose).performClick();
		assertFalse(zoom.isShowing());
	}

	@Test
	public void videoPlayHidesNextUntilItCompletes() {
		FormActivity form = openForm().get();
		ClsDeclaration.gbtnNext.performClick();
		ClsDeclaration.gbtnNext.performClick();
		assertEquals(3, ClsDeclaration.pgno);
		VideoView video = child(form, VideoView.class);
		// The play button takes the id after the video's.
		Button play = form.relForm.findViewById(video.getId() + 1);
		play.performClick();
		assertEquals("Stop", play.getText().toString());
		assertEquals(View.INVISIBLE, ClsDeclaration.gbtnNext.getVisibility());
		// Idling 1500 ms passes the 1000 ms media length, so completion fires, the button reads
		// "Play" again and Next reappears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("Play", play.getText().toString());
		assertEquals(View.VISIBLE, ClsDeclaration.gbtnNext.getVisibility());
	}

	@Test
	public void leavingTheVideoPageReleasesItsPlayer() {
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Captures the shadow of the player made for page 3's video.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
		openForm();
		ClsDeclaration.gbtnNext.performClick();
		ClsDeclaration.gbtnNext.performClick();
		assertEquals(ShadowMediaPlayer.State.INITIALIZED, player[0].getState());
		ClsDeclaration.gbtnPrevious.performClick();
		assertEquals(2, ClsDeclaration.pgno);
		// END is the player's state after release, so going back to page 2 must have released it.
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	@Test
	public void recordingPageStartsRecorderUntilTheFormCloses() {
		ActivityController<FormActivity> controller = openForm();
		FormActivity form = controller.get();
		form.findViewById(R.id.btnNext).performClick();
		form.findViewById(R.id.btnNext).performClick();
		assertTrue(child(form, SurfaceView.class) != null);

		// The page asked for RecorderService, but Robolectric only records the intent, so the test
		// builds the service from it and sends a start command.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		RecorderService service = Robolectric.buildService(RecorderService.class, start).create()
				.startCommand(0, 1).get();
		ShadowMediaRecorder recorder = shadowOf(service.mRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertTrue(recorder.getOutputPath().startsWith(ClsDeclaration.projectDirectory));

		// Destroying the form must request the stop. The service's onDestroy is run by hand, which
		// releases the recorder.
		controller.pause().stop().destroy();
		assertEquals(RecorderService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());
		service.onDestroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
	}

	/** A question block made directly, as a page of the form makes it. */
	static RelativeLayout block(int language, String std, String reg) {
		// Uses a bare activity as the context. Row 2 of arrQre is the font size row, with size 18
		// in both language columns; the width is fixed at 800 pixels.
		Activity activity = Robolectric.setupActivity(Activity.class);
		RelativeLayout layout = new RelativeLayout(activity);
		ClsDeclaration.arrQre = new String[][] { {}, {}, { "FontSize", "", "18", "18" } };
		ClsBaseDesign.QuestionWd = 800;
		new ClsBaseDesign().createBaseDesign(activity, 0, layout, "", language,
				new String[] { std, reg }, 0, false);
		return layout;
	}

	static String question(RelativeLayout layout) {
		return ((TextView) layout.findViewWithTag("ques")).getText().toString();
	}

	@Test
	public void markerPairsGetTheirSpansEvenWhenAdjacent() {
		// #b, #r and #u pairs become bold, background and underline spans, and the markers are
		// removed. Adjacent pairs "#bQ1.#b#rX#r" still give separate spans: bold over "Q1." and
		// background from index 3.
		TextView text = block(1, "#bQ1.#b#rX#r is #ugood#u for #rX#r?", "").findViewWithTag("ques");
		assertEquals("Q1.X is good for X?", text.getText().toString());
		assertEquals(Typeface.BOLD, span(text, StyleSpan.class, "Q1.").getStyle());
		Spanned spanned = (Spanned) text.getText();
		BackgroundColorSpan[] blue = spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class);
		assertEquals(2, blue.length);
		assertEquals(3, spanned.getSpanStart(blue[0]));
		// "Q1.X is good for X?" has its second X at index 17.
		assertEquals(17, spanned.getSpanStart(blue[1]));
		span(text, UnderlineSpan.class, "good");
	}

	@Test
	public void percentTextFollowsTheEarlierAnswerOnItsPages() throws Exception {
		// Each case sets the page and the earlier answer. The text "used%never" shows one side or
		// the other, or stays whole for an answer no rule covers; the message names the page and
		// answer.
		ClsRotation.mRotateCode = new String[] { "1" };
		ClsDeclaration.mRotateIndex = 0;
		String[][] cases = { // page, answer, shown text
				{ "34", "<Q7A_1>5</Q7A_1>", "used" }, { "35", "<Q7A_1>2</Q7A_1>", "never" },
				{ "52", "<Q25A_1>4</Q25A_1>", "used" }, { "52", "<Q25A_1>1</Q25A_1>", "never" },
				{ "62", "<Q33>2</Q33>", "used" }, { "62", "<Q33>1</Q33>", "never" },
				{ "62", "<Q33>3</Q33>", "used%never" } };
		for (String[] c : cases) {
			ClsDeclaration.pgno = Integer.parseInt(c[0]);
			ClsDeclaration.gdataRow = row("<Table>" + c[1] + "</Table>");
			assertEquals(c[0] + c[1], c[2], question(block(1, "used%never", "")));
		}
	}

	@Test
	public void rotationStatementShowsTheOptionHighlighted() {
		ClsRotation.mRotateOpt = new String[] { "Cola", "Lemon" };
		ClsRotation.mRotateOptLng = new String[] { "Kola", "Nimbu" };
		ClsDeclaration.mRotateIndex = 1;
		ClsDeclaration.mRotateOn = true;
		// The two options are Cola and Lemon, with index 1 chosen. The standard text's "$$"
		// becomes a single option.
		RelativeLayout layout = block(2, "Do you like $$?", "Kya $ pasand hai?");
		new ClsBaseDesign().ReplaceRotateStmt(layout, 0, false, 2);
		new ClsBaseDesign().ReplaceRotateStmt(layout, 0, true, 2);
		TextView std = layout.findViewWithTag("ques");
		TextView reg = layout.findViewWithTag("quesReg");
		assertEquals("Do you like Lemon?", std.getText().toString());
		assertEquals("Kya Nimbu pasand hai?", reg.getText().toString());
		// The inserted option carries one background span in each language.
		span(std, BackgroundColorSpan.class, "Lemon");
		span(reg, BackgroundColorSpan.class, "Nimbu");
	}
}
