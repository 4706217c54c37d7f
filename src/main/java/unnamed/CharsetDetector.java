/*
 * Picks a text encoding code from raw bytes: a byte-order mark decides at once, otherwise several
 * heuristic scores compete and the highest one above 50 chooses the result. The double-byte score
 * reads a shared CharFrequencyTable, which the constructor or checkCharsetSupport must build
 * before detectEncoding meets a valid high-byte pair. checkCharsetSupport also probes whether the
 * platform can decode GB2312 and GBK.
 */
package unnamed;

public final class CharsetDetector {
	private static CharsetDetector instance = null;
	private static CharFrequencyTable charFrequencies = null;
	public static boolean gbkSupported = false;
	public static boolean gb2312Supported = false;

	public CharsetDetector() {
		if (charFrequencies == null) {
			charFrequencies = new CharFrequencyTable();
		}
		if (instance == null) {
			instance = this;
		}
	}

	/**
	 * Expects at least three bytes; shorter input can throw ArrayIndexOutOfBoundsException.
	 */
	public static int detectEncoding(byte[] byArray) {
		int n;
		if ((byArray[0] & 0xFF) == 255 && (byArray[1] & 0xFF) == 254) {
			return 1;
		}
		if ((byArray[0] & 0xFF) == 254 && (byArray[1] & 0xFF) == 255) {
			return 8;
		}
		if ((byArray[0] & 0xFF) == 239 && (byArray[1] & 0xFF) == 187 && (byArray[2] & 0xFF) == 191) {
			return 10;
		}
		CharFrequencyTable charFrequencyTable = charFrequencies;
		byte[] byArray2 = byArray;
		CharFrequencyTable charFrequencyTable2 = charFrequencyTable;
		int n2 = 0;
		int n3 = 9;
		int[] nArray = new int[10];
		byte[] byArray3 = byArray2;
		int n4 = 0;
		// Counters start at 1 so the ratios below never divide by zero; pure ASCII input scores
		// exactly 50 here (50*1/1 + 50*0/1).
		int n5 = 1;
		int n6 = 1;
		long l = 0;
		long l2 = 1;
		float f = 0.0f;
		float f2 = 0.0f;
		int n7 = byArray3.length;
		int n8 = 0;
		while (n8 < n7 - 1) {
			n = byArray3[n8];
			if (n < 0) {
				++n5;
				// A lead byte 0xA1–0xF7 with trail 0xA1–0xFE is a valid pair worth up to 500,
				// weighted from the frequency table, or 200 for rows 15–54 whose table entry is 0.
				if (-95 <= byArray3[n8] && byArray3[n8] <= -9 && -95 <= byArray3[n8 + 1] && byArray3[n8 + 1] <= -2) {
					++n6;
					l2 += 500L;
					n = byArray3[n8] + 256 - 161;
					int n9 = byArray3[n8 + 1] + 256 - 161;
					if (charFrequencyTable2.frequencies[n][n9] != 0) {
						l += (long)charFrequencyTable2.frequencies[n][n9];
					} else if (15 <= n && n < 55) {
						l += 200L;
					}
				}
				++n8;
			}
			++n8;
		}
		nArray[0] = (int)(50.0f * ((float)n6 / (float)n5) + 50.0f * ((float)l / (float)l2));
		byte[] byArray4 = byArray2;
		n8 = 0;
		int n10 = 0;
		int n11 = 0;
		int n12 = 0;
		n7 = byArray4.length;
		n = 0;
		while (n < n7) {
			if ((byArray4[n] & 127) == byArray4[n]) {
				++n12;
			} else if (-64 <= byArray4[n] && byArray4[n] <= -33 && n + 1 < n7 && -128 <= byArray4[n + 1] && byArray4[n + 1] <= -65) {
				n11 += 2;
				++n;
			} else if (-32 <= byArray4[n] && byArray4[n] <= -17 && n + 2 < n7 && -128 <= byArray4[n + 1] && byArray4[n + 1] <= -65 && -128 <= byArray4[n + 2] && byArray4[n + 2] <= -65) {
				n11 += 3;
				n += 2;
			}
			++n;
		}
		if (n12 != n7) {
			// Share of non-ASCII bytes inside well-formed two- or three-byte UTF-8 sequences; e.g.
			// 40 of 41 gives 97, which counts because more than 30 bytes matched.
			n10 = (int)(100.0f * ((float)n11 / (float)(n7 - n12)));
			if (n10 > 98) {
				n8 = n10;
			} else if (n10 > 95 && n11 > 30) {
				n8 = n10;
			}
		}
		nArray[6] = n8;
		nArray[7] = -2 == byArray2[0] && -1 == byArray2[1] || -1 == byArray2[0] && -2 == byArray2[1] ? 100 : 0;
		byte[] byArray5 = byArray2;
		// Loses 5 per high byte or ESC, so ASCII-only text scores 70 and beats slot 0's 50.
		int n13 = 70;
		n7 = byArray5.length;
		n = 0;
		while (n < n7) {
			if (byArray5[n] < 0) {
				n13 -= 5;
			} else if (byArray5[n] == 27) {
				n13 -= 5;
			}
			++n;
		}
		nArray[8] = n13;
		nArray[9] = 0;
		n = 0;
		while (n < 10) {
			if (nArray[n] > n2) {
				n3 = n;
				n2 = nArray[n];
			}
			++n;
		}
		// A best score of 50 or less maps to 0 through the default case.
		if (n2 <= 50) {
			n3 = 9;
		}
		switch (n3) {
			case 8:
			case 0: {
				n = 12;
				break;
			}
			case 1: {
				n = 14;
				break;
			}
			case 7: {
				n = 1;
				break;
			}
			case 6: {
				n = 4;
				break;
			}
			default: {
				n = 0;
			}
		}
		return n;
	}

	public static void checkCharsetSupport() {
		if (charFrequencies == null) {
			charFrequencies = new CharFrequencyTable();
		}
		try {
			byte[] byArray = new byte[]{-75, -83};
			new String(byArray, "GB2312");
			gb2312Supported = true;
		}
		catch (Exception exception) {
			gb2312Supported = false;
			exception.printStackTrace();
		}
		try {
			byte[] byArray = new byte[]{-127, 118};
			new String(byArray, "GBK");
			gbkSupported = true;
		}
		catch (Exception exception) {
			gbkSupported = false;
			exception.printStackTrace();
		}
	}
}
