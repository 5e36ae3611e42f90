package com.galratra.driverapp.beta.autoplot;

import android.content.Context;

import com.galratra.driverapp.beta.SETTINGSMANAGER;
import com.galratra.driverapp.beta.StartApp;
import com.galratra.driverapp.beta.pdaLocation;
import com.galratra.driverapp.beta.plot;
import com.galratra.driverapp.beta.plotList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Polygon.contains, the zone file read by plotList.fromString, and cdAutoPlot picking the plot.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPlotRulesTest {

	// Town Centre; North overlaps its top strip (lat 12.578-12.58); R1 a rank inside Town Centre;
	// R2 a rank outside every plot; a zone with too few fields; a repeated short name; a zone whose
	// only well-formed point is one
	private static final String ZONES = "2.5"
			+ "^Town Centre@12.5800#99.9450;12.5800#99.9560;12.5700#99.9560;12.5700#99.9450@TC@0@Town centre"
			+ "^North@12.5900#99.9450;12.5900#99.9560;12.5780#99.9560;12.5780#99.9450@N@0"
			+ "^Station Rank@12.5750#99.9510;12.5750#99.9545;12.5715#99.9545;12.5715#99.9510@R1@1@Station rank"
			+ "^Hill Rank@12.6100#99.9500;12.6100#99.9600;12.6000#99.9600;12.6000#99.9500@R2@1"
			+ "^Lost zone@12.1#99.1"
			+ "^Again@12.0#99.0;12.0#99.1;12.1#99.1@TC@0"
			+ "^Odd@12.0#99.0;12.1;12.2#99.2#3@ODD@2";

	private Context c;

	@Before
	public void setUp() {
		StartApp.grantAsUser(RuntimeEnvironment.getApplication());
		c = RuntimeEnvironment.getApplication();
	}

	@Test
	public void polygonContains() {
		// a diamond: a ray at y=5 passes exactly through the vertices (10,5) and (0,5)
		Polygon diamond = polygon(5, 0, 10, 5, 5, 10, 0, 5);
		assertTrue(diamond.contains(new Point(2, 5)));
		assertTrue(diamond.contains(new Point(5, 5)));
		assertFalse(diamond.contains(new Point(-1, 5)));
		assertFalse(diamond.contains(new Point(11, 5)));
		assertFalse(diamond.contains(new Point(1, 1)));

		// a C shape: the notch is outside, the arms inside; closing the loop again changes nothing
		float[] cShape = {0, 0, 3, 0, 3, 1, 1, 1, 1, 2, 3, 2, 3, 3, 0, 3};
		for (Polygon p : Arrays.asList(polygon(cShape), polygon(append(cShape, 0, 0)))) {
			assertFalse(p.contains(new Point(2, 1.5f)));
			assertTrue(p.contains(new Point(0.5f, 1.5f)));
			assertTrue(p.contains(new Point(2, 0.5f)));
			assertTrue(p.contains(new Point(2, 2.5f)));
			assertFalse(p.contains(new Point(4, 1.5f)));
		}

		// a plot's rim (lat as x, lon as y): a hair inside and a hair outside its edges
		Polygon tc = plotList.fromString(c, ZONES, 99).getPlotByShortName("TC").getPolygon();
		assertTrue(tc.contains(new Point(12.5799f, 99.9500f)));
		assertFalse(tc.contains(new Point(12.5801f, 99.9500f)));
		assertTrue(tc.contains(new Point(12.5750f, 99.9451f)));
		assertFalse(tc.contains(new Point(12.5750f, 99.9449f)));
	}

	@Test
	public void plotListReadsZoneFile() {
		plotList all = plotList.fromString(c, ZONES, 99);
		assertEquals(2.5, all.getVersionNumber(), 0);
		// the zone with too few fields is skipped and reported to the debug list
		assertTrue(Arrays.asList(SETTINGSMANAGER.getDebugList(c)).toString().contains("Zone data skipped: Lost zone@12.1#99.1"));
		assertEquals(Arrays.asList("TC", "N", "R1", "R2", "ODD"), names(all));
		plot tc = all.getPlotByShortName("TC");
		assertEquals("Town Centre", tc.getLongName());
		assertEquals("Town centre", tc.getSpeachName());
		assertFalse(tc.isRank());
		assertEquals(5, tc.getPoints().size()); // the first point again closes the rim
		assertTrue(all.getPlotByShortName("R1").isRank());
		assertFalse(all.getPlotByShortName("ODD").isRank());
		assertEquals(1, all.getPlotByShortName("ODD").getPoints().size());
		assertNull(all.getPlotByShortName("ODD").getPolygon());
		assertEquals(plot.ERROR_PLOT, all.getPlotByShortName("NOPE").getShortName());

		plotList normal = plotList.fromString(c, ZONES, 0);
		assertEquals(Arrays.asList("TC", "N", "ODD"), names(normal));
		assertEquals("N", normal.getPlotByIndex(1).getShortName());
		assertEquals(2.5, normal.getVersionNumber(), 0);
		plotList ranks = plotList.fromString(c, ZONES, 1);
		assertEquals(Arrays.asList("R1", "R2"), names(ranks));
		assertEquals("R2", ranks.getPlotByIndex(1).getShortName());

		assertTrue(plotList.fromString(c, "null", 99).getPlotAsList().isEmpty());

	}

	@Test
	public void cdAutoPlotPicksPlot() {
		plotList plots = plotList.fromString(c, ZONES, 0);
		plotList ranks = plotList.fromString(c, ZONES, 1);
		plot tc = plots.getPlotByShortName("TC");
		plot north = plots.getPlotByShortName("N");

		assertEquals("TC", pick(plots, ranks, 12.573, 99.947, null));
		// a rank beats the plot it lies in
		assertEquals("R1", pick(plots, ranks, 12.573, 99.952, null));
		// a rank outside every plot, and nowhere at all, give the error plot
		assertEquals(plot.ERROR_PLOT, pick(plots, ranks, 12.605, 99.955, null));
		assertEquals(plot.ERROR_PLOT, pick(plots, ranks, 12.4, 99.9, null));
		// where two plots overlap the first listed wins, unless the current one still holds the point
		assertEquals("TC", pick(plots, ranks, 12.579, 99.950, null));
		assertEquals("N", pick(plots, ranks, 12.579, 99.950, north));
		// a current plot left behind is replaced; one kept still yields to a rank
		assertEquals("TC", pick(plots, ranks, 12.573, 99.947, north));
		assertEquals("R1", pick(plots, ranks, 12.573, 99.952, tc));
		// a current plot without a rim is searched past
		assertEquals("TC", pick(plots, ranks, 12.573, 99.947, plots.getPlotByShortName("ODD")));
	}

	private String pick(plotList _plots, plotList _ranks, double _lat, double _lon, plot _current) {
		pdaLocation l = new pdaLocation(c, _lat, _lon, 0, 0, 0, 0, null);
		return cdAutoPlot.getAutoPlot(_plots, _ranks, l, _current).getShortName();
	}

	private static List<String> names(plotList _list) {
		List<String> names = new ArrayList<String>();
		for (plot p : _list.getPlotAsList()) {
			names.add(p.getShortName());
		}
		return names;
	}

	private static float[] append(float[] _a, float... _more) {
		float[] r = Arrays.copyOf(_a, _a.length + _more.length);
		System.arraycopy(_more, 0, r, _a.length, _more.length);
		return r;
	}

	private static Polygon polygon(float... _xy) {
		Polygon.Builder b = new Polygon.Builder();
		for (int i = 0; i < _xy.length; i += 2) {
			b.addVertex(new Point(_xy[i], _xy[i + 1]));
		}
		return b.build();
	}
}
