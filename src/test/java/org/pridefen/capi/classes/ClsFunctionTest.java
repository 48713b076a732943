/*
 * Checks replaceTag with a parsed record and the rotation arrays. It covers the first-tag-only
 * rule, a tag with no answer, and the "$" replacement with isgotoclick on and off. The statics it
 * sets live beyond one test, so tearDown clears the record and the flag.
 */
package org.pridefen.capi.classes;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class ClsFunctionTest {

    @After
    public void tearDown() {
        ClsDeclaration.gdataRow = null;
        ClsDeclaration.isgotoclick = false;
    }

    @Test
    public void replaceTagPutsAnswersAndRotationOptionsInPlace() throws Exception {
        // The record root holds one answer, under tag Q1.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new ByteArrayInputStream("<Table><Q1>Ravi</Q1></Table>".getBytes("UTF-8")));
        ClsDeclaration.gdataRow = doc.getDocumentElement();
        ClsFunction function = new ClsFunction();
        // the first tag of each text only
        assertArrayEquals(new String[]{"Hi Ravi <Q1>", "Namaste Ravi"},
                function.replaceTag("Hi <Q1> <Q1>", "Namaste <Q1>"));
        // a tag with no answer goes away
        assertArrayEquals(new String[]{"Age ?", "Umar ?"}, function.replaceTag("Age <Q9>?", "Umar <Q9>?"));

        // Rotation options, one array per language, with index 1 chosen; while isgotoclick is
        // false, "$" stays untouched.
        ClsRotation.mRotateOpt = new String[]{"Cola", "Lemon"};
        ClsRotation.mRotateOptLng = new String[]{"Kola", "Nimbu"};
        ClsDeclaration.mRotateIndex = 1;
        assertArrayEquals(new String[]{"Rate $", "Rate $"}, function.replaceTag("Rate $", "Rate $"));
        // Only the first '$' of each text is replaced, with the second option of that text's
        // language.
        ClsDeclaration.isgotoclick = true;
        assertArrayEquals(new String[]{"Rate Lemon, $", "Nimbu $"},
                function.replaceTag("Rate $, $", "$ $"));
    }
}
