package com.intel.wearable.platform.timeiq.places.modules.visitsmodule.wifisim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Wrapping a 2dim array list with get and sets methods
// get/set ColNumber x RowNumber
public class ColMatrix {

	/**
	 * Each inner list is one column, which is one scan frame. All columns must have the same
	 * length, and that length is the row count, one row per source.
	 */
	List<List<Integer>> matrix = new ArrayList<>();

	// return arraylist of column number "idx"
	List<Integer> getCol(int idx) {
		return matrix.get(idx);
	}

	// return number of cols in matrix
	int cols() {
		return matrix.size();
	}

	// return number of rows in matrix
	// rows = size of the first col
	int rows() {
		// An empty matrix reports 0 rows, so addCol rejects every column until appendValue has
		// created the first one.
		return matrix.isEmpty() ? 0 : matrix.get(0).size();
	}

	// return arraylist of row number "idx"
	List<Integer> getRow(int idx) {
		List<Integer> row = new ArrayList<>();
		for (List<Integer> col : matrix) {
			row.add(col.get(idx));
		}
		return row;
	}

	// remove row number "idx", if "idx" is not below number of rows do nothing
	void removeRow(int idx) {
		if (idx < rows()) {
			for (List<Integer> col : matrix) {
				// This calls remove(int), so it removes by position, not by Integer value.
				col.remove(idx);
			}
		}

	}

	// Add column "entry" to matrix as last (rightmost)
	// "entry" is added only if it is not empty and its length equals number of rows
	void addCol(List<Integer> entry) {
		if (entry.size() == rows() && !entry.isEmpty()) {
			matrix.add(entry);
		}

	}

	// Remove column number "idx"
	// If "idx" is not below number of cols do nothing
	void removeCol(int idx) {
		if (idx < cols()) {
			matrix.remove(idx);
		}

	}

	// append single integer value to matrix
	// if matrix is empty value will be appended to new list
	// else value is appended to every col (adds a row)
	void appendValue(int value) {

		// On an empty matrix this creates a single one-row column. Otherwise it adds a row by
		// appending the value to every existing column.
		if (matrix.isEmpty()) {
			List<Integer> newCol = new ArrayList<>();
			newCol.add(value);
			matrix.add(newCol);
		} else {
			for (List<Integer> col : matrix) {
				col.add(value);

			}
		}
	}
	
	public void clear() {
		matrix.clear();
	}
	
	// check if all cols has same rows number
	public boolean validate() {
		Set<Integer> cols = new HashSet<>();
		for(List<Integer> col : matrix) {
			cols.add(col.size());
		}
		
		return (cols.isEmpty() || cols.size() == 1);
		
	}

	public boolean isEmpty() {
		return matrix.isEmpty();
	}
}
