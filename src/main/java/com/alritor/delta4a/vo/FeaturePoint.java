/*
 * A mutable point holding two double coordinates, x and y.
 */
package com.alritor.delta4a.vo;

public class FeaturePoint {
	public double x;
	public double y;

	public FeaturePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
