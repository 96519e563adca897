/*
 * Holds one map item's path-like name; getTrimmedName gives the bare file name.
 */
package map;

public class MapItem {
	private String name;
	
	public MapItem(String name) {
		this.name=name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getTrimmedName() {
		// Takes the text between the last '/' and the last '.', so "/a/song.mp3" gives "song".
		return name.substring(name.lastIndexOf('/')+1,name.lastIndexOf('.'));
	}
	
}
