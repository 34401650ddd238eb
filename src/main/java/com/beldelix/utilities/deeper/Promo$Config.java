/*
 * Holds one country's promotion settings: the campaign name used to look up its date in Tags, the
 * review URL, and the languages the promotion may be shown in.
 */
package com.beldelix.utilities.deeper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Storage for promotion booster configuration */
class Promo$Config {
	public final String campaignName;
	public final String reviewUrl;
	/**
	 * Fixed at construction and unmodifiable; isPromoDue tests it with contains.
	 */
	public final List<String> languages;

	Promo$Config(String campaignName, String reviewUrl, String language) {
		this.campaignName = campaignName;
		this.reviewUrl = reviewUrl;
		this.languages = Collections.singletonList(language);
	}

	Promo$Config(String campaignName, String reviewUrl, String language1, String language2) {
		this.campaignName = campaignName;
		this.reviewUrl = reviewUrl;
		this.languages = Collections.unmodifiableList(Arrays.asList(language1, language2));
	}
}
