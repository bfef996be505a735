/*
 * Plain holder for one row of the videos table; id is set through setId and read directly within
 * the package, while timestamp has both accessors.
 */
package wj.app.respluginapp.nulec.database.entity;

/**
 * Row of the videos table: id and timestamp.
 */
public class Video {

	long id;
	String timestamp;
	
	// Empty constructor
	public Video(){
		
	}
	
	// setting id
	public void setId(int id){
		this.id = id;
	}
	
	public String getTimestamp(){
		return this.timestamp;
	}
	
	// setting timestamp
	public void setTimestamp(String timestamp){
		this.timestamp = timestamp;
	}
}
