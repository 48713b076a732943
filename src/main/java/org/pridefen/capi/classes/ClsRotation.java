/*
 * Parallel static arrays for the current question's rotation options, all indexed by
 * ClsDeclaration.mRotateIndex and empty until filled.
 */
package org.pridefen.capi.classes;

/**
 * The rotation options of the current question, index ClsDeclaration.mRotateIndex: the code, the
 * standard text and the regional text.
 */
public class ClsRotation {
    public static String[] mRotateCode = new String[0];
    public static String[] mRotateOpt = new String[0];
    public static String[] mRotateOptLng = new String[0];
}
