/*
 * A grid cell identified by its id, holding its MapItems in insertion order; getItemList returns
 * the live Vector, so later additions show through it.
 */
package map;

import java.util.Vector;

public class Unit {
	private Integer id;
	/**
	 * Stays null when the one-argument constructor is used.
	 */
	private String name;
	private Vector itemList;
	
	public Unit(Integer id) {
		this.id=id;
		itemList=new Vector();
	}

	public Unit(Integer id, String name) {
		this.id=id;
		this.name=name;
		itemList=new Vector();
	}
	
	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	public Vector getItemList() {
		return itemList;
	}
	
	public void addItem(MapItem item) {
		itemList.addElement(item);
	}
		
}
