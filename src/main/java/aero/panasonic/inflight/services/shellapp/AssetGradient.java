/*
 * Describes a gradient from a direction word, an angle, a list of color strings, optional ratios
 * and corner radii. getDirection turns the word into 0 or 1, and getColours parses the strings
 * into color ints on each call. Equality and hashing use colors, direction, degrees and ratios,
 * and they treat absent ratios as a case of their own.
 */
package aero.panasonic.inflight.services.shellapp;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class AssetGradient extends BaseAsset {
	
		private static final int HASH_PRIME = 37;
		
		private String direction;
		private int degrees;
		private List<String> colors;
		private List<Integer> ratios;
		private List<Integer> cornerRadii;
		
		public List<Integer> getRatios() {
			return ratios;
		}
		public void setRatios(List<Integer> ratios) {
			this.ratios = ratios;
		}
		public int getDirection() {
			int directionValue = 0;
			// Only "oval" gives 1; "linear", "rectangle" and any other word give 0. Direction must
			// be set first, because it is dereferenced here.
			if (direction.equalsIgnoreCase("linear")) {
				directionValue = 0;
			} else if (direction.equalsIgnoreCase("oval")) {
				directionValue = 1;
			} else if (direction.equalsIgnoreCase("rectangle")) {
				directionValue = 0;
			}
			return directionValue;
		}
		public void setDirection(String direction) {
			this.direction = direction;
		}
		public int getDegrees() {
			return degrees;
		}
		public void setDegrees(int degrees) {
			this.degrees = degrees;
		}
		public List<Integer> getColours() {
			List<Integer> colourList = new ArrayList<Integer>();
			// No exception is caught, so one bad string such as "#12" makes the whole call throw,
			// unlike the single-color getters that return 0.
			for (String colorString : colors) {
				colourList.add(Color.parseColor(colorString));
			}
			return colourList;
		}
		public void setColors(List<String> colors) {
			this.colors = colors;
		}
		public List<Integer> getCornerRadii() {
			return cornerRadii;
		}
		public void setCornerRadii(List<Integer> cornerRadii) {
			this.cornerRadii = cornerRadii;
		}
		
		@Override
		public String toString() {
			return ("AssetGradient: " + "Colors: " + colors + ", direction: " + direction + ", degrees=" + degrees + ", ratios= " + ratios);
		}
		
		/**
		 * Ratios are compared too: a gradient without them equals only one without them. Corner
		 * radii are never compared.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if (obj instanceof AssetGradient) {
		        if (obj == this) {
		            result = true;
		        } else {
		        	AssetGradient rhs = (AssetGradient) obj;
		        	
					// The branch depends on this object's ratios. If they are set, list equality
					// fails when rhs.ratios is null; if they are not, rhs must have none either.
					if (ratios != null) {
						if (colors.equals(rhs.colors)) {
						if (direction.equals(rhs.direction)) {
						if (degrees == rhs.degrees) {
						if (ratios.equals(rhs.ratios)) {
							result = true;
						}}}}
					} else {
						if (colors.equals(rhs.colors)) {
						if (direction.equals(rhs.direction)) {
						if (degrees == rhs.degrees && rhs.ratios == null) {
							result = true;
						}}}
					}
		        }
		    }
		    return result;
		}
		
		@Override
		public int hashCode() {
			int result = 0;
			result = result * HASH_PRIME + degrees;
			result = result * HASH_PRIME + direction.hashCode();
			// Skipping null ratios here keeps the hash consistent with equals while avoiding a
			// dereference.
			if (ratios != null) {
			result = result * HASH_PRIME + ratios.hashCode();}
			result = result * HASH_PRIME + colors.hashCode();
			return result;
		}

	
}
