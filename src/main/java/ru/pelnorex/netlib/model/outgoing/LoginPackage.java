package ru.pelnorex.netlib.model.outgoing;

import com.google.gson.annotations.SerializedName;

/**
 * "login" request: the credentials and a description of the device.
 */
public class LoginPackage extends BasePackage {

	@SerializedName("login")
	private String login;
	@SerializedName("password")
	private String password;
	@SerializedName("device_type")
	private String deviceType;
	@SerializedName("os")
	private String os;
	@SerializedName("os_version")
	private String osVersion;
	@SerializedName("device_account_id")
	private String deviceAccountId;
	@SerializedName("serial_number")
	private String serialNumber;
	@SerializedName("device_id")
	private String deviceId;
	@SerializedName("manufacturer")
	private String manufacturer;
	@SerializedName("model")
	private String model;

	public LoginPackage(String login, String password) {
		super("login", null);
		this.login = login;
		this.password = password;
	}

	public String getLogin() {
		return login;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setDeviceAccountId(String deviceAccountId) {
		this.deviceAccountId = deviceAccountId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
