package wj.app.respluginapp.nulec.database.entity;

/**
 * Row linking an external track id to a car id; id stays 0 until set by the int constructor or
 * setID.
 */
public class Track {

	long id;
	String extId;
	String carId;
	
	// Empty constructor
	public Track(){
		
	}
	// constructor
	public Track(String extId, String carId){
		this.extId = extId;
		this.carId = carId;
	}
	
	// constructor
	public Track(int id, String extId, String carId){
		this.id = id;
		this.extId = extId;
		this.carId = carId;
	}
	
	// getting ID
	public long getID(){
		return this.id;
	}
	
	// setting id
	public void setID(int id){
		// Takes int although the field and getter are long, so ids past the int range cannot be
		// set here.
		this.id = id;
	}

	public String getExtId(){
		return this.extId;
	}
	
	// setting external id
	public void setExtId(String extId){
		this.extId = extId;
	}
	
	// getting car id
	public String getCarId(){
		return this.carId;
	}
	
	// setting car id
	public void setCarId(String carId){
		this.carId = carId;
	}
}
