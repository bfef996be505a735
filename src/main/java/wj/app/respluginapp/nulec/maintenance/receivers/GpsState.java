/*
 * Three GPS display states, each paired with a lowercase text label returned by getName.
 */
package wj.app.respluginapp.nulec.maintenance.receivers;

public enum GpsState
{
	ON("on"), OFF("off"), SPUTNIK("sputnik");
	
	private String name;
	
	private GpsState(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
}
