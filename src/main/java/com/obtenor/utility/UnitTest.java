/*
 * Prints how many comma-separated pieces a sample string splits into.
 */
package com.obtenor.utility;

public class UnitTest {

	public static void main(String[] args) {
		String regex = "\\s*,\\s*";
		String test = "dh,ad,da";
		int x = test.split(regex).length;
		System.out.print(x);
	}

}
