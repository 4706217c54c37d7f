/*
 * Keeps a set of inclusive integer ranges in the parallel starts and ends arrays, unsorted. Adding
 * a range merges it with any overlapping range; removing one trims or splits ranges. The arrays
 * start with 16 slots and double when full, and size counts the ranges in use.
 */
package unnamed;

final class RangeSet {
	int[] starts;
	int[] ends;
	private int capacity;
	int size;

	RangeSet(PatternMatcher owner) {
		capacity = 16;
		starts = new int[capacity];
		ends = new int[capacity];
		size = 0;
	}

	private void removeAt(int i) {
		if(size == 0 || i >= size) {
			return;
		}
		// Shifts later entries down one slot to close the gap; an index at or past size does
		// nothing.
		for(i++; i < size; i++) {
			if(i-1 >= 0) {
				starts[i-1] = starts[i];
				ends[i-1] = ends[i];
			}
		}
		size--;
	}

	private void addRange(int start, int end) {
		for(int i = 0; i < size; i++) {
			// Adding [5,12] to {[10,20]} drops [10,20] and re-adds [5,20]. Adding a range that is
			// already covered changes nothing.
			if(start >= starts[i] && end <= ends[i]) {
				return;
			}
			if(start <= starts[i] && end >= ends[i]) {
				removeAt(i);
				addRange(start, end);
				return;
			}
			if(start >= starts[i] && start <= ends[i]) {
				int tmp = starts[i];
				removeAt(i);
				addRange(tmp, end);
				return;
			}
			if(end >= starts[i] && end <= ends[i]) {
				int tmp = ends[i];
				removeAt(i);
				addRange(start, tmp);
				return;
			}
		}
		if(size >= capacity) {
			capacity <<= 1;
			int[] ns = new int[capacity];
			int[] ne = new int[capacity];
			System.arraycopy(starts, 0, ns, 0, size);
			System.arraycopy(ends, 0, ne, 0, size);
			starts = ns;
			ends = ne;
		}
		starts[size] = start;
		ends[size] = end;
		size++;
	}

	final void updateRange(int start, int end, boolean add) {
		if(add) {
			addRange(start, end);
			return;
		}
		for(int i = 0; i < size; i++) {
			if(starts[i] >= start && ends[i] <= end) {
				removeAt(i);
				return;
			}
			// Removing [13,15] from [10,20] splits it into [10,12] and [16,20].
			if(start >= starts[i] && end <= ends[i]) {
				int newStart = starts[i];
				int newEnd = ends[i];
				removeAt(i);
				if(newStart < start) {
					addRange(newStart, start-1);
				}
				if(end < newEnd) {
					addRange(end+1, newEnd);
				}
				return;
			}
			if(starts[i] >= start && starts[i] <= end) {
				starts[i] = end+1;
				return;
			}
			if(ends[i] >= start && ends[i] <= end) {
				ends[i] = start-1;
				return;
			}
		}
	}
}
