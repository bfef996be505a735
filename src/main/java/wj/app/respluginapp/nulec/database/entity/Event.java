/*
 * Holds one event record: a command, its data, the track id it belongs to, a number and a count of
 * sendings. The filled constructors start that count at zero, and the constructor without an id
 * leaves the id at zero.
 */
package wj.app.respluginapp.nulec.database.entity;

public class Event {

	long id;
	String cmd;
	String data;
	String trackId;
	int num;
	int number_sendings;
	
	// Empty constructor
	public Event(){
		
	}
	// constructor
	public Event(String cmd, String data, String trackId, int num){
		this.cmd = cmd;
		this.data = data;
		this.trackId = trackId;
		this.num = num;
		this.number_sendings = 0;
	}
	
	// constructor
	public Event(int id, String cmd, String data, String trackId, int num){
		this.cmd = cmd;
		this.id = id;
		this.data = data;
		this.trackId = trackId;
		this.num = num;
		this.number_sendings = 0;
	}
	
	// getting ID
	public long getID(){
		return this.id;
	}
	
	// setting id
	public void setID(int id){
		// The field is a long, but every way in here takes an int, so a stored id stays within int
		// range.
		this.id = id;
	}

	public void setCmd(String cmd){
		this.cmd = cmd;
	}
	
	// getting cmd
	public String getCmd(){
		return this.cmd;
	}
	
	public String getData() {
		return data;
	}
	
	public void setData(String data){
		this.data = data;
	}
	
	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	public int getNumberSendings(){
		return this.number_sendings;
	}
	
	public void setNumberSendings(int number){
		this.number_sendings = number;
	}
}
