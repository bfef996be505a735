package ru.pelnorex.netlib.tools;

/**
 * Turns a title into a file-safe name of [A-Za-z0-9_] only: Cyrillic letters are transliterated,
 * everything else outside that set becomes "_". Example: "Кино - Группа крови" gives
 * "Kino___Gruppa_krovi".
 */
public class NameConverter {
	private static final String CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
	private static final String[] LATIN = {"a", "b", "v", "g", "d", "e", "e", "zh", "z", "i", "y", "k", "l", "m", "n",
			"o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"};

	public static String convert(String name) {
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			int i = CYRILLIC.indexOf(Character.toLowerCase(c));
			if (i >= 0) {
				String s = LATIN[i];
				if (Character.isUpperCase(c) && s.length() > 0)
					s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
				sb.append(s);
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
				sb.append(c);
			} else {
				sb.append('_');
			}
		}
		return sb.toString();
	}
}
