/*
 * Checks ClsRCLiquidTest.getUrbanNewSEC against a full grid. For main codes "01" to "10" and
 * secondary codes 1 to 9 it expects the listed value, and it expects "" for secondary code 0 and
 * for main code "11".
 */
package org.pridefen.rcliquidtest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClsRCLiquidTestTest {

	@Test
	public void urbanSecGradeFollowsEachTableAndIsEmptyForUnknownCodes() {
		// grades for secondary codes 1 to 9 of each main code
		String[][] tables = {
				{ "01", "11 10 09 08 07 06 06 04 04" },
				{ "02", "10 10 09 07 06 05 04 03 03" },
				{ "03", "10 10 09 07 06 05 04 03 03" },
				{ "04", "10 09 08 07 06 05 04 03 03" },
				{ "05", "10 09 08 06 05 04 03 03 02" },
				{ "06", "09 08 07 06 04 03 03 02 02" },
				{ "07", "09 08 07 05 04 03 02 02 01" },
				{ "08", "09 08 07 05 04 03 02 02 01" },
				{ "09", "09 08 07 05 04 03 02 02 01" },
				{ "10", "09 08 07 05 04 03 02 02 01" } };
		for (String[] table : tables) {
			String[] grades = table[1].split(" ");
			for (int code = 1; code <= 9; code++) {
				// The message names the cell, such as "03/4". Code 1 reads index 0, so "01" with
				// code 7 expects "06".
				assertEquals(table[0] + "/" + code, grades[code - 1],
						ClsRCLiquidTest.getUrbanNewSEC(table[0], String.valueOf(code)));
			}
			assertEquals("", ClsRCLiquidTest.getUrbanNewSEC(table[0], "0"));
		}
		assertEquals("", ClsRCLiquidTest.getUrbanNewSEC("11", "1"));
	}
}
