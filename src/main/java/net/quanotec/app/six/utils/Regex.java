package net.quanotec.app.six.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds attributes of the img tags in HTML.
 */
public class Regex {

	private static final Pattern IMG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern STYLE = Pattern.compile("\\bstyle\\s*=\\s*\"[^\"]*\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern HEIGHT = Pattern.compile("\\bheight\\s*=\\s*\"[^\"]*\"", Pattern.CASE_INSENSITIVE);

	/**
	 * Each style="…" attribute inside an img tag.
	 */
	public static List<String> getImageStyles(String html) {
		return findInImages(html, STYLE);
	}

	/**
	 * Each height="…" attribute inside an img tag.
	 */
	public static List<String> getImageHeight(String html) {
		return findInImages(html, HEIGHT);
	}

	private static List<String> findInImages(String html, Pattern attribute) {
		List<String> result = new ArrayList<String>();
		Matcher img = IMG.matcher(html);
		while (img.find()) {
			Matcher matcher = attribute.matcher(img.group());
			while (matcher.find()) {
				result.add(matcher.group());
			}
		}
		return result;
	}
}
