/*
 * Coordinates the signed-in user's session and trip recording. Credentials and car choice go
 * through PreferenceController and a LoginStrategy, while the current track id, its start time and
 * the push token are held only in memory on this instance. generateTrackId starts a track by
 * writing a track row and a start event to DatabaseHandler, starting the car-event scanner and
 * broadcasting. resetTrackId reads the track's totals from a content provider, stores the stop
 * event, pauses the scanner and broadcasts again. Setting a token writes the login to
 * main.properties on external storage; a full logout or a token reset deletes it.
 */
package wj.app.respluginapp.nulec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.Car;
import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import ru.pelnorex.netlib.model.outgoing.LoginPackage;
import ru.pelnorex.netlib.model.outgoing.StartTrackEventPackage;
import ru.pelnorex.netlib.model.outgoing.Statistics;
import ru.pelnorex.netlib.model.outgoing.StopTrackEventPackage;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.nulec.auth.LoginStrategy;
import wj.app.respluginapp.nulec.auth.SimpleLoginStrategy;
import wj.app.respluginapp.nulec.database.DatabaseHandler;
import wj.app.respluginapp.nulec.database.entity.Event;
import wj.app.respluginapp.nulec.database.entity.Track;

public class UserController {

    private PreferenceController preferenceController;
    private LoginStrategy loginStrategy;
    private static final String AUTHORITY = "wj.app.provider";
    static final String PATH = "track_statistic";
    private static final String UPLOAD_FILES = "upload_files";
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);

    /**
     * Not persisted; the value is lost when this object is discarded.
     */
    private String pushToken = null;
    /**
     * trackId and timeTrackStart are set together in generateTrackId and cleared together in
     * resetTrackId; a non-null trackId means a track is in progress.
     */
    private String trackId = null;
    private Long timeTrackStart = null;

    /**
     * Starts with a strategy that has no listener, so token and own-id reads work before any login
     * call.
     */
    protected UserController(PreferenceController preferenceController) {
        this.preferenceController = preferenceController;
        loginStrategy = new SimpleLoginStrategy(preferenceController, null);
    }

    public boolean isAuthenticated() {
        return loginStrategy != null && loginStrategy.isAuthenticated();
    }

    public void logout(Context context, boolean isResetToken) {
        NULECProvider.logout(context);
        // Runs before the strategy drops the token, because the stop event it stores is built with
        // getToken().
        resetTrackId(context);
        setCarId(context, null);

        if (loginStrategy != null) {
            // true gives a full strategy logout plus removal of main.properties; false drops only
            // the token and leaves the properties file in place.
            if (isResetToken) {
                loginStrategy.logout();
            } else {
                loginStrategy.resetToken();
            }
        }

        if (isResetToken) {
            deletePropertiesFile();
        }
    }

    //try to login
    public void simpleLogin(Context context, HttpsListener<LoginAnswer> httpListener, LoginPackage loginPack) {
        // The login is saved before the request starts, so it stays stored whatever the outcome,
        // and setToken later writes this value to main.properties.
        preferenceController.setLogin(loginPack.getLogin());
        // Each call replaces the strategy, binding it to this call's listener.
        loginStrategy = new SimpleLoginStrategy(preferenceController, httpListener);
        loginStrategy.login(context, loginPack);
    }

    public void facebookLogin() {

    }

    public void vkLogin() {

    }

    //add user token and create main.properties
    public void setToken(String token) {
        if (loginStrategy != null) {
            loginStrategy.setTimeToken(System.currentTimeMillis());
            loginStrategy.setToken(token);
        }
        // Writes getLogin() to main.properties, relying on the login saved earlier by simpleLogin;
        // with none stored the file holds an empty login.
        createPropertiesFile();
    }

    public String getToken() {
        return loginStrategy != null ? loginStrategy.getToken() : null;
    }

    public long getTimeToken() {
        return loginStrategy != null ? loginStrategy.getTimeToken() : 0;
    }

    public void resetToken() {
        if (loginStrategy != null) {
            loginStrategy.resetToken();
        }
        // Deletes main.properties even when there is no strategy.
        deletePropertiesFile();
    }

    public void setOwnId(String ownId) {
        if (loginStrategy != null) {
            loginStrategy.setOwnId(ownId);
        }
    }

    public String getOwnId() {
        return loginStrategy != null ? loginStrategy.getOwnId() : null;
    }

    public String getLogin() {
        return preferenceController.getLogin();
    }

    public Set<String> getLoginUsers() {
        return preferenceController.getUserLogins();
    }

    public void addLogin(String login) {
        preferenceController.addSuccessLogin(login);
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    // if not exist trackId, generate it and store the start track event
    public String generateTrackId(Context context) {
        // While a track is active the existing id is returned unchanged, so repeated calls start
        // only one track.
        if (trackId == null) {
            String token = getToken();
            String carId = getCarId();

            // Both checks return null without touching any state, so a later call can retry once a
            // car and a token exist.
            if (carId == null) {
                Logger.instance().w("Can not generate new trackId because there is no carId!");
                return null;
            }
            if (token == null) {
                Logger.instance().w("Can not generate new trackId because there is no token!");
                return null;
            }

            trackId = UUID.randomUUID().toString();
            // The start time and the event timestamp come from separate clock reads, so they may
            // differ slightly.
            timeTrackStart = System.currentTimeMillis();

            Logger.instance().i("New track id " + trackId);
            DatabaseHandler.getInstance(context).addTrack(new Track(trackId, carId));
            StartTrackEventPackage trackEvent = new StartTrackEventPackage(token, trackId, System.currentTimeMillis(), carId);
            // The start event is stored via addImportantEvent, whereas resetTrackId stores the
            // stop event via addEvent.
            DatabaseHandler.getInstance(context).addImportantEvent(new Event(trackEvent.getCmd(), JsonParser.toJson(trackEvent), trackId, trackEvent.getNum()));
            NULECProvider.startScanCarEventsService(context);

            // The intents carry no extras: one asks for recording to start, the other only signals
            // that the track id changed.
            Intent serviceIntentRec = new Intent("wj.app.videocapture.START_RECORD");
            context.sendBroadcast(serviceIntentRec);

            Intent trackIdChangeIntent = new Intent("wj.app.main.TRACK_ID_CHANGE");
            context.sendBroadcast(trackIdChangeIntent);
        }

        return trackId;
    }

    public Long getTimeTrackStart() {
        return timeTrackStart;
    }

    public String getTrackId() {
        return trackId;
    }

    //gen statistic and store the stop track event
    public void resetTrackId(Context context) {
        if (trackId != null) {
            // Totals default to 0.0 and keep that value when the provider returns a null cursor or
            // no row.
            Double distance_total = 0.0;
            Double time_total = 0.0;
            Double fuel_spent_total = 0.0;
            Double fuel_average_rate_total_by_100 = 0.0;
            // Rows are keyed by TRACK_ID (DatabaseHandler.addTrackStatistic); the argument fills the ?.
            String where = "TRACK_ID = ?";
            Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
                    where, new String[] {trackId}, null);

            // Only the first matching row is read.
            if(cursor != null && cursor.moveToFirst()){
                distance_total = cursor.getDouble(cursor.getColumnIndex("DISTANCE_TOTAL"));
                time_total = cursor.getDouble(cursor.getColumnIndex("TIME_TOTAL"));
                fuel_spent_total = cursor.getDouble(cursor.getColumnIndex("FUEL_SPENT_TOTAL"));
                fuel_average_rate_total_by_100 = cursor.getDouble(cursor.getColumnIndex("FUEL_AVERAGE_RATE_TOTAL_BY_100"));
            }

            Statistics statistic = new Statistics(distance_total, time_total, fuel_spent_total, fuel_average_rate_total_by_100);

            // Needs the token to still be present; logout relies on this by calling here before
            // clearing it.
            StopTrackEventPackage stopTrackEventPackage = new StopTrackEventPackage(getToken(), trackId, System.currentTimeMillis(), statistic);
            DatabaseHandler.getInstance(context).addEvent(new Event(stopTrackEventPackage.getCmd(), JsonParser.toJson(stopTrackEventPackage), trackId, stopTrackEventPackage.getNum()));
            NULECProvider.pauseScanCarEventsService(context);

            Intent serviceIntentRec = new Intent("wj.app.videocapture.STOP_RECORD");
            context.sendBroadcast(serviceIntentRec);

            Intent trackIdChangeIntent = new Intent("wj.app.main.TRACK_ID_CHANGE");
            context.sendBroadcast(trackIdChangeIntent);
            // Clearing these lets the next generateTrackId start a new track.
            trackId = null;
            timeTrackStart = null;

        } else {
            // Calling this with no active track only logs a warning.
            Logger.instance().w("Track id already reset.");
        }
    }

    public void setCars(List<Car> carList) {
        preferenceController.setCars(carList);
    }

    public List<Car> getCars() {
        return preferenceController.getCars();
    }

    public void resetCars() {
        preferenceController.resetCars();
    }

    public void setCarId(Context context, Car car) {
        // A null car or a car without an id clears the stored id and makes an empty Car the
        // database's current car.
        if ((car == null) || (car.getId() == null)) {
            preferenceController.resetCarId();
            DatabaseHandler.getInstance(context).setCurrentCar(new Car());
        } else {
            preferenceController.setCarId(car.getId());
            DatabaseHandler.getInstance(context).setCurrentCar(car);
        }

        Intent intent = new Intent("wj.app.main.CAR_CHANGE");
        // Sent in both branches, so receivers learn of a selection and of a clearing alike.
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    public String getCarId() {
        return preferenceController.getCarId();
    }

    public Car getCar(String carId) {
        Car result = null;
        // Null or blank ids return null; otherwise the stored JSON car list is parsed and scanned
        // for the first exact id match.
        if (carId != null && carId.trim().length() > 0) {
            for (Car car : getCars()) {
                if (carId.equals(car.getId())) {
                    result = car;
                    break;
                }
            }
        }

        return result;
    }

    public Car getCurrentCar() {
        // Null when no car id is stored or the stored id is absent from the saved car list.
        return getCar(getCarId());
    }

    public boolean isCarExist() {
        return preferenceController.getCarId() != null;
    }

    public void resetALLSendingCounters(Context context) {
        DatabaseHandler.getInstance(context).resetALLSendingCounters();
    }

    public void setRememberMe() {
        preferenceController.setRememberMe(true);
    }

    public boolean isRememberMe() {
        return preferenceController.isRememberMe();
    }

    public void setUploadFiles(Context context, boolean upload) {
        if (context != null) {
            // Uses the app's default SharedPreferences, a separate store from the package-named
            // file PreferenceController writes.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(UPLOAD_FILES, upload);
            editor.commit();
        }
    }

    public boolean isUploadFiles(Context context) {
        boolean upload = false;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            // Defaults to true when never set; a null context gives false instead.
            upload = prefs.getBoolean(UPLOAD_FILES, true);
        }
        return upload;
    }

    //save login to main.properties
    private void createPropertiesFile() {
        // Only the login is stored, under the key "login".
        Properties p = new Properties();
        p.setProperty("login", getLogin());

        // The folder sits on the volume chosen by Utils.getExternalSDCardDirectory and is created
        // if missing; an existing main.properties is overwritten.
        File filedir = new File(Utils.getExternalSDCardDirectory() + "/WayJournal");
        filedir.mkdirs();
        File file = new File(filedir, "main.properties");
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            p.store(os, "");
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //remove main.properties
    private void deletePropertiesFile() {
        // The delete result is ignored, so a missing file is not an error.
        File file = new File(Utils.getExternalSDCardDirectory() + "/WayJournal", "main.properties");
        file.delete();
    }

    public PreferenceController getPreferenceController() {
        return preferenceController;
    }
}
