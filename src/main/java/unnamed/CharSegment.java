/*
 * Scans a char array in three-char units. Flags record a '#' unit (bit 1) and a '^' header (bit
 * 2), and extra keeps the payload of an 'A' header.
 */
package unnamed;

public final class CharSegment {
	char[] data;
	char[] extra;
	int flags;
	int index;

	/**
	 * The private constructor resets index to -1 before parsing, so index is set afterward.
	 */
	public CharSegment(int index, char[] data) {
		this(data, data.length);
		this.index = index;
	}

	private CharSegment(char[] data, int length) {
		index = -1;
		parse(data, length);
	}


	private void parse(char[] data, int length) {
		this.data = data;
		flags = 0;
		extra = null;
		if ((data != null) && (length != 0)) {
			if (length >= 3 && data[0] == '|' && data[(short) data[2]] == 'E') {
				if (length >= 6) {
					char type = data[3];
					if (type == 'A') {
						char len = data[4];
						extra = new char[len];
						System.arraycopy(data, 6, extra, 0, len);
					} else if (type == '^') {
						flags |= 0x2;
					}
				}
			}
			for (int i = 0; i < length; i += 3) {
				switch (data[i]) {
				case '#':
					flags |= 0x1;
					return;
				case 'A':
					char advance = data[(i + 1)];
					i += advance;
					break;
				case '[':
					// A '[' unit skips twice its count: with data[i+1] = 2, i moves 4 plus the
					// usual 3.
					int doubled = data[(i + 1)] << 1;
					i += doubled;
					break;
				}
			}
		}
	}

}
