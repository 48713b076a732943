/*
 * Supplies fixed page-number constants and a lookup that turns a main code and a secondary code
 * into a two-digit urban grade string. The lookup is a nested if-else table: the outer branch
 * picks a table by main code, the inner one picks the grade by secondary digit.
 */
package org.pridefen.rcliquidtest;

public class ClsRCLiquidTest {
	/**
	 * These are compile-time constants, so callers inline their values and must be recompiled when
	 * one changes.
	 */
	public static final int pgSequence = 21;
	public static final int pgQR3a = 6;
	public static final int pgQR4b = 9;
	public static final int pgQR5 = 11;
	public static final int pgQR9 = 15;
	public static final int pgQR10 = 16;
	public static final int pgQR11 = 17;
	public static final int pgQ8A = 34;
	public static final int pgQ9A = 35;
	public static final int pgSECIntroMain2 = 57;
	public static final int pgQ26A = 52;
	public static final int pgQ34 = 62;

	// Maps the main code and the secondary code to an urban SEC grade; empty when there is no match
	public static String getUrbanNewSEC(String NCD_Main, String NCD02) {
		// Stays empty when the main code is unlisted or the secondary code is outside "1" to "9";
		// comparisons are exact, so "01" as the secondary code matches nothing.
		String nRetVal = "";

		// A null main code throws NullPointerException here; a null secondary code throws once a
		// main branch is entered.
		if (NCD_Main.equals("01")) {
			// Grades fall as the secondary digit rises, e.g. ("01", "3") gives "09".
			if (NCD02.equals("1")) {
				nRetVal = "11";
			} else if (NCD02.equals("2")) {
				nRetVal = "10";
			} else if (NCD02.equals("3")) {
				nRetVal = "09";
			} else if (NCD02.equals("4")) {
				nRetVal = "08";
			} else if (NCD02.equals("5")) {
				nRetVal = "07";
			} else if (NCD02.equals("6") || NCD02.equals("7")) {
				nRetVal = "06";

			} else if (NCD02.equals("8") || NCD02.equals("9"))
			{
				nRetVal = "04";

			} else {
				nRetVal = "";
			}
		} else if (NCD_Main.equals("02") | NCD_Main.equals("03")) {
			if (NCD02.equals("1") || NCD02.equals("2")) {
				nRetVal = "10";
			} else if (NCD02.equals("3")) {
				nRetVal = "09";
			} else if (NCD02.equals("4")) {
				nRetVal = "07";
			} else if (NCD02.equals("5")) {
				nRetVal = "06";
			} else if (NCD02.equals("6")) {
				nRetVal = "05";
			} else if (NCD02.equals("7")) {
				nRetVal = "04";
			} else if (NCD02.equals("8") || NCD02.equals("9")) {
				nRetVal = "03";
			}
		} else if (NCD_Main.equals("04")) {
			if (NCD02.equals("1")) {
				nRetVal = "10";
			} else if (NCD02.equals("2")) {
				nRetVal = "09";
			} else if (NCD02.equals("3")) {
				nRetVal = "08";
			} else if (NCD02.equals("4")) {
				nRetVal = "07";
			} else if (NCD02.equals("5")) {
				nRetVal = "06";
			} else if (NCD02.equals("6")) {
				nRetVal = "05";
			} else if (NCD02.equals("7")) {
				nRetVal = "04";
			} else if (NCD02.equals("8") || NCD02.equals("9")) {
				nRetVal = "03";
			}

		} else if (NCD_Main.equals("05")) {
			if (NCD02.equals("1")) {
				nRetVal = "10";
			} else if (NCD02.equals("2")) {
				nRetVal = "09";
			} else if (NCD02.equals("3")) {
				nRetVal = "08";
			} else if (NCD02.equals("4")) {
				nRetVal = "06";
			} else if (NCD02.equals("5")) {
				nRetVal = "05";
			} else if (NCD02.equals("6")) {
				nRetVal = "04";
			} else if (NCD02.equals("7") || NCD02.equals("8")) {
				nRetVal = "03";
			} else if (NCD02.equals("9")) {
				nRetVal = "02";
			}
		} else if (NCD_Main.equals("07") || NCD_Main.equals("09")) {
			if (NCD02.equals("1")) {
				nRetVal = "09";
			} else if (NCD02.equals("2")) {
				nRetVal = "08";
			} else if (NCD02.equals("3")) {
				nRetVal = "07";
			} else if (NCD02.equals("4")) {
				nRetVal = "05";
			} else if (NCD02.equals("5")) {
				nRetVal = "04";
			} else if (NCD02.equals("6")) {
				nRetVal = "03";
			} else if (NCD02.equals("7") || NCD02.equals("8")) {
				nRetVal = "02";
			} else if (NCD02.equals("9")) {
				nRetVal = "01";
			}
		} else if (NCD_Main.equals("08") | NCD_Main.equals("10")) {
			if (NCD02.equals("1")) {
				nRetVal = "09";
			} else if (NCD02.equals("2")) {
				nRetVal = "08";
			} else if (NCD02.equals("3")) {
				nRetVal = "07";
			} else if (NCD02.equals("4")) {
				nRetVal = "05";
			} else if (NCD02.equals("5")) {
				nRetVal = "04";
			} else if (NCD02.equals("6")) {
				nRetVal = "03";
			} else if (NCD02.equals("7") || NCD02.equals("8")) {
				nRetVal = "02";
			} else if (NCD02.equals("9")) {
				nRetVal = "01";
			}
		} else if (NCD_Main.equals("06")) {
			if (NCD02.equals("1")) {
				nRetVal = "09";
			} else if (NCD02.equals("2")) {
				nRetVal = "08";
			} else if (NCD02.equals("3")) {
				nRetVal = "07";
			} else if (NCD02.equals("4")) {
				nRetVal = "06";
			} else if (NCD02.equals("5")) {
				nRetVal = "04";
			} else if (NCD02.equals("6") || NCD02.equals("7")) {
				nRetVal = "03";
			} else if (NCD02.equals("8") || NCD02.equals("9")) {
				nRetVal = "02";
			}
		}

		return nRetVal;

	}

}
