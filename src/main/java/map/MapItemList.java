/*
 * A Vector of MapItems gathered from the grid units under a list of map points, with each item
 * added only once.
 */
package map;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class MapItemList extends Vector {
	
	private String name;
	private Random random;
	
	public MapItemList(String name) {
		this.name=name;
		random=new Random();
	}
	
	public void build(Vector mapPoints, Grid grid, boolean bRandomize, int maxNumberOfMapItems) {
		MapPoint mapPoint;
		MapItem mapItem;
		int itemCounter=0;
		// Each build replaces the previous content.
		removeAllElements();
		
		Enumeration pointEnum=mapPoints.elements();
		while (pointEnum.hasMoreElements()) {
			mapPoint=(MapPoint)pointEnum.nextElement();
			Vector itemList=grid.getMapItems(mapPoint.getUnitId());
			// The counter restarts for each point, so the cap limits items per point, not in
			// total: with a cap of 2 and a unit holding a, b and c, only a and b are taken.
			itemCounter=0;
			if (itemList!=null) {
				// Random mode takes one item per point and ignores the cap.
				if (bRandomize) {
					if (itemList.size()>0) {
						int index=Math.abs(random.nextInt())%itemList.size(); 
						mapItem=(MapItem)itemList.elementAt(index);
						if (this.contains(mapItem)==false) {
							this.addElement(mapItem);
						}
						itemCounter++;
					}
				}
				else {
					Enumeration items=itemList.elements();
					while (items.hasMoreElements()) {
						mapItem=(MapItem)items.nextElement();
						if (this.contains(mapItem)==false && itemCounter < maxNumberOfMapItems) {
							this.addElement(mapItem);
							itemCounter++;
						}
						
					}
				}
			}
		}
	}
}
