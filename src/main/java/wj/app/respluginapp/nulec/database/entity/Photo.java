/*
 * Plain holder for one row of the photos table, filled through its setters; of its fields, only id
 * and timestamp have public getters.
 */
package wj.app.respluginapp.nulec.database.entity;

/**
 * Row of the photos table: id, timestamp and photo id.
 */
public class Photo {

	/**
	 * The fields are package-private, so classes in this package can read them directly, photoId
	 * included.
	 */
	long id;
	String photoId;
	String timestamp;
	
	// Empty constructor
	public Photo(){
		
	}
	
	// getting ID
	public long getId(){
		return this.id;
	}
	
	// setting id
	public void setId(int id){
		this.id = id;
	}
	
	// setting photo id
	public void setPhotoId(String photoId){
		this.photoId = photoId;
	}
	
	public String getTimestamp(){
		return this.timestamp;
	}
	
	// setting timestamp
	public void setTimestamp(String timestamp){
		this.timestamp = timestamp;
	}
}
