/*
 * Posts the package given to execute and parses the answer in two steps, so that the route reaches
 * the listener as text.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.GetRouteAnswer;

/**
 * POST "trace" with the GetRoutePackage given to execute. The "route" of the answer is kept as
 * its JSON text (or as the string itself), for the navigator.
 */
public class GetRouteTask extends HttpsTask<BaseAnswer> {
	public GetRouteTask(Context context, HttpsListener<BaseAnswer> httpsListener) {
		super(context, httpsListener, GetRouteAnswer.class);
	}

	@Override
	protected BaseAnswer parse(String text) {
		// Text that is not a JSON object throws here; doInBackground turns that into onError.
		JsonObject object = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
		JsonElement route = object.remove("route");
		GetRouteAnswer answer = JsonParser.parse(object.toString(), GetRouteAnswer.class);
		// A string route keeps its bare value, so "abc" gives abc; an object or array gives its
		// JSON text, such as {"a":1}.
		if (answer != null && route != null && !route.isJsonNull())
			answer.setRoute(route.isJsonPrimitive() ? route.getAsString() : route.toString());
		return answer;
	}
}
