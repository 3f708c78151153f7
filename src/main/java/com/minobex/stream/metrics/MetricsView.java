/*
 * A subtype of Metrics that adds no methods of its own.
 */
package com.minobex.stream.metrics;

public interface MetricsView extends Metrics
{
}
