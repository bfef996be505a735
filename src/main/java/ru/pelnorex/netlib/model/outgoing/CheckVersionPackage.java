/*
 * Request with the command check_version that lists applications. The list can be passed in
 * ready-made or built one entry at a time.
 */
package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CheckVersionPackage extends BasePackage {

	@SerializedName("applications")
	private List<Application> applications = new ArrayList<Application>();

	public CheckVersionPackage(String track_id) {
		super("check_version", track_id);
	}

	public CheckVersionPackage(String track_id, List<Application> applications) {
		super("check_version", track_id);
		// The given list is stored as is, so addApplication appends to the caller's list, and a
		// null list makes addApplication throw.
		this.applications = applications;
	}

	public void addApplication(Application application) {
		applications.add(application);
	}
}
