/*
 * Supplies a settable name to the asset classes that extend it.
 */
package aero.panasonic.inflight.services.shellapp;

public abstract class BaseAsset {
		
	private String name;
	
	public void setName(String aName) {
		name = aName;
	}
	public String getName() {
		return name;
	}
}
