/*
 * A read-only pair of counters: a total and a count.
 */
package com.minobex.stream.metrics;

public interface Metrics
{
	abstract int getTotal();

	abstract int getCount();
}
