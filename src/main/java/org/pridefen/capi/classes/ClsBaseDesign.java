/*
 * Builds the on-screen parts of one form page inside a RelativeLayout: a question label with
 * scrollable question text, images, a playable video and a small preview surface. Each create
 * method takes the id of the view placed before it and positions its own views below that one. It
 * returns the id that the next element should sit below. Question text carries paired markers (##,
 * #b, #u, #r) that getKeywordInstance counts in order and HighlightText turns into styled spans;
 * ReplaceRotateStmt later swaps $ placeholders for the current rotation option and then runs that
 * highlighting. State is shared through static fields of this class and of ClsDeclaration,
 * ClsRotation and FormActivity, so values such as QuestionWd and the video flags carry over
 * between calls.
 */
package org.pridefen.capi.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.R;

import java.io.InputStream;
import java.util.Hashtable;

import org.pridefen.rcliquidtest.ClsRCLiquidTest;
import org.pridefen.rcliquidtest.FormActivity;
import org.pridefen.rcliquidtest.RecorderService;
import org.w3c.dom.Node;

/*
 * This class is responsible for designing the form
 * */

public class ClsBaseDesign implements SurfaceHolder.Callback {
    /**
     * Set by createBaseDesign; HighlightText reads it for the #u colour, so createBaseDesign must
     * have run on this instance before text with #u markers is highlighted, including through
     * ReplaceRotateStmt.
     */
    Context pContext;
    /**
     * Recreated on each createBaseDesign call and used there only for replaceTag, which rewrites
     * the standard and regional question texts together.
     */
    ClsFunction Clsfn;

    /**
     * Question texts are centred when this is "1"; any other value leaves the default gravity.
     */
    public static String AlignGravity = "0";
    /**
     * When not empty, createBaseDesign shows this text as a green, bold, 20sp banner at the top of
     * the question block, with literal backslash-n pairs turned into line breaks.
     */
    public static String tvShowCard = "";

    /**
     * Playback position in milliseconds from which Play resumes; saved from the player on Stop and
     * reset to 1 when a video is built or a clip completes.
     */
    public static int intVideoCurPos = 1;
    /**
     * blnMPComplete means the completion handler has already re-prepared the player, so Play skips
     * prepare(); blnMPComplete1 means the clip has played to its end since the video was built, so
     * Stop shows the Next button again.
     */
    public static boolean blnMPComplete, blnMPComplete1;

    /**
     * Width in pixels given to each question's ScrollView; every createBaseDesign call lowers it
     * by ten per label character, and nothing in this class restores it, so the reduction
     * accumulates across calls.
     */
    public static int QuestionWd;

    /**
     * Adds one question block to li: a label, then a ScrollView holding a vertical LinearLayout
     * with an optional banner and the question text in one or both languages, and returns the
     * ScrollView id for the next element to sit below. Ids run from q_num_id: the label gets
     * q_num_id + 1, the LinearLayout q_num_id + 2 and the ScrollView q_num_id + 9999, so for
     * q_num_id 0 they are 1, 2 and 9999.
     */
    public int createBaseDesign(Context mContext, int q_num_id, RelativeLayout li,
                                String Constraints, final int language,
                                String[] QText, int mRotateQuestionIndex, boolean blGenerateRandom)
    {
        Clsfn = new ClsFunction();
        int iLocal_Q_Num_id = q_num_id;

        pContext = mContext;
        RelativeLayout.LayoutParams params;
        LinearLayout.LayoutParams params_linearlayout;
        float ft_standard, ft_regional;

        TextView txtvQname_standard;

        int QuestionScrolId = 0;

        // Font sizes for this question come from row 2 of the questionnaire table in the standard
        // and regional columns; they are used only when ApplyFontSizeToQuestionText is on and
        // blGenerateRandom is off.
        ft_standard = Float.parseFloat(ClsDeclaration.arrQre[2][ClsDeclaration.standardLangCol]);
        ft_regional = Float.parseFloat(ClsDeclaration.arrQre[2][ClsDeclaration.regcolumnnumber]);

        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        txtvQname_standard = new TextView(mContext);

        txtvQname_standard.setTextAppearance(mContext,
                R.style.TextAppearance_AppCompat_Medium);

        txtvQname_standard.setText(ClsDeclaration.mDisplQname);

        // In random mode the label is empty, which also leaves QuestionWd unchanged at the width
        // step below.
        if (blGenerateRandom)
        {
            txtvQname_standard.setText("");
        }

        iLocal_Q_Num_id = iLocal_Q_Num_id + 1;
        txtvQname_standard.setId(iLocal_Q_Num_id);

        params.setMargins(5, 5, 10, 0);
        txtvQname_standard.setTextColor(mContext.getResources().getColor(org.pridefen.rcliquidtest.R.color.black));

        // The first block (q_num_id 0) sits at the top of li; later blocks sit below the view
        // whose id the previous call returned.
        if (q_num_id == 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else
            params.addRule(RelativeLayout.BELOW, q_num_id);

        txtvQname_standard.setLayoutParams(params);
        li.addView(txtvQname_standard);

        // Example: QuestionWd 800 and a 3-character label leave 770 pixels for this question's
        // ScrollView.
        QuestionWd = QuestionWd - (txtvQname_standard.getText().length() * 10);
        // Adding 9999 keeps the ScrollView id apart from the small ids counted up from q_num_id;
        // this value is returned.
        QuestionScrolId = q_num_id + 9999;

        ScrollView oScroll = new ScrollView(mContext);
        oScroll.setId(QuestionScrolId);
        // From here params belongs to the ScrollView; the language branches below add position
        // rules to this same object after it has been attached.
        params = new RelativeLayout.LayoutParams(QuestionWd, RelativeLayout.LayoutParams.WRAP_CONTENT);

        oScroll.setLayoutParams(params);

        final LinearLayout linearlayout = new LinearLayout(mContext);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        // Tagged with the rotation index so ReplaceRotateStmt can find this layout with
        // findViewWithTag.
        linearlayout.setTag(mRotateQuestionIndex);

        params_linearlayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_linearlayout.setMargins(10, 0, 0, 0);

        final TextView txtvQuestion_standard = new TextView(mContext);

        // When sizes are applied explicitly below, the AppCompat medium appearance is skipped.
        if (!ClsDeclaration.ApplyFontSizeToQuestionText)
            txtvQuestion_standard.setTextAppearance(mContext, R.style.TextAppearance_AppCompat_Medium);

        txtvQuestion_standard.setLayoutParams(params_linearlayout);
        String Question[];
        // Question is the caller's array itself, so every change below, including null to empty,
        // is visible to the caller through QText.
        Question = QText;
        if (Question[0] == null) {
            Question[0] = "";
        }

        if (Question[1] == null) {
            Question[1] = "";
        }

        // Turns each stored backslash-n pair into a real line break in both texts.
        Question[0] = Question[0].replace("\\n", "\n");
        Question[1] = Question[1].replace("\\n", "\n");

        // Some pages pick one of two "%"-separated question texts depending on an earlier answer
        if ((ClsDeclaration.pgno == ClsRCLiquidTest.pgQ8A) | (ClsDeclaration.pgno == ClsRCLiquidTest.pgQ9A)) {

            // For Q8A and Q9A pages the deciding answer is the Q7A field for the current rotation
            // code in the data row: 4 or 5 picks the text before the %, any other answer the text
            // after it. Example: "A%B" with answer 5 becomes "A", with answer 2 becomes "B".
            Node answer_node;

            answer_node = ClsDeclaration.gdataRow.getElementsByTagName("Q7A_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]).item(0);

            String Purpose_val = answer_node.getTextContent();

            if (Purpose_val == null) {
                Purpose_val = "";
            }
            // Only the first two %-separated parts are ever picked, so text after a second % is
            // dropped.
            if (Question[0].contains("%")) {


                String mEngCAPIString[] = Question[0].split("%");
                if ((Purpose_val.equals("5")) | (Purpose_val.equals("4"))) {

                    Question[0] = mEngCAPIString[0];
                } else {
                    Question[0] = mEngCAPIString[1];
                }
            }

            // The regional text is chosen by the same answer, so both languages stay in step.
            if (Question[1].contains("%")) {


                String mEngtransCAPIString[] = Question[1].split("%");
                if ((Purpose_val.equals("5")) | (Purpose_val.equals("4"))) {

                    Question[1] = mEngtransCAPIString[0];
                } else {
                    Question[1] = mEngtransCAPIString[1];
                }

            }
        } else if (ClsDeclaration.pgno == ClsRCLiquidTest.pgQ26A) {

            // Q26A uses the same rule as Q8A and Q9A, with the answer taken from the Q25A field
            // for the current rotation code.
            Node answer_node = ClsDeclaration.gdataRow.getElementsByTagName("Q25A_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]).item(0);

            String Purpose_val = answer_node.getTextContent();

            if (Purpose_val == null) {
                Purpose_val = "";
            }
            if (Question[0].contains("%")) {


                String mEngCAPIString[] = Question[0].split("%");
                if ((Purpose_val.equals("5")) | (Purpose_val.equals("4"))) {

                    Question[0] = mEngCAPIString[0];
                } else {
                    Question[0] = mEngCAPIString[1];
                }
            }

            if (Question[1].contains("%")) {


                String mEngtransCAPIString[] = Question[1].split("%");
                if ((Purpose_val.equals("5")) | (Purpose_val.equals("4"))) {

                    Question[1] = mEngtransCAPIString[0];
                } else {
                    Question[1] = mEngtransCAPIString[1];
                }

            }
        }

        else if (ClsDeclaration.pgno == ClsRCLiquidTest.pgQ34) {

            Node answer_node;

            // Q34 reads the single Q33 field rather than a per-rotation one: 1 picks the text
            // after the %, 2 the text before it, and any other value leaves the %-separated text
            // unchanged.
            answer_node = ClsDeclaration.gdataRow.getElementsByTagName("Q33").item(0);

            String Purpose_val = answer_node.getTextContent();

            if (Purpose_val == null) {
                Purpose_val = "";
            }
            if (Question[0].contains("%")) {


                String mEngCAPIString[] = Question[0].split("%");
                if ((Purpose_val.equals("1"))) {

                    Question[0] = mEngCAPIString[1];
                } else if ((Purpose_val.equals("2"))) {

                    Question[0] = mEngCAPIString[0];
                }


            }

            if (Question[1].contains("%")) {


                String mEngtransCAPIString[] = Question[1].split("%");
                if ((Purpose_val.equals("1"))) {

                    Question[1] = mEngtransCAPIString[1];
                } else if ((Purpose_val.equals("2"))) {

                    Question[1] = mEngtransCAPIString[0];
                }

            }
        }

        // The banner is added before the question views, so it appears above them in the vertical
        // layout.
        if (!tvShowCard.equals("")) {
            LinearLayout.LayoutParams shwcard_layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            shwcard_layoutParams.setMargins(10, 0, 10, 0);
            TextView shwCardTxt = new TextView(mContext);

            shwCardTxt.setText(tvShowCard.replace("\\n", "\n"));
            shwCardTxt.setBackgroundColor(Color.GREEN);
            shwCardTxt.setTypeface(null, Typeface.BOLD);

            shwCardTxt.setLayoutParams(shwcard_layoutParams);
            shwCardTxt.setTextSize(20);

            linearlayout.addView(shwCardTxt);
        }

        // Repeats replaceTag over both texts together until the standard text holds no '<' and,
        // when isgotoclick is set, no '$'; the regional text is not part of the test.
        while (Question[0].contains("<") |(ClsDeclaration.isgotoclick&Question[0].contains("$"))) {

            String arr_tr[] = Clsfn.replaceTag(Question[0], Question[1]);
            Question[0] = arr_tr[0];
            Question[1] = arr_tr[1];
        }

        // Language 2 shows standard and regional texts one under the other, language 1 shows one
        // of them, and any other value adds no question text.
        if (language == 2) {

            final TextView txtvQuestion_regional = new TextView(mContext);

            if (!ClsDeclaration.ApplyFontSizeToQuestionText)
                txtvQuestion_regional.setTextAppearance(mContext, R.style.TextAppearance_AppCompat_Medium);




            txtvQuestion_standard.setText(Question[0]);
            txtvQuestion_regional.setText(Question[1]);

                // With rotation on, markers are left in the text so ReplaceRotateStmt can
                // substitute the $ placeholder first and highlight afterwards.
                if(!ClsDeclaration.mRotateOn)
                {
                    Hashtable<String, Integer> tagps = getKeywordInstance(Question[0]);
                    HighlightText(txtvQuestion_standard, tagps);

                    if (Question[1] != null) {
                        tagps = getKeywordInstance(Question[1]);
                        HighlightText(txtvQuestion_regional, tagps);
                    }
                }


            // These tags let ReplaceRotateStmt pick the standard or regional TextView inside the
            // layout.
            txtvQuestion_regional.setTag("quesReg");
            txtvQuestion_standard.setTag("ques");

            LinearLayout.LayoutParams params_ans1;
            params_ans1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_ans1.setMargins(10, 10, 10, 0);

            if (AlignGravity.equals("1"))
                txtvQuestion_standard.setGravity(Gravity.CENTER);

            txtvQuestion_regional.setLayoutParams(params_ans1);


            txtvQuestion_standard.setTextColor(mContext.getResources().getColor(org.pridefen.rcliquidtest.R.color.defaultColor));
            txtvQuestion_regional.setTextColor(mContext.getResources().getColor(org.pridefen.rcliquidtest.R.color.defaultColor));

            if (ClsDeclaration.ApplyFont) {
                txtvQuestion_standard.setTypeface(ClsDeclaration.standardFnt, Typeface.BOLD);

            }

            // Random mode uses the view-wide sizes from ClsDeclaration, otherwise this question's
            // own sizes from the table; setTextSize without a unit also means sp, so both views
            // are sized in sp.
            if (ClsDeclaration.ApplyFontSizeToQuestionText) {
                if (blGenerateRandom) {
                    txtvQuestion_standard.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClsDeclaration.standardViewFntSize);
                } else {
                    txtvQuestion_standard.setTextSize(TypedValue.COMPLEX_UNIT_SP, ft_standard);
                }

                if (blGenerateRandom) {
                    txtvQuestion_regional.setTextSize(ClsDeclaration.regionalViewFntSize);
                } else {
                    txtvQuestion_regional.setTextSize(ft_regional);
                }

            }





            if (ClsDeclaration.ApplyFont) {
                txtvQuestion_regional.setTypeface(ClsDeclaration.regionalFnt, Typeface.NORMAL);
            }



            if (AlignGravity.equals("1"))
                txtvQuestion_regional.setGravity(Gravity.CENTER);


            // These rules act on the ScrollView's params: in random mode the first block is
            // centred in li instead of top-aligned, and in both cases it sits right of the label.
            if (q_num_id == 0) {
                if (blGenerateRandom) {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

            } else {
                params.addRule(RelativeLayout.BELOW, q_num_id);
            }

            params.addRule(RelativeLayout.RIGHT_OF, iLocal_Q_Num_id);

            linearlayout.addView(txtvQuestion_standard);
            linearlayout.addView(txtvQuestion_regional);


            // The LinearLayout takes q_num_id + 2, one past the label id.
            linearlayout.setId(iLocal_Q_Num_id + 1);


        } else if (language == 1)
        {
            // Both processed texts are stored on the layout under resource-id keys, separate from
            // the plain tag that holds the rotation index.
            linearlayout.setTag(org.pridefen.rcliquidtest.R.string.txtQuesStd, Question[0]);
            linearlayout.setTag(org.pridefen.rcliquidtest.R.string.txtQuesReg, Question[1]);

            params_linearlayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_linearlayout.setMargins(10, 0, 10, 0);

            linearlayout.setTag(mRotateQuestionIndex);

            txtvQuestion_standard.setTag("ques");

            if (AlignGravity.equals("1"))
                txtvQuestion_standard.setGravity(Gravity.CENTER);

            // With translation on, the single view shows the regional text with regional font and
            // sizes; otherwise it shows the standard text with standard ones.
            if (ClsDeclaration.gblnTranslation) {
                txtvQuestion_standard.setText(Question[1]);

                if (ClsDeclaration.ApplyFont) {
                    txtvQuestion_standard.setTypeface(ClsDeclaration.regionalFnt, Typeface.NORMAL);
                }

                if (ClsDeclaration.ApplyFontSizeToQuestionText)
                {
                    if (blGenerateRandom) {
                        txtvQuestion_standard.setTextSize(ClsDeclaration.regionalViewFntSize);
                    } else {
                        txtvQuestion_standard.setTextSize(ft_regional);
                    }

                }

            }
            else
            {
                // QText is the same array as Question, so this is the standard text after the page
                // choice and tag replacement above.
                txtvQuestion_standard.setText(QText[0].toString().replace("\\n", "\n"));

                if (ClsDeclaration.ApplyFont) {
                    txtvQuestion_standard.setTypeface(ClsDeclaration.standardFnt, Typeface.NORMAL);

                }
                if (ClsDeclaration.ApplyFontSizeToQuestionText) {
                    if (blGenerateRandom) {
                        txtvQuestion_standard.setTextSize(ClsDeclaration.standardViewFntSize);
                    } else {
                        txtvQuestion_standard.setTextSize(ft_standard);
                    }
                }
            }

            txtvQuestion_standard.setLayoutParams(params_linearlayout);

            if (q_num_id == 0) {
                if (blGenerateRandom) {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

            } else {
                params.addRule(RelativeLayout.BELOW, q_num_id);
            }
            params.addRule(RelativeLayout.RIGHT_OF, iLocal_Q_Num_id);
            linearlayout.addView(txtvQuestion_standard);


            linearlayout.setId(iLocal_Q_Num_id + 1);

            // Highlighting runs after the text is set because HighlightText reads the text back
            // from the view.
            if (!ClsDeclaration.mRotateOn)
            {
                Hashtable<String, Integer> tagps = getKeywordInstance(txtvQuestion_standard.getText().toString());
                HighlightText(txtvQuestion_standard, tagps);
            }

        }


        // Adding the ScrollView last places the whole block in li at the position set by its
        // params.
        oScroll.addView(linearlayout);

        li.addView(oScroll);

        return QuestionScrolId;


    }

    /**
     * Finds the layout tagged with mRotateQuestionIndex, replaces the $$ or $ placeholder in one
     * of its text views with the current rotation option wrapped in #r markers, then highlights,
     * so the option shows in the #r style. With language 2, blRotateStdOrReg true edits the
     * regional view using mRotateOptLng and false the standard view using mRotateOpt; language 1
     * always edits the standard view but still picks the option list by the flag.
     */
    public void ReplaceRotateStmt(RelativeLayout relLayout, int mRotateQuestionIndex, boolean blRotateStdOrReg, final int language) {
        // The Integer tag is matched with equals, so it must be the index passed to
        // createBaseDesign for that question.
        LinearLayout Main_Layout = relLayout.findViewWithTag(mRotateQuestionIndex);

        if (Main_Layout != null) {

            TextView txtQue;
            if (language == 2)
            {
                    if(blRotateStdOrReg)
                        txtQue = Main_Layout.findViewWithTag("quesReg");
                    else
                        txtQue = Main_Layout.findViewWithTag("ques");
            }
            else
            {
                txtQue = Main_Layout.findViewWithTag("ques");
             }

            String mQuestionTxt = txtQue.getText().toString();

            // $$ is replaced before $; the other order would give each $ of a $$ its own copy of
            // the option. Example: "Rate $$" with option "Tea" becomes "Rate #rTea#r".
            if (mQuestionTxt.contains("$$")) {
                if (blRotateStdOrReg)
                    mQuestionTxt = mQuestionTxt.replace("$$", "#r" + ClsRotation.mRotateOptLng[ClsDeclaration.mRotateIndex] + "#r");
                else
                    mQuestionTxt = mQuestionTxt.replace("$$", "#r" + ClsRotation.mRotateOpt[ClsDeclaration.mRotateIndex] + "#r");

                txtQue.setText(mQuestionTxt, TextView.BufferType.SPANNABLE);
            }
            if (mQuestionTxt.contains("$")) {
                if (blRotateStdOrReg)
                    mQuestionTxt = mQuestionTxt.replace("$", "#r" + ClsRotation.mRotateOptLng[ClsDeclaration.mRotateIndex] + "#r");
                else
                    mQuestionTxt = mQuestionTxt.replace("$", "#r" + ClsRotation.mRotateOpt[ClsDeclaration.mRotateIndex] + "#r");

                txtQue.setText(mQuestionTxt, TextView.BufferType.SPANNABLE);
            }

            // tagps is computed from mQuestionTxt, which matches the view's current text in every
            // branch above, as HighlightText requires.
            Hashtable<String, Integer> tagps = getKeywordInstance(mQuestionTxt);
            HighlightText(txtQue, tagps);
        }

    }

    /**
     * Adds an asset image below the view with id LastID, sized by column 5 of binary row rowno,
     * and returns its id (LastID + 1); tapping it opens a dialog showing the same drawable with a
     * close button. If opening or decoding the asset throws, the exception is printed, no view is
     * added and LastID is returned.
     */
    public int createImageDisplay(final String MediaFile, final Context mContext, RelativeLayout li_main,
                                  int intMaxLoops, int LastID, int rowno) {
        RelativeLayout.LayoutParams params_image;
        int intLocalImage_ID = LastID;

        String imgsize = ClsDeclaration.arrQreBinary[rowno][5];

        if (imgsize == null)
            imgsize = "";

        // An empty or "0" size means natural size, centred horizontally with fixed margins.
        if (imgsize.equals("") | imgsize.equals("0")) {

            params_image = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params_image.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params_image.setMargins(60, 5, 10, 5);
        } else {
            // size is given as "width,height"
            int int_w_Val = Integer.parseInt(imgsize.substring(0, imgsize.indexOf(",")));
            int int_h_Val = Integer.parseInt(imgsize.substring(imgsize.indexOf(",") + 1));

            // Example: "300,200" gives a box 300 pixels wide and 200 high, which FIT_XY fills by
            // stretching the image.
            params_image = new RelativeLayout.LayoutParams(
                    int_w_Val,
                    int_h_Val);
        }

        // This rule applies in both size branches, so the image always sits below LastID.
        params_image.addRule(RelativeLayout.BELOW, intLocalImage_ID);

        try {
            // get input stream
            InputStream ims = mContext.getAssets().open(ClsDeclaration.ImageCapiPath + MediaFile);
            // load image as Drawable
            final Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            // set image to ImageView
            ImageView img = new ImageView(mContext);
            img.setImageDrawable(d);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setAdjustViewBounds(true);
            // The id is counted up only here, after the image has loaded, which is why a failed
            // load returns LastID.
            intLocalImage_ID++;
            img.setId(intLocalImage_ID);
            img.setLayoutParams(params_image);
            li_main.addView(img);

            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog ld;
                    ld = new Dialog(view.getContext());
                    ld.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ld.setContentView(org.pridefen.rcliquidtest.R.layout.zoomdialog);

                    ImageView zoomImgview = ld.findViewById(org.pridefen.rcliquidtest.R.id.imgZoomView);
                    // The dialog reuses the decoded drawable instead of reading the asset again.
                    zoomImgview.setBackgroundDrawable(d);
                    ld.show();

                    ImageView img = ld.findViewById(org.pridefen.rcliquidtest.R.id.imgZoomClose);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ld.dismiss();
                        }
                    });
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return intLocalImage_ID;
    }

    /**
     * Adds a video area below LastID and a Play/Stop button to its right, both driving one
     * MediaPlayer that reads the file from the project's Video Files folder on external storage,
     * and returns the button's id (LastID + 2). The Next button is hidden while the clip plays and
     * shown when it completes, on Stop after a completion, or when the file cannot be loaded or
     * played.
     */
    public int createVideoDisplay(final String MediaFile, final Context mContext, RelativeLayout li_main,
                                  int intMaxLoops, int LastID, int rowno)
    {
        VideoView mVideo;
        int intLocalVideo_ID = LastID;

        // Static playback state is reset so a new video starts near the beginning and needs a
        // fresh prepare().
        blnMPComplete1 = false;
        blnMPComplete = false;
        intVideoCurPos = 1;

        RelativeLayout.LayoutParams param1;

        String imgsize = ClsDeclaration.arrQreBinary[rowno][5];
        if(imgsize==null)
            imgsize="";
        // Without a size in column 5 the video area is 500 by 500 pixels; unlike images, "0" is
        // not treated as empty here.
        if (imgsize.equals("")) {
            param1 = new RelativeLayout.LayoutParams(
                    500,
                    500);
        } else {
            // size is given as "width,height"
            param1 = new RelativeLayout.LayoutParams(
                    Integer.parseInt(imgsize.substring(0, imgsize.indexOf(","))),
                    Integer.parseInt(imgsize.substring(imgsize.indexOf(",") + 1)));
        }

        param1.addRule(RelativeLayout.BELOW, LastID);

        mVideo = new VideoView(mContext);

        // The VideoView only lends its surface; playback runs through this separate MediaPlayer,
        // which gets the surface when Play is pressed.
        final MediaPlayer mPlayer = new MediaPlayer();

        try {
            // On failure the user is told and Next is made visible, so the page can still be left.
            mPlayer.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ClsDeclaration.projectName + "/Video Files/" + MediaFile);
        } catch (Exception ex) {
            Toast.makeText(mContext, "Video not Found", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
            ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
        }

        intLocalVideo_ID++;
        mVideo.setId(intLocalVideo_ID);
        mVideo.setLayoutParams(param1);
        // The player goes with the page: released when the page's views are removed
        mVideo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mPlayer.release();
            }
        });
        li_main.addView(mVideo);

        final Button btnPlay = new Button(mContext);
        RelativeLayout.LayoutParams params_button = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Both rules point at the video's id, so the button sits beside the video's top edge.
        params_button.addRule(RelativeLayout.RIGHT_OF, intLocalVideo_ID);
        params_button.addRule(RelativeLayout.ALIGN_TOP, intLocalVideo_ID);
        params_button.setMargins(0, 5, 0, 0);

        btnPlay.setText("Play");

        intLocalVideo_ID++;
        btnPlay.setId(intLocalVideo_ID);
        btnPlay.setLayoutParams(params_button);

        li_main.addView(btnPlay);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The button text holds the play state: "Play" means stopped or not yet
                    // started.
                    if (btnPlay.getText().equals("Play")) {
                        mPlayer.setDisplay(mVideo.getHolder());
                        // After stop() the player has to be prepared again, so prepare() is
                        // skipped only when the completion handler has already done it.
                        if (!blnMPComplete) {
                            mPlayer.prepare();
                        }
                        mPlayer.start();

                        // Resumes from the position saved on Stop, or from 1 after a reset.
                        mPlayer.seekTo(intVideoCurPos);
                        ClsDeclaration.gbtnNext.setVisibility(View.INVISIBLE);
                        btnPlay.setText("Stop");
                        blnMPComplete = false;
                    } else {
                        // The position is read before stop(); the next Play re-prepares because
                        // blnMPComplete was cleared when playback started.
                        intVideoCurPos = mPlayer.getCurrentPosition();
                        mPlayer.stop();
                        btnPlay.setText("Play");

                        // Next comes back on Stop only if the clip has reached its end at least
                        // once.
                        if (blnMPComplete1) {
                            ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, "Video not Found", Toast.LENGTH_LONG).show();
                    ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
                    ex.printStackTrace();
                }
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer player) {
                try {
                    // mVideolooping counts completions: reaching 1 ends playback, any other value
                    // restarts the clip. Example: starting from -1, the first completion gives 0
                    // and replays, the second gives 1 and stops.
                    ClsDeclaration.mVideolooping++;
                    btnPlay.setText("Play");


                    if (ClsDeclaration.mVideolooping == 1) {//Reset to Play mode


                        // The counter goes back to 0 so the next clip also stops after one
                        // completion.
                        ClsDeclaration.mVideolooping = 0;
                        ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);

                        if (ClsDeclaration.showPrevious.equals("Y")) {
                            ClsDeclaration.gbtnPrevious.setVisibility(View.VISIBLE);
                        } else {
                            ClsDeclaration.gbtnPrevious.setVisibility(View.INVISIBLE);
                        }

                        // reset, setDataSource and prepare leave the player ready at the start,
                        // which is why blnMPComplete tells Play to skip prepare().
                        mPlayer.reset();
                        mPlayer.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ClsDeclaration.projectName + "/Video Files/" + MediaFile);
                        mPlayer.prepare();

                        blnMPComplete = true;//True that video is not playing currently
                        blnMPComplete1 = true;
                        intVideoCurPos = 1;
                        mPlayer.seekTo(intVideoCurPos);
                    } else {
                        player.start();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(mContext, "Video not Found", Toast.LENGTH_LONG).show();
                    ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
                }

            }
        });

        return intLocalVideo_ID;
    }

    /**
     * Scans text for paired markers ##, #b, #u and #r and maps each marked segment's key, its type
     * letter ('#' for ##) plus its count within that type, to its 1-based order among all
     * segments. HighlightText uses that order to know how many marker characters come before a
     * segment. Example: "a #bX#b and ##Y##" gives b1 = 1 and #1 = 2.
     */
    private Hashtable<String, Integer> getKeywordInstance(String strSplit) {
        String subStr = strSplit;
        Hashtable<String, Integer> tagps = new Hashtable<String, Integer>();
        if(strSplit.contains("#"))
        {
            int h = 0, u = 0, b = 0, r = 0, sp = 0;
            int s = 0;

            // The loop stops on break when no '#' remains, or when subStr is assigned the literal
            // "", the same interned object the != test compares against.
            while (subStr != "") {
                s = subStr.indexOf("#");
                if(s==-1)
                    break;
                // Opening and closing markers are both consumed and the scan resumes after the
                // closing one, so each segment is counted once. In the example, after #bX#b the
                // rest is " and ##Y##".
                if (subStr.substring(s, s + 2).equals("##"))
                {
                    h++;
                    sp++;
                    tagps.put("#" + h, sp);

                    int mTmp_NExtPosition=(subStr.substring(s+2)).indexOf("##")+2;
                    // When the closing marker ends the text nothing is left to scan, so subStr
                    // becomes empty.
                    if(mTmp_NExtPosition<subStr.substring(s+2).length())
                        subStr = subStr.substring(s+2).substring(mTmp_NExtPosition);
                    else
                        subStr="";
                }
                else if (subStr.substring(s, s + 2).equals("#b"))
                {
                    b++;
                    sp++;
                    tagps.put("b" + b, sp);
                    int mTmp_NExtPosition=(subStr.substring(s+2)).indexOf("#b")+2;

                    if(mTmp_NExtPosition<subStr.substring(s+2).length())
                        subStr = subStr.substring(s+2).substring(mTmp_NExtPosition);
                    else
                        subStr="";

                }
                else if (subStr.substring(s, s + 2).equals("#u")) {
                    u++;
                    sp++;
                    tagps.put("u" + u, sp);
                    int mTmp_NExtPosition=(subStr.substring(s+2)).indexOf("#u")+2;

                    if(mTmp_NExtPosition<subStr.substring(s+2).length())
                        subStr = subStr.substring(s+2).substring(mTmp_NExtPosition);
                    else
                        subStr="";
                } else if (subStr.substring(s, s + 2).equals("#r"))
                {
                    r++;
                    sp++;
                    tagps.put("r" + r, sp);

                    int mTmp_NExtPosition=(subStr.substring(s+2)).indexOf("#r")+2;

                    if(mTmp_NExtPosition<subStr.substring(s+2).length())
                        subStr = subStr.substring(s+2).substring(mTmp_NExtPosition);
                    else
                        subStr = "";
                }
                else {
                    // not a known tag, continue after this "#"
                    subStr = subStr.substring(s + 1);
                }
            }
            return  tagps;
        }
        else
        {
            return  tagps;
        }
    }

    /**
     * Replaces the view's text with a copy that has all four markers removed, and adds spans for
     * each marked segment: ## a yellow background; #b bold; #u bold, underlined and maroon; #r
     * bold white on a fixed background colour. tagps must come from getKeywordInstance on the same
     * marked text, since each lookup is unboxed.
     */
    public void HighlightText(TextView text_to_Highlight, Hashtable<String, Integer> tagps) {
        String highlightText = text_to_Highlight.getText().toString();

        // Spans index into this stripped text, while the loops below measure positions in the
        // original marked text.
        highlightText = highlightText.replace("##", "");
        highlightText = highlightText.replace("#b", "");
        highlightText = highlightText.replace("#u", "");
        highlightText = highlightText.replace("#r", "");

        Spannable WordtoSpan = new SpannableString(highlightText);

        // Each loop walks pairs of one marker; s is relative to substr, and lena adds the length
        // already consumed, so lena + s is the opening marker's position in the full original
        // text.
        if (text_to_Highlight.getText().toString().contains("##")) {

            String substr = text_to_Highlight.getText().toString();
            String sub2;
            int s, l, b = 0, s_match;
            int lena = 0;

            // Once no complete pair remains, break leaves the loop.
            while (substr != "") {
                s = substr.indexOf("##");
                if(s<0)
                    break;
                s_match = lena + s;
                sub2 = substr.substring(s + 2);
                l = sub2.indexOf("##");
                if (s == -1) {
                    break;
                }

                // An unpaired last marker is stripped but gets no span.
                if (l == -1) {
                    break;
                }

                b++;

                // Each earlier segment of any type lost 4 marker characters, and tagps gives this
                // segment's order. Example: in "a #bX#b and ##Y##" the ## starts at 12 with order
                // 2, so the span starts at 12 - 4 = 8, the Y in "a X and Y", and is l = 1 long.
                s_match = s_match - ((tagps.get("#" + b) - 1) * 4);

                WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), s_match, s_match + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Consumed length: the text before the marker, the inner text and its two
                // 2-character markers.
                lena = lena + s + l + 4;
                substr = sub2.substring(l + 2);
            }
        }
        // Skipped when the text contains ##b, where a ## marker followed by b would be found as
        // #b.
        if (text_to_Highlight.getText().toString().contains("#b") & !text_to_Highlight.getText().toString().contains("##b")) {

            String substr = text_to_Highlight.getText().toString();
            String sub2;
            int s, l, b = 0, s_match;
            int lena = 0;

            while (substr.trim() != "") {
                s = substr.indexOf("#b");
                if(s<0)
                    break;
                s_match = lena + s;

                sub2 = substr.substring(s + 2);
                l = sub2.indexOf("#b");
                if (s == -1) {
                    break;
                }

                if (l == -1) {
                    break;
                }

                b++;

                s_match = s_match - ((tagps.get("b" + b) - 1) * 4);

                WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s_match, s_match + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lena = lena + s + l + 4;
                substr = sub2.substring(l + 2);
            }
        }
        if (text_to_Highlight.getText().toString().contains("#u") & !text_to_Highlight.getText().toString().contains("##u")) {

            String substr = text_to_Highlight.getText().toString();
            String sub2;
            int s, l, b = 0, s_match;
            int lena = 0;

            while (substr != "") {
                s = substr.indexOf("#u");
                if(s<0)
                    break;
                s_match = lena + s;
                sub2 = substr.substring(s + 2);
                l = sub2.indexOf("#u");
                if (s == -1) {
                    break;
                }

                if (l == -1) {
                    break;
                }

                b++;
                // #u uses the same order lookup as the other types, and its three spans share one
                // range.
                s_match = s_match - ((tagps.get("u" + b) - 1) * 4);
                WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s_match, s_match + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new UnderlineSpan(), s_match, s_match + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new ForegroundColorSpan(pContext.getResources().getColor(org.pridefen.rcliquidtest.R.color.cMaroon)), s_match, s_match + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                lena = lena + s + l + 4;
                substr = sub2.substring(l + 2);
            }
        }
        if (text_to_Highlight.getText().toString().contains("#r") & !text_to_Highlight.getText().toString().contains("##r")) {

            String substr = text_to_Highlight.getText().toString();
            String sub2;
            int s, l, b = 0, s_match;
            int lena = 0;

            while (substr != "") {
                s = substr.indexOf("#r");
                if(s<0)
                    break;
                s_match = lena + s;
                sub2 = substr.substring(s + 2);
                l = sub2.indexOf("#r");
                if (s == -1) {
                    break;
                }

                if (l == -1) {
                    break;
                }

                b++;
                s_match = s_match - ((tagps.get("r" + b) - 1) * 4);

                WordtoSpan.setSpan(new BackgroundColorSpan(0xFF518ED8), s_match, s_match + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s_match, s_match + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), s_match, s_match + l, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                lena = lena + s + l + 4;
                substr = sub2.substring(l + 2);
            }
        }
        // BufferType.SPANNABLE keeps the spans on the view; reading the text back with toString
        // later gives the stripped text without markers.
        text_to_Highlight.setText(WordtoSpan, TextView.BufferType.SPANNABLE);

    }

    /**
     * The surface callbacks are empty, so registering this object in createVideo reacts to no
     * surface events here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Adds a 100 by 100 SurfaceView below LastID, stores its holder in the static
     * FormActivity.mSurfaceHolder, then starts RecorderService and returns the surface id (LastID
     * + 1). The holder is stored before startService, so it is already set by the time the service
     * is asked to start.
     */
    public int createVideo(final Context mContext, RelativeLayout li_main, int intMaxLoops, int LastID)
    {
        RelativeLayout.LayoutParams param;

        int intLocalVideo_ID = LastID;

        param = new RelativeLayout.LayoutParams(100, 100);

        param.addRule(RelativeLayout.BELOW, LastID);

        SurfaceView mSurfaceView = new SurfaceView(mContext);
        FormActivity.mSurfaceHolder = mSurfaceView.getHolder();
        FormActivity.mSurfaceHolder.addCallback(this);
        // Older Android versions needed SURFACE_TYPE_PUSH_BUFFERS for camera and media surfaces;
        // newer versions set the type themselves and ignore this call.
        FormActivity.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        intLocalVideo_ID++;
        mSurfaceView.setId(intLocalVideo_ID);
        mSurfaceView.setLayoutParams(param);
        li_main.addView(mSurfaceView);

        Intent intent = new Intent(mContext, RecorderService.class);
        mContext.startService(intent);

        return intLocalVideo_ID;
    }
}
