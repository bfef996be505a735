/*
 * Uses reflection to check that every public static field in the nested types of each library R
 * class equals the same-named field in the app's generated R. This keeps ids fixed by hand in
 * those libraries pointing at the resources aapt actually built.
 */
package wj.app.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;

/** The hand-written R classes and the R that aapt makes agree on every id. */
public class PinnedIdsTest {
	@Test
	public void handWrittenIdsAreTheGeneratedOnes() throws Exception {
		String[] classes = {"wj.app.lib.dialogs.R", "wj.app.lib.logger.R", "wj.app.lib.taskbar.R",
				"wj.app.lib.taskbarsecondary.R", "org.lucasr.smoothie.R", "ru.pelnorex.netlib.R"};
		for (String name : classes)
			for (Class<?> type : Class.forName(name).getClasses())
				for (Field field : type.getFields()) {
					// If the app's R has no field of that name, getField throws and the test fails
					// too.
					Field generated = Class.forName("wj.app.main.R$" + type.getSimpleName()).getField(field.getName());
					assertEquals(name + "." + type.getSimpleName() + "." + field.getName(), field.get(null), generated.get(null));
				}
	}
}
