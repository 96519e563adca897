package map;

import io.ResourceHandler;

import java.util.Hashtable;
import java.util.Vector;

public class Grid {

	private Hashtable unitTable;
	private int rotator=0;
	private int UNITS_X,UNITS_Y;
	private static final int ROTATION_SPEED=5;
	private ResourceHandler r;
	private Unit unit;
	private Vector old;
	
	public Grid(String resource) {
		r=new ResourceHandler();
		unitTable=getItemsFromResource(resource);
	}	

	public MapItem getMapItem(Integer unitId, boolean bRotate) {
		unit=(Unit)unitTable.get(unitId);
		if (unit!=null) {
			Vector itemList=unit.getItemList();
			if (itemList!=null) {
				if (bRotate) {
					if (old==null) {
						old=itemList;
					}
					// A different unit's list restarts the cycle from its first item.
					if (old!=itemList) {
						rotator=0;
						old=itemList;
					}
					// The rotator counts to size*ROTATION_SPEED-1, so each item is shown for
					// ROTATION_SPEED calls; with 3 items it cycles 0..14 and rotator/5 gives
					// 0,1,2.
					if (rotator<(itemList.size()-1)*ROTATION_SPEED+ROTATION_SPEED-1)
						rotator++;
					else
						rotator=0;
					return (MapItem)itemList.elementAt(rotator/ROTATION_SPEED);
				}
				else {
					// Without rotation the unit's first item is returned.
					return (MapItem)itemList.elementAt(0);
				}
			}
		}
		return null;
	}

	public Vector getMapItems(Integer unitId) {
		unit=(Unit)unitTable.get(unitId);
		if (unit!=null) {
			return unit.getItemList();
		}
		return null;
	}
	
	public Integer getUnitId(int unitX,int unitY) {
		// Ids are row-major and 1-based: with UNITS_X 10, unit (3,2) gives 2*10+3+1=24.
		return new Integer(unitY*getUNITS_X()+unitX+1);
	}

	/**
	 * loads map items from resource text
	 * @param resource text holding the map data
	 * @return hashtable with elements key=unit id and value=corresponding Unit
	 */
	private Hashtable getItemsFromResource(String resource) {
		int offset=-1;
		Hashtable unitTable=new Hashtable();
			
//get max number of units x,y from resource
		offset=resource.indexOf("\n");
		UNITS_X=Integer.parseInt(resource.substring(0,offset));
		UNITS_Y=Integer.parseInt(resource.substring(offset+1,offset=resource.indexOf("\n",offset+1)));

		// Data lines start after the two size lines and one more header line.
		offset=resource.indexOf("\n",offset+1); //skip the next header line
		
		int resourceLength=resource.length();
		// The loop runs while more than 20 characters follow the offset, so the newline that ends
		// the text starts no further line.
		while (offset>-1 && offset<(resourceLength-20)) {
			String line=resource.substring(offset, offset=resource.indexOf("\n",offset+1));
			
			int spacePos=line.indexOf(" ");
			// Index 1 skips the newline that begins each extracted line; each line holds "x y
			// name".
			int unitX=Integer.parseInt(line.substring(1,spacePos));
			int unitY=Integer.parseInt(line.substring(spacePos+1,spacePos=line.indexOf(" ",spacePos+1)));
			String name=line.substring(spacePos+1);

			MapItem item=new MapItem(name);
			
			Integer unitId=getUnitId(unitX,unitY);
			Unit unit=(Unit)unitTable.get(unitId);
			if (unit==null) {
				unit=new Unit(unitId);
				unitTable.put(unitId, unit);
			}
			unit.addItem(item);
		}
		return unitTable;
	}

	public int getUNITS_X() {
		return UNITS_X;
	}

	public int getUNITS_Y() {
		return UNITS_Y;
	}
}
