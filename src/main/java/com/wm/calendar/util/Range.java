package com.wm.calendar.util;

/*
 * 用于表示一个范围
Range具有以下属性：
* 代表的范围是连续的，即给定一个Range[start, end]， 给定一个值a， 如果a >= start并且a <= end则认为a属于该范围
* （注意这里可以这样理解， a和其他的值之间不存在间隔， 因此认为该Range代表了一整块的范围）
 */


public final class Range<T extends Comparable<? super T>> {
	/**
	 * Both bounds are inclusive, and the constructor rejects start after end, so start <= end
	 * holds for every constructed Range.
	 */
	private final T start, end;

	/**
	 * 创建Range对象， start必须要小于或等于end
	 * 当start和end参数完全相等时，可以认为该Range对象为一个闭区间，只包含start和end，并且start=end
	 * @param start Range对象的起始值
	 * @param end Range对象的结束值
	 */
	public Range(T start, T end) {
		this.start = start;
		this.end = end;
		// A null start throws NullPointerException here, after the fields are assigned.
		if (start.compareTo(end) > 0) {
			throw new IllegalArgumentException("lower must be less than or equal to upper");
		}
	}

	/**
	 * 获取Range对象的起始值
	 * @return Range对象的起始值
	 */
	public T getStart() {
		return start;
	}

	/**
	 * 获取Range对象的结束值
	 * @return Range对象的结束值
	 */
	public T getEnd() {
		return end;
	}

	/**
	 * 判断该Range对象是否包含一个给定的值
	 * 实际逻辑是给出的time是否在这个Range对象的起始值与结束值之间
	 * 允许给出的time等于Range对象的起始值或结束值
	 * 注意：两个值相等，指的是compareTo比较返回的值为0
	 * @param time 要判断是否包含在该Range对象中的值
	 * @return 如果该Range对象包含了给出的time，则返回true，否则返回false
	 */
	public boolean contains(T time) {
		// Bounds count as inside: [3, 5] contains 3, 4 and 5.
		boolean greaterEq = time.compareTo(start) >= 0;
		boolean lessEq = time.compareTo(end) <= 0;
		return greaterEq && lessEq;
	}

	/**
	 * 判断该Range对象是否包含了另一个给定的Range对象。实际的判断逻辑是，
	 * 判断 该Range对象的起始值<=给定的Range对象的起始值，并且 该Range对象的结束值>=给定的Range对象的结束值
	 * 注意，如果给定的Range对象的起始值和结束值，都等于该Range对象的起始值和结束值，依然返回true
	 * @param other 要判断的Range对象，判断该Range对象是否包含它
	 * @return 如果该Range对象包含了给出的Range对象，则返回true，否则返回false
	 */
	public boolean containsRange(Range<T> other) {
		// Nested inclusively, so every Range contains itself.
		boolean greaterEq = other.start.compareTo(this.start) >= 0;
		boolean lessEq = other.end.compareTo(this.end) <= 0;
		return greaterEq && lessEq;
	}

	/**
	 * 判断该Range对象是否等于另一个给定的对象。
	 * 如果给定的对象不是Range对象，则肯定返回false
	 * 如果给定的对象也是一个Range对象，则判断两个Range对象的起始值是否相同，并且结束值是否相同
	 * @param obj 要进行判断的另一个对象，该对象可能是Range对象，也可能不是
	 * @return 如果给定的对象是一个Range对象，且该Range对象与给定的Range对象的起始值和结束值都相同，则返回true，否则返回false
	 */
	@Override
	public boolean equals(Object obj){
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (obj instanceof Range) {
			Range<?> other = (Range<?>) obj;
			// Uses equals() on the bounds, not compareTo(), so BigDecimal bounds 1.0 and 1.00 give
			// unequal Ranges even though contains() treats them alike.
			return this.start.equals(other.start) && this.end.equals(other.end);
		}
		return false;
	}

	@Override
	public String toString() {
		return String.format("[%s, %s]", start, end);
	}

	@Override
	public int hashCode() {
		// Returning the same value for all instances keeps hashCode consistent with equals, but
		// every Range lands in one hash bucket.
		return 0;
	}
}
