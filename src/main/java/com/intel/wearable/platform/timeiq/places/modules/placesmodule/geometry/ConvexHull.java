/*
 * Computes a convex hull of coordinates with a monotone chain. Points are sorted by latitude then
 * longitude, and a lower chain and then an upper chain are built with the cross-product turn test
 * in cross. main reads points from a file, runs convex_hull and prints the result.
 */
package com.intel.wearable.platform.timeiq.places.modules.placesmodule.geometry;

import com.intel.wearable.platform.timeiq.dbobjects.places.cluster.Coord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

public class ConvexHull {
			
	public static double cross(Coord o, Coord a, Coord b)
	{
		// Treats latitude as x and longitude as y; positive means o→a→b turns counter-clockwise,
		// zero means collinear. Example: o(0,0), a(1,0), b(1,1) gives 1·1 − 0·1 = 1.
		return (a.getLatitude()-o.getLatitude())*(b.getLongitude()-o.getLongitude()) - (a.getLongitude()-o.getLongitude())*(b.getLatitude()-o.getLatitude());
	}

	public static List<Coord> convex_hull(List<Coord> coords)
	{

		// Lists of zero or one point are returned as given; larger lists are sorted in place, so
		// the caller's list order changes.
		if (coords.size() > 1){
			int n = coords.size(), k = 0;
			// Twice n slots suffice because each chain pushes at most n points.
			Coord[] H = new Coord[2 * n];

			Collections.sort(coords, new Comparator<Coord>() {
				@Override
				public int compare(Coord a, Coord b) {
					
					if(a.getLatitude()!=b.getLatitude()){
						return Double.compare(a.getLatitude(), b.getLatitude());
					}
					else if(a.getLongitude()!=b.getLongitude()){
						return Double.compare(a.getLongitude(), b.getLongitude());
					}
					else{
						return 0;
					}
					
				}
			});

			// Build lower hull
			for (int i = 0; i < n; ++i) {
				// Pops while the last two points and the new one fail to make a strict left turn,
				// so collinear points are left out of the hull.
				while (k >= 2 && cross(H[k-2], H[k-1], coords.get(i)) <= 0)
					k--;
				H[k++] = coords.get(i);
			}

			// Build upper hull
			for (int i = n-2, t = k+1; i >= 0; i--) {
				// t = k+1 stops the upper chain from popping into the lower chain, and the loop
				// starts at n-2 because the last sorted point already ends the lower chain.
				while (k >= t && cross(H[k-2], H[k-1], coords.get(i)) <= 0.0)
					k--;
				H[k++] = coords.get(i);
			}

			if (k > 1) {

				// The upper chain ends by pushing the first sorted point again, so that duplicate
				// is cut; four square corners give k = 5 and keep 4.
				H = Arrays.copyOfRange(H, 0, k - 1);


			}
			coords = Arrays.asList(H);
		}
		else if (coords.size() > 1){
			coords = null;
		}

		return coords;
	}

	public static void main(String[] args) throws IOException{

		BufferedReader input = new BufferedReader(new FileReader("hull.in")); 

		StringTokenizer tokenizer;


		// All of the count and the coordinate values are read from the first line of the file.
		tokenizer = new StringTokenizer(input.readLine());
		int n = Integer.parseInt(tokenizer.nextToken());
		List<Coord> points = new ArrayList<Coord>();
		for(int inputLine = 0; inputLine < n;inputLine++){
			double x = Double.parseDouble(tokenizer.nextToken());
			double y = Double.parseDouble(tokenizer.nextToken());
			Coord pt = new Coord(x,y); 
			points.add(pt);
		}

		List<Coord> convexHull = convex_hull(points);

		for(int i = 0 ; i < convexHull.size() ; i++) {
			System.out.print(convexHull.get(i));
		}

	}
}
