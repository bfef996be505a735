/*
 * Persists session and vehicle settings in a private SharedPreferences file named after the app
 * package, and keeps per-file version numbers in a properties file on storage. Every setter writes
 * through the single editor made in the constructor and commits synchronously before returning, so
 * a following getter sees the value. Cars are stored as one JSON string and the screen state as an
 * enum name. The version file is reread and rewritten whole on each access.
 */
package wj.app.respluginapp.nulec;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ru.og.libog.Fl;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.Car;

import wj.app.main.remoteservices.StorageService;

public class PreferenceController {
    private static final String TOKEN = "TOKEN";
    private static final String TIME_TOKEN = "TIME_TOKEN";
    private static final String LOGIN = "LOGIN";
    private static final String STATE = "STATE";
    private static final String CARS = "CARS";
    private static final String CAR_ID = "CAR_ID";
    private static final String REMEMBER_ME = "REMEMBER_ME";
    private static final String SUCCESS_LOGINS = "LOGINS";
    private static final String OWNID = "OWNID";
    private static final String PROP_FILENAME = "file_versions.properties";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Protected, so instances are made inside this package; context.getPackageName() picks the
     * file, so instances in one app read and write the same values.
     */
    protected PreferenceController(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void setLogin(String login) {
        editor.putString(LOGIN, login);
        editor.commit();
    }

    public String getLogin() {
        return sharedPreferences.getString(LOGIN, "");
    }

    /**
     * Returns the set as SharedPreferences gives it, or an empty set when none is stored; Android
     * forbids modifying the returned instance, which is why addSuccessLogin works on a copy.
     */
    public Set<String> getUserLogins() {
        return sharedPreferences.getStringSet(SUCCESS_LOGINS, new LinkedHashSet<String>());
    }

    public void addSuccessLogin(String login) {
        Set<String> stored = getUserLogins();
        Set<String> set = stored == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(stored);

        // set.add returns false for a login already present, so a repeated login causes no write.
        boolean isWasAdded = set.add(login);
        if (isWasAdded) {
            editor.putStringSet(SUCCESS_LOGINS, set);
            editor.commit();
        }
    }

    public void setState(State state) {
        editor.putString(STATE, state.toString());
        editor.commit();
    }

    /**
     * Any stored value other than MAIN, EXPORT, PICK_CAR or SYNC yields LOGIN, including
     * REGISTRATION, DASHBOARD or no value at all; for example, after setState(State.DASHBOARD)
     * this returns LOGIN.
     */
    public State getState() {
        State result;
        String strState = sharedPreferences.getString(STATE, State.LOGIN.toString());
        if (State.MAIN.toString().equals(strState)) {
            result = State.MAIN;
        } else if (State.EXPORT.toString().equals(strState)) {
            result = State.EXPORT;
        } else if (State.PICK_CAR.toString().equals(strState)) {
            result = State.PICK_CAR;
        } else if (State.SYNC.toString().equals(strState)) {
            result = State.SYNC;
        } else {
            result = State.LOGIN;
        }
        return result;
    }

    public void setToken(String token) {
        editor.putString(TOKEN, token);
        editor.commit();
    }

    /**
     * 0 means no token time was ever stored.
     */
    public long getTimeToken() {
        return sharedPreferences.getLong(TIME_TOKEN, 0);
    }

    public void setTimeToken(long timeToken) {
        editor.putLong(TIME_TOKEN, timeToken);
        editor.commit();
    }

    public String getToken() {
        return sharedPreferences.getString(TOKEN, null);
    }

    public void resetToken() {
        editor.remove(TOKEN);
        editor.commit();
    }

    public void setOwnId(String ownId) {
        editor.putString(OWNID, ownId);
        editor.commit();
    }

    public String getOwnId() {
        return sharedPreferences.getString(OWNID, null);
    }

    /**
     * Clears only LOGIN and TOKEN; the car id, car list, own id, remember-me flag and login
     * history survive.
     */
    public void resetAuthentication() {
        editor.remove(LOGIN);
        editor.remove(TOKEN);
        editor.commit();
    }

    public void setRememberMe(boolean b) {
        editor.putBoolean(REMEMBER_ME, b);
        editor.commit();
    }

    public boolean isRememberMe() {
        return sharedPreferences.getBoolean(REMEMBER_ME, false);
    }

    public void setCars(List<Car> carList) {
        // Stored as one JSON string, since SharedPreferences has no list type.
        editor.putString(CARS, JsonParser.toJson(carList));
        editor.commit();
    }

    public List<Car> getCars() {
        // The "[]" default gives the parser an empty JSON array when no cars were saved.
        return JsonParser.parseListOfCarAnswer(sharedPreferences.getString(CARS, "[]"));
    }

    public void resetCars() {
        editor.remove(CARS);
        editor.commit();
    }

    /**
     * Checks only that a car id is stored, not that it matches an entry of getCars().
     */
    public boolean isCarExist() {
        return getCarId() != null;
    }

    public void setCarId(String carId) {
        editor.putString(CAR_ID, carId);
        editor.commit();
    }

    public String getCarId() {
        return sharedPreferences.getString(CAR_ID, null);
    }

    public void resetCarId() {
        editor.remove(CAR_ID);
        editor.commit();
    }

    //store version for file
    // Synchronized: the sync jobs run at once and each rewrites the whole properties file.
    public synchronized void setFileVersion(String filename, long version) {
        // Read-modify-write of the whole file: load all versions, change one key, save all.
        // IOException and RemoteException are printed and dropped, so the caller is not told when
        // a save fails.
        try {
            String pathProp = getPropFilePath();
            Properties props = Fl.properties(pathProp);
            props.setProperty(filename, String.valueOf(version));
            Fl.saveProperties(pathProp, props);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    //get version for file
    public synchronized long getFileVersion(String filename) {
        long version = 0;
        try {
            String pathProp = getPropFilePath();
            Properties props = Fl.properties(pathProp);
            // A file name with no entry reads as "0", so unknown files report version 0, the same
            // value returned when reading fails.
            version = Long.valueOf(props.getProperty(filename, "0"));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * The directory comes from StorageService for the given pair of names; the properties file is
     * created empty on first use, so later reads find an existing file.
     */
    private String getPropFilePath() throws RemoteException, IOException {
        String pathDirForProp = StorageService.getDirectoryToAddMapFile("RU-gh", "roads.flag");
        String fullPath = pathDirForProp + File.separator + PROP_FILENAME;
        File propFile = new File(fullPath);

        if (!propFile.exists()) {
            propFile.createNewFile();
        }

        return fullPath;
    }
}
