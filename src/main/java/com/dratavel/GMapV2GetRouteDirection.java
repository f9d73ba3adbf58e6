/*
 * Fetches a route between two points from Google's directions service as XML and flattens it into
 * map points. getDocument downloads and parses the reply and returns null on any failure, so the
 * caller must check the document before passing it on. getDirection walks the step elements in
 * document order and appends the points decoded from each step's polyline, giving one continuous
 * list for the whole route.
 */
package com.dratavel;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A route from Google's directions service (XML): the document, and the points of its steps'
 * encoded polylines.
 */
public class GMapV2GetRouteDirection {

	public Document getDocument(LatLng start, LatLng end, String mode) {
		String url = "https://maps.googleapis.com/maps/api/directions/xml?origin=" + start.latitude + ","
				+ start.longitude + "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&units=metric&mode=" + mode;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = con.getInputStream();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			in.close();
			return doc;
		} catch (Exception e) {
			Log.e("Route", e.toString());
		} finally {
			if (con != null)
				con.disconnect();
		}
		return null;
	}

	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		// Each step is expected to hold a polyline element with a points child; a step without one
		// throws out of this method.
		for (int i = 0; i < steps.getLength(); i++) {
			Element polyline = (Element) ((Element) steps.item(i)).getElementsByTagName("polyline").item(0);
			points.addAll(decodePoly(polyline.getElementsByTagName("points").item(0).getTextContent()));
		}
		return points;
	}

	/** Google's encoded polyline format: 1e5 degrees, zig-zag deltas in 5-bit chunks offset by 63. */
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		// lat and lng carry running totals across points, because each encoded point stores only
		// its offset from the previous one.
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int b, shift = 0, result = 0;
				do {
					// Each character minus 63 gives six bits: the low five are payload, placed
					// least significant first, and the 0x20 bit means another chunk follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// This undoes the zig-zag sign: a set low bit marks a negative value, so result 3
				// gives ~1 = -2 and result 4 gives 2.
				delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			// Totals are in units of 1e-5 degree, so a running total of 3850000 becomes 38.5
			// degrees.
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
