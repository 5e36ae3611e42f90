package com.galratra.driverapp.beta.autoplot;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon built vertex by vertex; contains uses the even-odd ray test. A repeated
 * vertex (plot adds its first point again at the end) gives a zero-length edge, which never
 * counts as a crossing.
 */
public class Polygon {

	private final List<Point> oVertices;

	private Polygon(List<Point> _vertices) {
		oVertices = _vertices;
	}

	public boolean contains(Point _p) {
		boolean inside = false;
		int n = oVertices.size();

		for (int i = 0, j = n - 1; i < n; j = i++) {
			Point a = oVertices.get(i);
			Point b = oVertices.get(j);

			// The edge straddles the point's y; count it when it crosses to the right of the point
			if ((a.y > _p.y) != (b.y > _p.y)) {
				float crossX = a.x + (_p.y - a.y) / (b.y - a.y) * (b.x - a.x);
				if (_p.x < crossX) {
					inside = !inside;
				}
			}
		}

		return inside;
	}

	public static class Builder {

		private final List<Point> oVertices = new ArrayList<>();

		public Builder addVertex(Point _p) {
			oVertices.add(_p);
			return this;
		}

		public Polygon build() {
			return new Polygon(new ArrayList<>(oVertices));
		}
	}
}
