/*
 * Holds three ints; createReverse returns a new Triplet with first and last swapped and middle
 * unchanged.
 */
package com.quavatia.babara.reversi.statistics;

public class Triplet {
	
	public int first = 0;
	public int middle = 0;
	public int last = 0;

	public Triplet createReverse() {
		Triplet reverse = new Triplet();
		reverse.first = last;
		reverse.last = first;
		reverse.middle = middle;
		return reverse;
	}
}
