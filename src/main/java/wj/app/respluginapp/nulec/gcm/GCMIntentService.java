/*
 * Handles GCM callbacks and also listens for the answers to its own network requests, so it is
 * both the push receiver and the HttpsListener. On registration it saves the token in the user
 * controller and sends it to the server only if the user is authenticated. Pushes are routed by
 * their "cmd" extra. A trace push asks for a route, and the GetRouteAnswer comes back through
 * onMessage(BaseAnswer), which posts a notification and broadcasts the route to the navigator
 * package. New-message and car-active-device pushes post notifications straight through
 * NotificationUtils, and errors are only logged.
 */
package wj.app.respluginapp.nulec.gcm;

import android.content.Context;
import android.content.Intent;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.GetRouteAnswer;
import ru.pelnorex.netlib.model.incoming.PushApsAnswer;
import ru.pelnorex.netlib.model.incoming.PushCarActiveDeviceAnswer;
import ru.pelnorex.netlib.model.incoming.PushNewMessageAnswer;
import ru.pelnorex.netlib.model.incoming.PushRouteAnswer;
import ru.pelnorex.netlib.model.incoming.SendPushTokenAnswer;
import ru.pelnorex.netlib.model.outgoing.GetRoutePackage;
import ru.pelnorex.netlib.model.outgoing.SendPushTokenPackage;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.gcm.Utils.NotificationUtils;
import wj.app.respluginapp.ui.Utils;

/**
 * IntentService responsible for handling GCM messages.
 */

public class GCMIntentService extends GCMBaseIntentService implements HttpsListener<BaseAnswer> {
    
	/**
	 * Action of the route broadcast; a receiver in the navigator package must filter on exactly
	 * this string.
	 */
	public static final String NAVIGATOR_ROUTE_NEW = "wj.app.navigator.route.NEW";
    /**
     * These three values of the "cmd" extra select a branch in onMessage; any other value is
     * parsed for aps and then dropped.
     */
    private static final String PUSH_TYPE_TRACE = "push_trace";
    private static final String PUSH_TYPE_NEW_MESSAGE = "push_new_message";
    private static final String PUSH_TYPE_CAR_ACTIVE_DEVICE = "push_car_active_device";

    /**
     * Initializes with the GCM sender id
     */
    public GCMIntentService() {
        // The base class registers the device with the sender id given here.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Logger.instance().i("Device registered");
        // The token is stored before the login check, so it is kept whether or not it is sent now.
        NULECProvider.getUserController().setPushToken(registrationId);
        if(NULECProvider.getUserController().isAuthenticated()) {
	        SendPushTokenPackage sendPushTokeNPackage = new SendPushTokenPackage(registrationId
	        		, NULECProvider.getUserController().getCarId());
	        // Passing this as the listener makes the SendPushTokenAnswer arrive in
	        // onMessage(BaseAnswer).
	        NULECProvider.sendPushToken(this, this, sendPushTokeNPackage);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	Logger.instance().i("Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
    	Logger.instance().i("Received new push");
        String message = intent.getStringExtra("cmd");
        // A missing or blank cmd ends handling here, before any parsing.
        if(message != null && message.trim().length() > 0) {
        	Logger.instance().i("Received new push: " + intent.getStringExtra("aps"));
        	PushApsAnswer pushApsAnswer = JsonParser.parsePushApsAnswer(intent.getStringExtra("aps"));
        	if (PUSH_TYPE_TRACE.equals(message)) {
        		PushRouteAnswer pushAnswer = JsonParser.parsePushRouteAnswer(intent.getStringExtra("data"));
        		// Only a non-blank key starts a route request, and its answer is handled in
        		// onMessage(BaseAnswer).
        		if(pushAnswer != null && pushAnswer.getKey().trim().length() > 0) {
        			NULECProvider.getRoute(this, this, new GetRoutePackage(pushAnswer.getKey()));
        		}
        	} else if(PUSH_TYPE_NEW_MESSAGE.equals(message)) {
        		PushNewMessageAnswer pushAnswer = JsonParser.parsePushNewMessageAnswer(intent.getStringExtra("data"));
        		Logger.instance().i("Received new push: " + pushApsAnswer.getAlert());
        		// NotificationUtils posts nothing unless the dialog id, message id and message
        		// text are all non-blank.
        		NotificationUtils.getInstance(this).createMessageNotification(pushAnswer.getDialogId()
        				, pushAnswer.getMessageId(), pushAnswer.getAuthor()
        				, pushAnswer.getMessage(), 0l);
        	} else if (PUSH_TYPE_CAR_ACTIVE_DEVICE.equals(message)) {
        		PushCarActiveDeviceAnswer pushAnswer = JsonParser.parsePushCarActiveDeviceAnswer(intent.getStringExtra("data"));
        		String token = pushAnswer.getToken();
        		// A null token or car id is swapped for a fixed string so that the equals calls
        		// below never run on null.
        		if (token == null) token = ".";
        		String car_id = pushAnswer.getCarId();
        		if (car_id == null) car_id = ",";
        		// A notification is made only when the push names this user's car and carries a
        		// token other than the one the user controller holds.
        		if (car_id.equals(NULECProvider.getUserController().getCarId())) {
        			if (!token.equals(NULECProvider.getUserController().getToken())) {
        				Logger.instance().i("Received new push: Car_Uid-'" + car_id + "'");
                		// The raw values are passed, not the swapped ones, so a null token or car
                		// id still produces no notification, because NotificationUtils needs both
                		// to be non-blank.
                		NotificationUtils.getInstance(this).createCarActiveDeviceNotification(pushAnswer.getToken()
                				, pushAnswer.getCarId(), getResources().getString(R.string.machine_control)
                				, getResources().getString(R.string.message_car_active_device));
        			}
        		}
        	}
        }
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    	Logger.instance().i("Received deleted messages notification");
    }

	@Override
    public void onError(Context context, String errorId) {
    	Logger.instance().i("Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Logger.instance().i("Received recoverable error: " + errorId);
        // The return value comes from the base class, so only logging is added here.
        return super.onRecoverableError(context, errorId);
    }

	/**
	 * Receives answers to this service's own requests; null and any type other than the two below
	 * are ignored.
	 */
	@Override
	public void onMessage(BaseAnswer data) {
		if(data != null) {
			if (data instanceof GetRouteAnswer) {
				GetRouteAnswer answer = (GetRouteAnswer)data;
				Logger.instance().i("Route is get: " + JsonParser.toJson(answer));
					String tempDistance = null;
					String tempTime = null; 
					String mainText = getResources().getString(R.string.you_got_a_route);
					String subText = "";
					if(answer.getInfo() != null) {
						if (answer.getInfo().getDistance() != null) {
							// Adding 0.5 before floor rounds to the nearest whole unit: 1234.5
							// becomes 1235, and 1234.4 becomes 1234.
							tempDistance = Utils.getStringDistance(this, (int)Math.floor(answer.getInfo().getDistance() + 0.5));
						}
						if (answer.getInfo().getTime() != null) {
							tempTime = Utils.getStringTime(this, answer.getInfo().getTime());
						}
					}
					// Given distance D and time T, the subtext becomes "length: D, driving time:
					// ~T" followed by the godspeed text. With only T it is T followed by godspeed,
					// and with neither it is godspeed alone.
					if(tempDistance != null && tempDistance != null) {
						subText = getResources().getString(R.string.length) + ": " + tempDistance;
					}
					if (tempTime != null && tempTime != null) {
						if(subText != null && subText.trim().length() > 0) {
							subText += ", " + getResources().getString(R.string.driving_time) + ": ~" + tempTime;
						} else {
							subText += tempTime;
						}
					}
					subText += getResources().getString(R.string.godspeed);
					NotificationUtils.getInstance(this).createRouteNotification(mainText, subText);
					
					Intent intent = new Intent(NAVIGATOR_ROUTE_NEW);
					// Setting the package limits the broadcast to the navigator app, which
					// receives the route under the "DATA" extra.
					intent.setPackage("wj.app.navigator");
					intent.putExtra("DATA", answer.getRoute());
					sendBroadcast(intent);
			} else if(data instanceof SendPushTokenAnswer) {
				SendPushTokenAnswer answer = (SendPushTokenAnswer)data;
				Logger.instance().i("Push token is sending: " + JsonParser.toJson(answer));
			}	
		}
    }

	@Override
	public void onError(Exception ex) {
		Logger.instance().e("Received error: " + ex.getLocalizedMessage());
	}
}
