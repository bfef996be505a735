package ru.pelnorex.netlib.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.Car;
import ru.pelnorex.netlib.model.incoming.MultiAnswer;
import ru.pelnorex.netlib.model.incoming.PinsAnswer;
import ru.pelnorex.netlib.model.incoming.PushApsAnswer;
import ru.pelnorex.netlib.model.incoming.PushCarActiveDeviceAnswer;
import ru.pelnorex.netlib.model.incoming.PushNewMessageAnswer;
import ru.pelnorex.netlib.model.incoming.PushRouteAnswer;
import ru.pelnorex.netlib.model.incoming.VideoFileAnswer;
import ru.pelnorex.netlib.model.outgoing.BaseEventPackage;
import ru.pelnorex.netlib.model.outgoing.CommentPackage;
import ru.pelnorex.netlib.model.outgoing.EcuEventPackage;
import ru.pelnorex.netlib.model.outgoing.GetPinCommentsPackage;
import ru.pelnorex.netlib.model.outgoing.GetPinsPackage;
import ru.pelnorex.netlib.model.outgoing.GpsLocationEventPackage;
import ru.pelnorex.netlib.model.outgoing.PinPackage;
import ru.pelnorex.netlib.model.outgoing.RatingPackage;

/**
 * JSON of packages and answers. Output is compact and leaves out null fields. Parsing gives null
 * for null, empty or malformed text.
 */
public class JsonParser {
	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T parse(String json, Class<T> type) {
		return parse(json, (Type) type);
	}

	private static <T> T parse(String json, Type type) {
		if (json == null)
			return null;
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static BaseAnswer parseBaseAnswer(String json) {
		return parse(json, BaseAnswer.class);
	}

	public static MultiAnswer parseMultiAnswer(String json) {
		return parse(json, MultiAnswer.class);
	}

	public static VideoFileAnswer parseVideoFileAnswer(String json) {
		return parse(json, VideoFileAnswer.class);
	}

	public static PinsAnswer parsePinsAnswer(String json) {
		return parse(json, PinsAnswer.class);
	}

	public static Car parseCar(String json) {
		return parse(json, Car.class);
	}

	public static List<Car> parseListOfCarAnswer(String json) {
		return parse(json, new TypeToken<List<Car>>() {}.getType());
	}

	public static BaseEventPackage parseBaseEventPackage(String json) {
		return parse(json, BaseEventPackage.class);
	}

	public static GpsLocationEventPackage parseGpsLocationEventPackage(String json) {
		return parse(json, GpsLocationEventPackage.class);
	}

	public static EcuEventPackage parseEcuEventPackage(String json) {
		return parse(json, EcuEventPackage.class);
	}

	public static GetPinsPackage parsePinsRequest(String json) {
		return parse(json, GetPinsPackage.class);
	}

	public static PinPackage parsePinPackage(String json) {
		return parse(json, PinPackage.class);
	}

	public static CommentPackage parseCommentPackage(String json) {
		return parse(json, CommentPackage.class);
	}

	public static RatingPackage parseRatingPackage(String json) {
		return parse(json, RatingPackage.class);
	}

	public static GetPinCommentsPackage parsePinCommentsRequest(String json) {
		return parse(json, GetPinCommentsPackage.class);
	}

	public static PushApsAnswer parsePushApsAnswer(String json) {
		return parse(json, PushApsAnswer.class);
	}

	public static PushRouteAnswer parsePushRouteAnswer(String json) {
		return parse(json, PushRouteAnswer.class);
	}

	public static PushNewMessageAnswer parsePushNewMessageAnswer(String json) {
		return parse(json, PushNewMessageAnswer.class);
	}

	public static PushCarActiveDeviceAnswer parsePushCarActiveDeviceAnswer(String json) {
		return parse(json, PushCarActiveDeviceAnswer.class);
	}
}
