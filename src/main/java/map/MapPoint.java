/*
 * A screen position tied to a grid unit id and a colour; the three-argument constructor uses
 * white, 0xffffff.
 */
package map;

public class MapPoint {
	
	private int x;
	private int y;
	private Integer unitId;
	private int color; 

	public MapPoint(int x, int y, Integer unitId, int color) {
		this.x=x;
		this.y=y;
		this.color=color;
		this.unitId=unitId;
	}
	
	public MapPoint(int x, int y, Integer unitId) {
		this.x=x;
		this.y=y;
		this.unitId=unitId;
		this.color=0xffffff;
	}
	
	public static boolean minDistance(int x1, int y1, int x2, int y2, int d) {
		// Compares squared distances to avoid a square root; the test is strictly greater, so
		// (0,0) and (3,4) with d 5 give false.
		return ((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2)>d*d);		
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Integer getUnitId() {
		return unitId;
	}

	public int getColor() {
		return color;
	}

}
